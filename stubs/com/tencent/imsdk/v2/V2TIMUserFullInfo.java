/*
 * Stand-in for the instant-messaging SDK's user profile.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;

public class V2TIMUserFullInfo {
    String userID;
    String nickName;
    String faceUrl;
    String selfSignature;
    int gender;
    int role;
    int level;
    long birthday;
    int allowType;
    HashMap<String, byte[]> customInfo;

    public int getAllowType() {
        return allowType;
    }

    public long getBirthday() {
        return birthday;
    }

    public HashMap<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public String getUserID() {
        return userID;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setCustomInfo(HashMap<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
    }
}

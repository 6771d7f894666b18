/*
 * Stand-in for the instant-messaging SDK's offline push of a message.
 */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    String title;
    String desc;
    byte[] ext;
    boolean disablePush;
    String androidSound;
    String iOSSound;
    boolean ignoreIOSBadge;
    int iOSPushType;
    String androidOPPOChannelID;
    int androidVIVOClassification;
    String androidVIVOCategory;
    String androidXiaoMiChannelID;
    String androidFCMChannelID;
    String androidHuaWeiCategory;

    public void disablePush(boolean disable) {
        this.disablePush = disable;
    }

    public String getDesc() {
        return desc;
    }

    public byte[] getExt() {
        return ext;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisablePush() {
        return disablePush;
    }

    public void setAndroidFCMChannelID(String androidFCMChannelID) {
        this.androidFCMChannelID = androidFCMChannelID;
    }

    public void setAndroidHuaWeiCategory(String androidHuaWeiCategory) {
        this.androidHuaWeiCategory = androidHuaWeiCategory;
    }

    public void setAndroidOPPOChannelID(String androidOPPOChannelID) {
        this.androidOPPOChannelID = androidOPPOChannelID;
    }

    public void setAndroidSound(String androidSound) {
        this.androidSound = androidSound;
    }

    public void setAndroidVIVOCategory(String androidVIVOCategory) {
        this.androidVIVOCategory = androidVIVOCategory;
    }

    public void setAndroidVIVOClassification(int androidVIVOClassification) {
        this.androidVIVOClassification = androidVIVOClassification;
    }

    public void setAndroidXiaoMiChannelID(String androidXiaoMiChannelID) {
        this.androidXiaoMiChannelID = androidXiaoMiChannelID;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void setIOSPushType(int iOSPushType) {
        this.iOSPushType = iOSPushType;
    }

    public void setIOSSound(String iOSSound) {
        this.iOSSound = iOSSound;
    }

    public void setIgnoreIOSBadge(boolean ignoreIOSBadge) {
        this.ignoreIOSBadge = ignoreIOSBadge;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

package com.dorrobex.timsdk;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListFilter;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendSearchParam;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam;
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList;
import com.tencent.imsdk.v2.V2TIMGroupSearchParam;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageExtensionResult;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMTopicInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfoResult;
import com.tencent.imsdk.v2.V2TIMTopicOperationResult;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commonUtils extends ExternalActivity {

    public static Context context;

    /**
     * Copies each element as a string; JSONArray.getString coerces numbers and booleans, so [1,
     * true] becomes ["1", "true"]. An element that getString rejects ends the loop: the exception
     * is printed and the list built up to that point is returned rather than thrown away.
     */
    public static List<String> jsonArrayStringToArray(JSONArray input) {
        List<String> output = new ArrayList<>();
        try {
            for(int i =0;i<input.length();i++) {
                output.add(input.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * getInt accepts numbers and numeric strings but not other text, and it truncates fractions.
     * So [1, "2", 2.7] gives [1, 2, 2], while [1, "x", 3] stops at "x" and returns [1]; the
     * exception is printed, not rethrown.
     */
    public static List<Integer> jsonArrayIntegerToArray(JSONArray input) {
        List<Integer> output = new ArrayList<>();
        try {
            for(int i =0;i<input.length();i++) {
                output.add(input.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Feeds the groupAtUserList and abstractList arrays of the message converters; elements keep
     * their list order.
     */
    public static JSONArray arrayToJsonArray(List<String> input) {
        JSONArray output = new JSONArray();
        for(int i = 0;i<input.size();i++){
            output.put(input.get(i));
        }
        return  output;
    }

    /**
     * Instance method, so it needs a commonUtils object, unlike the static helpers. It logs the
     * event name before handing off to sendEventToHtml5, inherited from ExternalActivity, and logs
     * the payload after, so a name line with no payload line in logcat means the hand-off did not
     * return normally.
     */
    public void emmitEvent(String eventName, JSONObject data){
        Log.d("emmitevent", eventName);
        sendEventToHtml5(eventName, data);
        Log.d("emmiteventafter", data.toString());
    }

    /**
     * Builds the envelope for a listener event from type, method, data and listenerUuid. A null
     * data or listenerUuid leaves that key out, because JSONObject.put removes a key when given
     * null. Each envelope is also written to the SDK log file without the _res suffix before it is
     * returned.
     */
    public static JSONObject resultListener(String type, String method,Object data,String listenerUuid){
        JSONObject res = new JSONObject();
        try {
            res.put("type",type);
            res.put("method",method);
            res.put("data",data);
            res.put("listenerUuid",listenerUuid);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeLog(res.toString(),false);
        return res;
    }

    /**
     * Builds the reply envelope with code, data and desc; unlike resultListener it writes nothing
     * to the log. A null data or desc leaves that key out, so code 0, data null and desc "ok"
     * serialize as {"code":0,"desc":"ok"}.
     */
    public static JSONObject resultCallback(int code,Object data,Object desc ){
        JSONObject res = new JSONObject();
        try {
            res.put("code",code);
            res.put("data",data);
            res.put("desc",desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Logs a map through its toString form into the file with the _res suffix. Any exception, a
     * null map included, is caught, and only a console line is printed.
     */
    public static void  wirteLog (HashMap<String,Object> log){
        try{
            String logStr = log.toString();
            writeLog(logStr,true);
        }catch (Exception e){
            System.out.println("write log fail");
        }
    }

    /**
     * Writes one entry through the SDK's experimental writeLog API, passing a JSON argument that
     * holds logLevel, fileName and logContent. conversationLog picks the file: false writes
     * tencent_im_apicloud_sdk and true writes tencent_im_apicloud_sdk_res. Both callback methods
     * are empty, so the caller gets no result either way, and any exception while building the
     * argument is printed.
     */
    public static void writeLog(String log,boolean conversationLog){
        try{
            JSONObject arg = new JSONObject();
            arg.put("logLevel",5);
            String fileName = "tencent_im_apicloud_sdk";
            if(conversationLog){
                fileName = fileName+"_res";
            }
            arg.put("fileName",fileName);
            arg.put("logContent",log);
            V2TIMManager.getInstance().callExperimentalAPI("writeLog", arg.toString(), new V2TIMValueCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each value under customInfo is turned into its string form and then into bytes with the
     * platform's default charset; for example {"level": 3} stores level -> the bytes of "3".
     */
    public static HashMap<String,byte[]> convertCustomInfo2Map(JSONObject customInfo){
        HashMap<String,byte[]> map = new HashMap<>();
        Iterator<String> iterator = customInfo.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // A nested value is stored as its JSON text, so {"tags":[1,2]} stores tags -> the
                // bytes of "[1,2]". Each key has its own catch, so one failing entry does not stop
                // the rest.
                map.put(key,customInfo.get(key).toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Reads every field as required, in the order allowType, faceUrl, gender, level, nickname,
     * role, selfSignature, birthday, customInfo. The first missing or mistyped key ends reading,
     * and the object comes back with only the earlier setters applied: JSON without gender yields
     * allowType and faceUrl and nothing else. The key read here is nickname, lower-case n, while
     * convertV2TIMUserFullInfoToMap writes nickName.
     */
    public static V2TIMUserFullInfo convertJson2V2TIMUserFullInfo(JSONObject json){
        V2TIMUserFullInfo userInfo = new V2TIMUserFullInfo();
        try {
            userInfo.setAllowType(json.getInt("allowType"));
            userInfo.setFaceUrl(json.getString("faceUrl"));
            userInfo.setGender(json.getInt("gender"));
            userInfo.setLevel(json.getInt("level"));
            userInfo.setNickname(json.getString("nickname"));
            userInfo.setRole(json.getInt("role"));
            userInfo.setSelfSignature(json.getString("selfSignature"));
            userInfo.setBirthday(json.getLong("birthday"));
            // customInfo is read last, so when only that key is missing every other profile field
            // is still set.
            userInfo.setCustomInfo(convertCustomInfo2Map(json.getJSONObject("customInfo")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Converts each profile through convertV2TIMUserFullInfoToMap, keeping list order.
     */
    public static JSONArray converV2TIMUserFullInfoList(List<V2TIMUserFullInfo> infolist){
        JSONArray jsonArray = new JSONArray();
        for(int i  = 0;i<infolist.size();i++){
            jsonArray.put(convertV2TIMUserFullInfoToMap(infolist.get(i)));
        }
        return jsonArray;
    }

    /**
     * Flattens a profile for JSON, and put leaves out any key whose getter returns null.
     * customInfo bytes are decoded with the platform default charset, which undoes
     * convertCustomInfo2Map, so a stored level of "3" comes back as the string "3", not as a
     * number. A null byte array becomes the empty string, so such a key is kept.
     */
    public static JSONObject convertV2TIMUserFullInfoToMap(V2TIMUserFullInfo userFullInfoInstance){
        JSONObject map = new JSONObject();
        try {
            map.put("userID",userFullInfoInstance.getUserID());
            map.put("nickName",userFullInfoInstance.getNickName());
            map.put("faceUrl",userFullInfoInstance.getFaceUrl());
            map.put("selfSignature",userFullInfoInstance.getSelfSignature());
            map.put("gender",userFullInfoInstance.getGender());
            map.put("allowType",userFullInfoInstance.getAllowType());
            map.put("birthday",userFullInfoInstance.getBirthday());
            HashMap<String,byte[]> customInfo = userFullInfoInstance.getCustomInfo();
            JSONObject newCustomInfo= new JSONObject();
            for(Map.Entry<String,byte[]> customleaf : customInfo.entrySet()){
                newCustomInfo.put(customleaf.getKey(),customleaf.getValue()==null?"":new String(customleaf.getValue()));
            }
            map.put("customInfo",newCustomInfo);
            map.put("role",userFullInfoInstance.getRole());
            map.put("level",userFullInfoInstance.getLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Each key is optional and copied only when present; absent ones keep the defaults of a new
     * V2TIMMessageSearchParam. The JSON name userIDList fills the sender list. A present key with
     * the wrong type still throws and ends the chain, so a pageSize of "abc" leaves pageIndex
     * unread even if it was sent.
     */
    public static V2TIMMessageSearchParam converJsonToV2TIMMessageSearchParam (JSONObject json){
        V2TIMMessageSearchParam searchParam = new V2TIMMessageSearchParam();
        try {
            if(json.has("conversationID")){
                searchParam.setConversationID(json.getString("conversationID"));
            }

            // jsonArrayStringToArray catches its own errors, so a bad element shortens the keyword
            // list without ending this method.
            if(json.has("keywordList")){
                List<String> keywordList = jsonArrayStringToArray(json.getJSONArray("keywordList"));
                searchParam.setKeywordList(keywordList);
            }

            if(json.has("keywordListMatchType")){
                searchParam.setKeywordListMatchType(json.getInt("keywordListMatchType"));
            }

            if(json.has("userIDList")){
                List<String> senderUserIDList = jsonArrayStringToArray(json.getJSONArray("userIDList"));
                searchParam.setSenderUserIDList(senderUserIDList);
            }

            if(json.has("messageTypeList")){
                List<Integer> messageTypeList = jsonArrayIntegerToArray(json.getJSONArray("messageTypeList"));
                searchParam.setMessageTypeList(messageTypeList);
            }

            if(json.has("searchTimePosition")){
                searchParam.setSearchTimePosition(json.getLong("searchTimePosition"));
            }

            if(json.has("searchTimePeriod")){
                searchParam.setSearchTimePeriod(json.getLong("searchTimePeriod"));
            }

            if(json.has("pageSize")){
                searchParam.setPageSize(json.getInt("pageSize"));
            }

            if(json.has("pageIndex")){
                searchParam.setPageIndex(json.getInt("pageIndex"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchParam;
    }

    /**
     * Every key is required, read in the order type, userID, groupID, count, lastMsgSeq,
     * getTimeBegin, getTimePeriod, messageTypeList. The first missing one stops filling and the
     * partly set option is returned. For example, JSON with userID but no groupID leaves count and
     * every later field at its default.
     */
    public static V2TIMMessageListGetOption convertJsonToV2TIMMessageListGetOption(JSONObject json) {
        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        try {
            option.setGetType(json.getInt("type"));
            option.setUserID(json.getString("userID"));
            option.setGroupID(json.getString("groupID"));
            option.setCount(json.getInt("count"));
            option.setLastMsgSeq(json.getLong("lastMsgSeq"));
            option.setGetTimeBegin(json.getInt("getTimeBegin"));
            option.setGetTimePeriod(json.getLong("getTimePeriod"));
            List<Integer> messageTypeList = jsonArrayIntegerToArray(json.getJSONArray("messageTypeList"));
            option.setMessageTypeList(messageTypeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return option;
    }

    /**
     * Converts each message with no extra arguments, so every entry reports progress 100 and
     * carries no id key.
     */
    public static JSONArray convertV2TIMMessageListToMap(List<V2TIMMessage> list, UZModuleContext moduleContext) {
        JSONArray jsonArray = new JSONArray();
        for(int i = 0;i < list.size();i++){
            jsonArray.put(convertV2TIMMessageToMap(list.get(i),moduleContext));
        }
        return jsonArray;
    }

    /**
     * Flattens a message into a map; a null message returns null before any key is set. The
     * optional args carry send state: with none, progress is 100; with one or more, args[0] is the
     * progress; with exactly two, args[1] is stored as id as well. So (msg, ctx, 40, "tmp1") gives
     * progress 40 and id "tmp1", while (msg, ctx, 40) gives progress 40 and no id. Media elements
     * may start downloads as a side effect, through the element converters.
     */
    public static JSONObject convertV2TIMMessageToMap(V2TIMMessage message,UZModuleContext moduleContext, Object... args) {
        JSONObject msgMap = new JSONObject();
        if (message == null){
            return null;
        }
        try {
            msgMap.put("elemType", message.getElemType());
            msgMap.put("msgID", message.getMsgID());
            msgMap.put("timestamp", message.getTimestamp());
            if (args.length == 0){
                msgMap.put("progress", 100);
            } else {
                msgMap.put("progress", args[0]);
            }
            if (args.length == 2){
                msgMap.put("id", args[1]);
            }
            msgMap.put("sender", message.getSender());
            msgMap.put("nickName", message.getNickName());
            msgMap.put("friendRemark", message.getFriendRemark());
            msgMap.put("faceUrl", message.getFaceUrl());
            msgMap.put("nameCard", message.getNameCard());
            msgMap.put("groupID", message.getGroupID());
            msgMap.put("userID", message.getUserID());
            msgMap.put("status", message.getStatus());

            msgMap.put("localCustomData", message.getLocalCustomData());
            msgMap.put("localCustomInt", message.getLocalCustomInt());
            msgMap.put("cloudCustomData", message.getCloudCustomData());
            msgMap.put("isSelf", message.isSelf());
            msgMap.put("isRead", message.isRead());
            msgMap.put("isPeerRead", message.isPeerRead());
            msgMap.put("priority", message.getPriority());
            // seq is written as text, so a long sequence keeps all its digits when the event is
            // read in JavaScript, where numbers above 2^53 are rounded.
            msgMap.put("seq", String.valueOf(message.getSeq()));
            msgMap.put("groupAtUserList", arrayToJsonArray(message.getGroupAtUserList()));
            msgMap.put("random", message.getRandom());
            msgMap.put("isExcludedFromUnreadCount", message.isExcludedFromUnreadCount());
            msgMap.put("isExcludedFromLastMessage", message.isExcludedFromLastMessage());
            msgMap.put("needReadReceipt", message.isNeedReadReceipt());
            // The push block has its own catch for any exception. A null push info gives an empty
            // object. A null ext makes new String throw after desc, title and disablePush are
            // already set, so those three stay and ext is absent.
            V2TIMOfflinePushInfo offlinePushInfo = message.getOfflinePushInfo();
            JSONObject pushInfo = new JSONObject();
            try{
                pushInfo.put("desc", offlinePushInfo.getDesc());
                pushInfo.put("title", offlinePushInfo.getTitle());
                pushInfo.put("disablePush", offlinePushInfo.isDisablePush());
                pushInfo.put("ext",new String(offlinePushInfo.getExt()));
            }catch(Exception e){
            }

            msgMap.put("offlinePushInfo", pushInfo);

            // Element type numbers are 1 text, 2 custom, 3 image, 4 sound, 5 video, 6 file, 7
            // location, 8 face, 9 group tips and 10 merger, as convertMessageElem writes them too.
            // Any other type gets no element key at all.
            int elemType = message.getElemType();
            // Each branch converts the first element with its own helper, then hangs the rest of
            // the chain under nextElem through convertMessageElem, which recurses. A text followed
            // by an image and then a face therefore nests as textElem.nextElem.nextElem, with each
            // level carrying its own elemType.
            if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                V2TIMTextElem textElem = message.getTextElem();
                V2TIMElem next = textElem.getNextElem();
                JSONObject textmsg = commonUtils.convertTextMessageElem(textElem);
                if(next!=null){
                  textmsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("textElem", textmsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                V2TIMCustomElem customElem = message.getCustomElem();
                V2TIMElem next = customElem.getNextElem();
                JSONObject customMsg = commonUtils.convertCustomMessageElem(message.getCustomElem());
                if(next!=null){
                  customMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("customElem", customMsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                V2TIMElem next  = message.getImageElem().getNextElem();
                JSONObject imageMsg = commonUtils.convertImageMessageElem(message.getImageElem(), moduleContext);
                if(next!=null){
                  imageMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext))     ;   
                }
                msgMap.put("imageElem", imageMsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                V2TIMSoundElem soundElem = message.getSoundElem();
                V2TIMElem next = soundElem.getNextElem();
                // Sound, video and file conversions here pass false as their URL flag, so no URL
                // lookup runs. They still check the local cache and may start a download of the
                // media file itself.
                JSONObject soundMsg = commonUtils.convertSoundMessageElem(soundElem, false, moduleContext);
                if(next!=null){
                  soundMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("soundElem", soundMsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                V2TIMVideoElem videoElem = message.getVideoElem();
                V2TIMElem next = videoElem.getNextElem();
                JSONObject videoMsg = commonUtils.convertVideoMessageElem(videoElem, false, moduleContext);
                if(next!=null){
                  videoMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("videoElem", videoMsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE) {
                V2TIMFileElem fileElem = message.getFileElem();
                V2TIMElem next = fileElem.getNextElem();
                JSONObject fileMsg = commonUtils.convertFileMessageElem(fileElem, false, moduleContext);
                if(next!=null){
                  fileMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("fileElem", fileMsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
                V2TIMFaceElem faceElem = message.getFaceElem();
                V2TIMElem next = faceElem.getNextElem();
                JSONObject faceMsg = commonUtils.convertFaceMessageElem(faceElem);
                if(next!=null){
                  faceMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("faceElem", faceMsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION) {
                V2TIMLocationElem locationElem = message.getLocationElem();
                V2TIMElem next = locationElem.getNextElem();
                JSONObject locationMsg = commonUtils.convertLocationMessageElem(locationElem);
                if(next!=null){
                  locationMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("locationElem", locationMsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS) {
                V2TIMGroupTipsElem groupTipsElem = message.getGroupTipsElem();
                V2TIMElem next = groupTipsElem.getNextElem();
                JSONObject groupTipsMsg = commonUtils.convertGroupTipsMessageElem(groupTipsElem);
                if(next!=null){
                  groupTipsMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("groupTipsElem", groupTipsMsg);
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_MERGER) {
                V2TIMMergerElem mergerElem = message.getMergerElem();
                V2TIMElem next = mergerElem.getNextElem();
                JSONObject mergerMsg = commonUtils.convertMergerMessageElem(mergerElem);
                if(next!=null){
                  mergerMsg.put("nextElem", commonUtils.convertMessageElem(next,moduleContext));
                }
                msgMap.put("mergerElem", mergerMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgMap;
    }

    public static JSONObject convertTextMessageElem(V2TIMTextElem elem) {
        JSONObject textMsg = new JSONObject();
        try{
            textMsg.put("text", elem.getText());
        }catch( JSONException e){
            e.printStackTrace();
        }
        
        return textMsg;
    }

    /**
     * Converts one element of a chain by its runtime class and tags it with elemType, using the
     * same numbers as convertV2TIMMessageToMap. It then recurses into getNextElem, so the whole
     * tail is nested under nextElem keys, one level per element. A null elem returns an empty
     * object. An element of none of the listed classes also yields an object without elemType, but
     * its successors are still followed.
     */
    public static JSONObject convertMessageElem(V2TIMElem elem,UZModuleContext moduleContext) {
        JSONObject resultMap = new JSONObject();
        if (elem != null) {
            try {

            if (elem instanceof V2TIMCustomElem) {
                V2TIMCustomElem customElem = (V2TIMCustomElem) elem;
                resultMap = commonUtils.convertCustomMessageElem(customElem);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
            } else if (elem instanceof V2TIMTextElem) {
                V2TIMTextElem textElem = (V2TIMTextElem) elem;
                resultMap = commonUtils.convertTextMessageElem(textElem);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
            } else if (elem instanceof V2TIMImageElem) {
                V2TIMImageElem imageElem = (V2TIMImageElem) elem;
                resultMap = commonUtils.convertImageMessageElem(imageElem,moduleContext);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
            } else if (elem instanceof V2TIMSoundElem) {
                V2TIMSoundElem soundElem = (V2TIMSoundElem) elem;
                resultMap = commonUtils.convertSoundMessageElem(soundElem, false,moduleContext);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_SOUND);
            } else if (elem instanceof V2TIMVideoElem) {
                V2TIMVideoElem videoElem = (V2TIMVideoElem) elem;
                resultMap = commonUtils.convertVideoMessageElem(videoElem, false,moduleContext);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
            } else if (elem instanceof V2TIMFileElem) {
                V2TIMFileElem fileElem = (V2TIMFileElem) elem;
                resultMap = commonUtils.convertFileMessageElem(fileElem, false,moduleContext);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
            } else if (elem instanceof V2TIMFaceElem) {
                V2TIMFaceElem faceElem = (V2TIMFaceElem) elem;
                resultMap = commonUtils.convertFaceMessageElem(faceElem);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_FACE);
            } else if (elem instanceof V2TIMLocationElem) {
                V2TIMLocationElem locationElem = (V2TIMLocationElem) elem;
                resultMap = commonUtils.convertLocationMessageElem(locationElem);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION);
            } else if (elem instanceof V2TIMGroupTipsElem) {
                V2TIMGroupTipsElem groupTipsElem = (V2TIMGroupTipsElem) elem;
                resultMap = commonUtils.convertGroupTipsMessageElem(groupTipsElem);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS);
            } else if (elem instanceof V2TIMMergerElem){
                V2TIMMergerElem mergerElem = (V2TIMMergerElem) elem;
                resultMap = commonUtils.convertMergerMessageElem(mergerElem);
                resultMap.put("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_MERGER);
                }
                // This recursion is what builds the chain: each nested call handles its own
                // successor, so no loop is needed here.
                V2TIMElem next = elem.getNextElem();
                if (next != null){
                    resultMap.put("nextElem",commonUtils.convertMessageElem(next,moduleContext));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultMap;
    }

    /**
     * data and extension are byte arrays decoded with the default charset, and null becomes "", so
     * those two keys are always present. A null description drops desc.
     */
    public static JSONObject convertCustomMessageElem(V2TIMCustomElem elem) {
        JSONObject customMsg = new JSONObject();
        try {
            customMsg.put("data",elem.getData()==null?"":new String(elem.getData()));
            customMsg.put("desc",elem.getDescription());
            customMsg.put("extension",elem.getExtension()==null?"":new String(elem.getExtension()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customMsg;
    }

    public static JSONObject convertImageMessageElem(V2TIMImageElem imgElem,UZModuleContext moduleContext) {
        JSONObject imgMsg = new JSONObject();
        try {
            imgMsg.put("path", imgElem.getPath());
            JSONArray imgList = new JSONArray();
            for(int i  = 0;i<imgElem.getImageList().size();i++){
                JSONObject imgLeaf = new JSONObject();
                V2TIMImageElem.V2TIMImage img = imgElem.getImageList().get(i);
                imgLeaf.put("size",img.getSize());
                imgLeaf.put("height",img.getHeight());
                imgLeaf.put("type",img.getType());
                imgLeaf.put("url",img.getUrl());
                imgLeaf.put("UUID",img.getUUID());
                imgLeaf.put("width",img.getWidth());
                // Path and file errors are caught per variant, so the leaf is still added with its
                // metadata, just without localUrl.
                try{
                    String imgDownloadPath = moduleContext.makeRealPath("fs://image_"+img.getType()+img.getSize()+img.getWidth()+img.getHeight()+"_"+img.getUUID());
                    Log.d("imagepath", imgDownloadPath);
                    Log.d("imagepath", "here");
                    if(!new File(imgDownloadPath).exists()){
                        img.downloadImage(imgDownloadPath,new V2TIMDownloadCallback(){
                            @Override
                            public void onError(int code, String desc){

                            }
                            @Override
                            public void onSuccess(){

                            }
                            @Override
                            public void onProgress(V2TIMElem.V2ProgressInfo info){

                            }
                        });
                    }else{
                        imgLeaf.put("localUrl",imgDownloadPath);
                    }
                }catch(Exception e){
                    System.out.println(e);
                }
                
                imgList.put(imgLeaf);
            }
            imgMsg.put("imageList", imgList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Prints the finished map to standard output on every call.
        System.out.println(imgMsg);
        return imgMsg;
    }

    public static JSONObject convertSoundMessageElem(V2TIMSoundElem elem,boolean download,UZModuleContext moduleContext) {
        JSONObject soundMsg = new JSONObject();
        try {
            soundMsg.put("dataSize", elem.getDataSize());
            soundMsg.put("duration", elem.getDuration());
            soundMsg.put("path", elem.getPath());
            soundMsg.put("UUID", elem.getUUID());
            if (download) {
                elem.getUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        try {
                            soundMsg.put("url", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(int code, String desc) {}
                });
            }
            // This inner catch keeps the metadata keys already put even if path resolution or the
            // download call throws.
            try{
                String soundDownloadPath = moduleContext.makeRealPath("fs://sound_"+elem.getUUID());
                if(new File(soundDownloadPath).exists()){
                    soundMsg.put("localUrl",soundDownloadPath);
                }else{
                    elem.downloadSound(soundDownloadPath,new V2TIMDownloadCallback(){
                        @Override
                        public void onError(int code, String desc){

                        }
                        @Override
                        public void onSuccess(){

                        }
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo info){

                        }
                    });
                }
            }catch(Exception e){

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return soundMsg;
    }

    public static JSONObject convertVideoMessageElem(V2TIMVideoElem elem, boolean needDownloadUrl, UZModuleContext moduleContext ) {
        JSONObject videoMsg = new JSONObject();
        try {
            if (needDownloadUrl) {
                elem.getVideoUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        try {
                            videoMsg.put("videoUrl", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(int code, String desc) {
                    }
                });
                elem.getSnapshotUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        try {
                            videoMsg.put("snapshotUrl", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
            }
            videoMsg.put("duration", elem.getDuration());
            videoMsg.put("snapshotHeight", elem.getSnapshotHeight());
            videoMsg.put("snapshotPath", elem.getSnapshotPath());
            videoMsg.put("snapshotSize", elem.getSnapshotSize());
            videoMsg.put("snapshotUUID", elem.getSnapshotUUID());
            videoMsg.put("snapshotWidth", elem.getSnapshotWidth());
            videoMsg.put("videoPath", elem.getVideoPath());
            videoMsg.put("videoSize", elem.getVideoSize());
            videoMsg.put("UUID", elem.getVideoUUID());
            // Errors while resolving paths or starting downloads are logged under the tag error
            // and swallowed, and the metadata keys already put remain.
            try{
                String videoDownloadPath = moduleContext.makeRealPath("fs://video_"+elem.getVideoUUID());
                String snipDownloadPath = moduleContext.makeRealPath("fs://video_"+elem.getSnapshotUUID());
                Log.d("videopath",videoDownloadPath);
                File videoFile = new File(videoDownloadPath);
                File snipFile = new File(snipDownloadPath);
                if(videoFile.exists()){
                    Log.d("videopath","video exists");
                    videoMsg.put("localVideoUrl",videoDownloadPath);
                }else{
                    elem.downloadVideo(videoDownloadPath,new V2TIMDownloadCallback(){
                        @Override
                        public void onError(int code, String desc){

                        }
                        @Override
                        public void onSuccess(){

                        }
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo info){

                        }
                    });
                }
                if(snipFile.exists()){
                    videoMsg.put("localSnapshotUrl",snipDownloadPath);
                }else{
                    elem.downloadSnapshot(snipDownloadPath,new V2TIMDownloadCallback(){
                        @Override
                        public void onError(int code, String desc){

                        }
                        @Override
                        public void onSuccess(){

                        }
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo info){

                        }
                    });
                }
            }catch(Exception e){
                Log.d("error",e.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoMsg;
    }

    public static JSONObject convertFileMessageElem(V2TIMFileElem elem, boolean needDownloadUrl, UZModuleContext moduleContext) {
        JSONObject fileMsg = new JSONObject();
        try {
            fileMsg.put("fileName", elem.getFileName());
            fileMsg.put("fileSize", elem.getFileSize());
            fileMsg.put("path", elem.getPath());
            fileMsg.put("UUID", elem.getUUID());
            if (needDownloadUrl) {
                elem.getUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        try {
                            fileMsg.put("url", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(int code, String desc) {
                    }
                });
            }
            try{
                String fileDownloadPath = moduleContext.makeRealPath("fs://file_"+elem.getUUID());
                if(new File(fileDownloadPath).exists()){
                    fileMsg.put("localUrl",fileDownloadPath);
                }else{
                    elem.downloadFile(fileDownloadPath,new V2TIMDownloadCallback(){
                        @Override
                        public void onError(int code, String desc){

                        }
                        @Override
                        public void onSuccess(){

                        }
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo info){

                        }
                    });
                }
            }catch(Exception e){

            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileMsg;
    }

    /**
     * Face data bytes become a string, empty when null; index is copied as it is.
     */
    public static JSONObject convertFaceMessageElem(final V2TIMFaceElem elem) { 
        JSONObject faceMsg = new JSONObject();
        try {
            faceMsg.put("data", elem.getData()==null?"":new String(elem.getData()));
            faceMsg.put("index", elem.getIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faceMsg;
    }

    /**
     * Copies the description and both coordinates; a null desc leaves that key out.
     */
    public static JSONObject convertLocationMessageElem(final V2TIMLocationElem elem) {
        JSONObject locationMsg = new JSONObject();
        try {
            locationMsg.put("desc", elem.getDesc());
            locationMsg.put("latitude", elem.getLatitude());
            locationMsg.put("longitude", elem.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locationMsg;
    }

    /**
     * Flattens a group tips element: the list of group changes, group ID, member count and tip
     * type, the members with their mute times, the affected members and the operator. Each change
     * entry here has key, type, value and boolValue but not the intValue that
     * convertV2TIMGroupChangeInfoToMap adds. A JSONException partway through leaves the keys added
     * up to that point.
     */
    public static JSONObject convertGroupTipsMessageElem(final V2TIMGroupTipsElem elem) {
        JSONObject groupTipsMsg = new JSONObject();
        List<V2TIMGroupChangeInfo> groupChangeList = elem.getGroupChangeInfoList();
        JSONArray groupChangelistMap = new JSONArray();
        try {
            for(int i = 0;i<groupChangeList.size();i++){
                String key = groupChangeList.get(i).getKey();
                int type = groupChangeList.get(i).getType();
                String value = groupChangeList.get(i).getValue();
                // boolValue is a boxed Boolean; when it is null, put drops boolValue from that
                // entry.
                Boolean boolValue = groupChangeList.get(i).getBoolValue();
                JSONObject groupChangeMap = new JSONObject();
                groupChangeMap.put("key",key);
                groupChangeMap.put("type",type);
                groupChangeMap.put("value",value);
                groupChangeMap.put("boolValue",boolValue);
                groupChangelistMap.put(groupChangeMap);
            }
            groupTipsMsg.put("groupChangeInfoList", groupChangelistMap);
            groupTipsMsg.put("groupID", elem.getGroupID());
            groupTipsMsg.put("memberCount", elem.getMemberCount());
            groupTipsMsg.put("type", elem.getType());
            
            // Each mute entry carries only userID and muteTime, the same two keys as
            // convertV2TIMGroupMemberChangeInfoToMap.
            List<V2TIMGroupMemberChangeInfo> memberChangeList = elem.getMemberChangeInfoList();
            JSONArray changeInfoList = new JSONArray();
            for(int j = 0;j<memberChangeList.size();j++){
                JSONObject changeInfo = new JSONObject();
                changeInfo.put("userID",memberChangeList.get(j).getUserID());
                changeInfo.put("muteTime",memberChangeList.get(j).getMuteTime());
                changeInfoList.put(changeInfo);
            }
            groupTipsMsg.put("memberChangeInfoList", changeInfoList);
            List<V2TIMGroupMemberInfo> memberList = elem.getMemberList();
            JSONArray memberInfoList = new JSONArray();
            for(int k = 0;k<memberList.size();k++){
                JSONObject memberInfo = new JSONObject();
                memberInfo.put("userID",memberList.get(k).getUserID());
                memberInfo.put("faceUrl",memberList.get(k).getFaceUrl());
                memberInfo.put("friendRemark",memberList.get(k).getFriendRemark());
                memberInfo.put("nameCard",memberList.get(k).getNameCard());
                memberInfo.put("nickName",memberList.get(k).getNickName());
                memberInfoList.put(memberInfo);
            }
            groupTipsMsg.put("memberList", memberInfoList);
            V2TIMGroupMemberInfo opMember = elem.getOpMember();
            JSONObject opMemberInfo = new JSONObject();
            opMemberInfo.put("userID",opMember.getUserID());
            opMemberInfo.put("faceUrl",opMember.getFaceUrl());
            opMemberInfo.put("friendRemark",opMember.getFriendRemark());
            opMemberInfo.put("nameCard",opMember.getNameCard());
            opMemberInfo.put("nickName",opMember.getNickName());
            groupTipsMsg.put("opMember", opMemberInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupTipsMsg;
    }

    /**
     * Copies isLayersOverLimit, the title and the abstract lines of a merged element; the messages
     * it contains are not fetched here.
     */
    public static JSONObject convertMergerMessageElem(final V2TIMMergerElem elem) {
        JSONObject mergerMsg = new JSONObject();
        try {
            mergerMsg.put("isLayersOverLimit", elem.isLayersOverLimit());
            mergerMsg.put("abstractList", commonUtils.arrayToJsonArray(elem.getAbstractList()));
            mergerMsg.put("title", elem.getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mergerMsg;
    }


    /**
     * Only ID, nickname and avatar URL; a full profile goes through convertV2TIMUserFullInfoToMap
     * instead.
     */
    public static JSONObject convertV2TIMUserInfotoMap(V2TIMUserInfo userInfo) {
        JSONObject userInfoMap = new JSONObject();
        try {
            userInfoMap.put("userID", userInfo.getUserID());
            userInfoMap.put("nickName", userInfo.getNickName());
            userInfoMap.put("faceUrl", userInfo.getFaceUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfoMap;
    }

    /**
     * Used by converV2TIMGroupMessageReadMemberListToMap; convertGroupTipsMessageElem builds the
     * same five keys inline.
     */
    public static JSONObject convertV2TIMGroupMemberInfoToMap(V2TIMGroupMemberInfo memberInfo) {
        JSONObject groupMemberInfoMap = new JSONObject();
        try {
            groupMemberInfoMap.put("faceUrl",memberInfo.getFaceUrl());
            groupMemberInfoMap.put("friendRemark",memberInfo.getFriendRemark());
            groupMemberInfoMap.put("nameCard",memberInfo.getNameCard());
            groupMemberInfoMap.put("nickName",memberInfo.getNickName());
            groupMemberInfoMap.put("userID",memberInfo.getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupMemberInfoMap;
    }

    public static JSONObject convertV2TIMGroupMemberChangeInfoToMap(V2TIMGroupMemberChangeInfo changeInfo) {
        JSONObject changeInfoMap = new JSONObject();
        try{
            changeInfoMap.put("muteTime", changeInfo.getMuteTime());
            changeInfoMap.put("userID", changeInfo.getUserID());
        }catch( JSONException e){
            e.printStackTrace();
        }
        
        return changeInfoMap;
    }

    /**
     * Same seven keys as each entry that convertV2TIMFriendApplicationResultToMap builds inline.
     */
    public static JSONObject convertV2TIMFriendApplicationToMap(V2TIMFriendApplication application) {
        JSONObject applicationMap = new JSONObject();
        try {
            applicationMap.put("userID", application.getUserID());
            applicationMap.put("type", application.getType());
            applicationMap.put("nickname", application.getNickname());
            applicationMap.put("faceUrl", application.getFaceUrl());
            applicationMap.put("addWording", application.getAddWording());
            applicationMap.put("addTime", application.getAddTime());
            applicationMap.put("addSource", application.getAddSource());
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return applicationMap;
    }

    /**
     * userID is the only required key and goes to the constructor, so when it is missing the
     * exception fires before construction and null is returned. Optional keys are copied when
     * present, and the JSON name remark fills the friend remark. A present key with the wrong type
     * ends reading there, and the application comes back with only the earlier fields.
     */
    public static V2TIMFriendAddApplication convertJsonToV2TIMFriendAddApplication(JSONObject arg){
        V2TIMFriendAddApplication application = null;
        try {
            application = new V2TIMFriendAddApplication(arg.getString("userID"));
            if(arg.has("remark")){
                application.setFriendRemark(arg.getString("remark"));
            }
            if(arg.has("friendGroup")){
                application.setFriendGroup(arg.getString("friendGroup"));
            }
            if(arg.has("addWording")){
                application.setAddWording(arg.getString("addWording"));
            }
            if(arg.has("addSource")){
                application.setAddSource(arg.getString("addSource"));
            }
            if(arg.has("addType")){
                application.setAddType(arg.getInt("addType"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return application;
    }

    /**
     * All four keys are required and read in order. A missing keywordList leaves every field
     * unset, while a missing isSearchRemark leaves the keyword list and nickname flag set and the
     * last two flags at their defaults.
     */
    public static V2TIMFriendSearchParam convertJsonToV2TIMFriendSearchParam(JSONObject arg){
        V2TIMFriendSearchParam searchParam = new V2TIMFriendSearchParam();
        try {
            searchParam.setKeywordList(commonUtils.jsonArrayStringToArray(arg.getJSONArray("keywordList")));
            searchParam.setSearchNickName(arg.getBoolean("isSearchNickName"));
            searchParam.setSearchRemark(arg.getBoolean("isSearchRemark"));
            searchParam.setSearchUserID(arg.getBoolean("isSearchUserID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return searchParam;
    }

    /**
     * friendCustomInfo values are stored as the bytes of their string form, as in
     * convertCustomInfo2Map. If that key is missing, friendRemark is never set.
     */
    public static V2TIMFriendInfo convertJsonToV2TIMFriendInfo(JSONObject arg){
        V2TIMFriendInfo friendInfo = new V2TIMFriendInfo();
        try {
            friendInfo.setUserID(arg.getString("userID"));
            friendInfo.setFriendCustomInfo(commonUtils.convertCustomInfo2Map(arg.getJSONObject("friendCustomInfo")));
            friendInfo.setFriendRemark(arg.getString("friendRemark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return friendInfo;
    }

    /**
     * Converts each friend through convertV2TIMFriendInfoToMap, keeping list order.
     */
    public static JSONArray convertV2TIMFriendInfoListToMap(List<V2TIMFriendInfo> infolist){
        JSONArray array = new JSONArray();
        for(int i  = 0;i<infolist.size();i++){
            array.put(convertV2TIMFriendInfoToMap(infolist.get(i)));
        }
        return array;
    }

    /**
     * Flattens a friend: its groups, remark and ID, the nested profile through
     * convertV2TIMUserFullInfoToMap, and custom data decoded from bytes to text, with null bytes
     * becoming "". As with the profile's customInfo, a value stored as the bytes of "3" comes back
     * as the string "3".
     */
    public static JSONObject convertV2TIMFriendInfoToMap(V2TIMFriendInfo friendInfo){
        JSONObject infoMap = new JSONObject();
        JSONArray groups = new JSONArray();
        try {
            for(int i  =0;i<friendInfo.getFriendGroups().size();i++){
                groups.put(friendInfo.getFriendGroups().get(i));
            }
            infoMap.put("friendGroups",groups);
            infoMap.put("friendRemark",friendInfo.getFriendRemark());
            infoMap.put("userID",friendInfo.getUserID());
            infoMap.put("userProfile", convertV2TIMUserFullInfoToMap(friendInfo.getUserProfile()));
            HashMap<String,byte[]> customInfo = friendInfo.getFriendCustomInfo();
            JSONObject newCustomInfo= new JSONObject();
            for(Map.Entry<String,byte[]> customleaf : customInfo.entrySet()){
                newCustomInfo.put(customleaf.getKey(),customleaf.getValue()==null?"":new String(customleaf.getValue()));
            }
            infoMap.put("friendCustomInfo",newCustomInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoMap;
    }

    public static JSONArray convertV2TIMFriendInfoResultListToMap(List<V2TIMFriendInfoResult> resultlist){
        JSONArray resultListMap = new JSONArray();
        for(int i =0;i<resultlist.size();i++){
            resultListMap.put(convertV2TIMFriendInfoResultToMap(resultlist.get(i)));
        }
        return resultListMap;
    }

    /**
     * Wraps a friend conversion with the relation and the result code and text; a null resultInfo
     * drops that key.
     */
    public static JSONObject convertV2TIMFriendInfoResultToMap(V2TIMFriendInfoResult result){
        JSONObject map = new JSONObject();
        try {
            map.put("friendInfo", convertV2TIMFriendInfoToMap(result.getFriendInfo()));
            map.put("relation",result.getRelation());
            map.put("resultCode", result.getResultCode());
            map.put("resultInfo", result.getResultInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JSONArray convertV2TIMFriendOperationResultListToMap(List<V2TIMFriendOperationResult> resultlist){
        JSONArray array = new JSONArray();
        for(int i  =0;i<resultlist.size();i++){
            array.put(convertV2TIMFriendOperationResultToMap(resultlist.get(i)));
        }
        return array;
    }

    /**
     * A null resultInfo or userID drops its key, so resultCode is the only key always present.
     */
    public static JSONObject convertV2TIMFriendOperationResultToMap(V2TIMFriendOperationResult result){
        JSONObject map = new JSONObject();
        try {
            map.put("resultCode", result.getResultCode());
            map.put("resultInfo", result.getResultInfo());
            map.put("userID",result.getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JSONArray convertV2TIMFriendCheckResultListToMap(List<V2TIMFriendCheckResult> resultlist){
        JSONArray array = new JSONArray();
        for(int i  = 0;i<resultlist.size();i++){
            array.put(convertV2TIMFriendCheckResultToMap(resultlist.get(i)));
        }
        return array;
    }

    /**
     * resultType is the relation found for the user, passed on as the SDK's number next to the
     * result code and text.
     */
    public static JSONObject convertV2TIMFriendCheckResultToMap(V2TIMFriendCheckResult result){
        JSONObject map = new JSONObject();
        try {
            map.put("resultType", result.getResultType());
            map.put("resultCode", result.getResultCode());
            map.put("resultInfo", result.getResultInfo());
            map.put("userID", result.getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Entries are built inline with the same keys as convertV2TIMFriendApplicationToMap, in list
     * order, followed by one unread count for the whole result.
     */
    public static JSONObject convertV2TIMFriendApplicationResultToMap(V2TIMFriendApplicationResult result){
        JSONObject map = new JSONObject();
        JSONArray list = new JSONArray();
        List<V2TIMFriendApplication> applicationList = result.getFriendApplicationList();
        try {
            for(int i  =0;i<applicationList.size();i++){
                V2TIMFriendApplication application = applicationList.get(i);
                JSONObject leaf = new JSONObject();
                leaf.put("addSource",application.getAddSource());
                leaf.put("addTime",application.getAddTime());
                leaf.put("addWording",application.getAddWording());
                leaf.put("faceUrl",application.getFaceUrl());
                leaf.put("nickname",application.getNickname());
                leaf.put("type",application.getType());
                leaf.put("userID",application.getUserID());
                list.put(leaf);
            }
            map.put("friendApplicationList",list);
            map.put("unreadCount",result.getUnreadCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies each top-level key as a string. getString coerces, so {"a":5,"b":true} becomes a ->
     * "5" and b -> "true", and a nested object becomes its JSON text. Keys are handled one at a
     * time, so a failure on one leaves the others.
     */
    public static HashMap<String,String> convertJsonToMap(JSONObject json){
        Iterator<String> iterator = json.keys();
        HashMap<String,String> map = new HashMap<>();
        while(iterator.hasNext()){
            String key = iterator.next();
            
            try {
                map.put(key,json.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Inverse of convertJsonToMap for string values; a key mapped to null is left out, because put
     * with null removes the key.
     */
    public static JSONObject convertMapToJson(Map<String,String> map){
        JSONObject json = new JSONObject();
        Set<String> keys = map.keySet();
        for(String key:keys){
            try {
                json.put(key,map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Same as convertMapToJson but for Long values, which stay numbers in the output.
     */
    public static JSONObject convertStringLongMapToJson(Map<String,Long> map){
        JSONObject json = new JSONObject();
        Set<String> keys = map.keySet();
        for(String key:keys){
            try {
                json.put(key,map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Each array slot must be a JSON object. Because the catch is inside the loop, a slot that is
     * not one is skipped and the rest still convert, so the result can be shorter than the input.
     */
    public static List<V2TIMCreateGroupMemberInfo> convertJsonToV2TIMCreateGroupMemberInfoList( JSONArray memberList){
        List<V2TIMCreateGroupMemberInfo> resultList = new ArrayList<>();
        for(int i  =0;i<memberList.length();i++){
            try {
                V2TIMCreateGroupMemberInfo member = convertJsonToV2TIMCreateGroupMemberInfo(memberList.getJSONObject(i));
                resultList.add(member);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }

    /**
     * role is read before userID, so a missing role leaves userID unset as well.
     */
    public static V2TIMCreateGroupMemberInfo convertJsonToV2TIMCreateGroupMemberInfo(JSONObject arg){
        V2TIMCreateGroupMemberInfo membInfo = new V2TIMCreateGroupMemberInfo();
        try {
            membInfo.setRole(arg.getInt("role"));
            membInfo.setUserID(arg.getString("userID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return membInfo;
    }

    /**
     * Every key is optional and copied only when present, leaving the other fields at the defaults
     * of a new V2TIMGroupInfo. Some JSON names differ from the setters: addOpt fills the add
     * option and approveOpt the approve option. A present key with the wrong type stops reading
     * there, and later fields stay unset.
     */
    public static V2TIMGroupInfo convertJsonToV2TIMGroupInfo(JSONObject arg){
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
        try {
            if(arg.has("groupID")){
                groupInfo.setGroupID(arg.getString("groupID"));
            }
            if(arg.has("groupType")){
                groupInfo.setGroupType(arg.getString("groupType"));
            }
            if(arg.has("groupName")){
                groupInfo.setGroupName(arg.getString("groupName"));
            }
            if(arg.has("isSupportTopic")){
                groupInfo.setSupportTopic(arg.getBoolean("isSupportTopic"));
            }
            if(arg.has("notification")){
                groupInfo.setNotification(arg.getString("notification"));
            }
            if(arg.has("introduction")){
                groupInfo.setIntroduction(arg.getString("introduction"));
            }
            if(arg.has("faceUrl")){
                groupInfo.setFaceUrl(arg.getString("faceUrl"));
            }
            if(arg.has("isAllMuted")){
                groupInfo.setAllMuted(arg.getBoolean("isAllMuted"));
            }
            if(arg.has("addOpt")){
                groupInfo.setGroupAddOpt(arg.getInt("addOpt"));
            }
            if(arg.has("customInfo")){
                groupInfo.setCustomInfo(commonUtils.convertCustomInfo2Map(arg.getJSONObject("customInfo")));
            }
            if(arg.has("approveOpt")){
                groupInfo.setGroupApproveOpt(arg.getInt("approveOpt"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  groupInfo;
    }

    public static JSONArray convertV2TIMGroupInfoListToMap(List<V2TIMGroupInfo> groupInfoList){
        JSONArray array = new JSONArray();
        for(int i  =0;i<groupInfoList.size();i++){
            array.put(convertV2TIMGroupInfoToMap(groupInfoList.get(i)));
        }
        return array;
    }

    /**
     * Flattens group details. Timestamps and counts are copied as numbers, customInfo bytes are
     * decoded to text with null becoming "", and any key whose getter returns null is left out by
     * put.
     */
    public static JSONObject convertV2TIMGroupInfoToMap(V2TIMGroupInfo groupInfo){
        JSONObject map = new JSONObject();
        try {
            map.put("createTime",groupInfo.getCreateTime());
            map.put("faceUrl",groupInfo.getFaceUrl());
            map.put("groupAddOpt",groupInfo.getGroupAddOpt());
            map.put("groupID",groupInfo.getGroupID());
            map.put("groupName",groupInfo.getGroupName());
            map.put("groupType",groupInfo.getGroupType());
            map.put("introduction",groupInfo.getIntroduction());
            map.put("joinTime",groupInfo.getJoinTime());
            map.put("lastInfoTime",groupInfo.getLastInfoTime());
            map.put("lastMessageTime",groupInfo.getLastMessageTime());
            map.put("memberCount",groupInfo.getMemberCount());
            map.put("notification",groupInfo.getNotification());
            map.put("onlineCount",groupInfo.getOnlineCount());
            map.put("owner",groupInfo.getOwner());
            map.put("recvOpt",groupInfo.getRecvOpt());
            map.put("role",groupInfo.getRole());
            map.put("isAllMuted",groupInfo.isAllMuted());
            map.put("isSupportTopic",groupInfo.isSupportTopic());
            map.put("approveOpt",groupInfo.getGroupApproveOpt());
            Map<String,byte[]> customInfo = groupInfo.getCustomInfo();
            JSONObject newCustomInfo= new JSONObject();
            for(Map.Entry<String,byte[]> customleaf : customInfo.entrySet()){
                newCustomInfo.put(customleaf.getKey(),customleaf.getValue()==null?"":new String(customleaf.getValue()));
            }
            map.put("customInfo",newCustomInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }



    /**
     * All three keys are required and read in order, so a missing keywordList leaves both flags at
     * their defaults.
     */
    public static V2TIMGroupSearchParam convertJsonToV2TIMGroupSearchParam(JSONObject arg){
        V2TIMGroupSearchParam searchParm = new V2TIMGroupSearchParam();
        try {
            searchParm.setKeywordList(commonUtils.jsonArrayStringToArray(arg.getJSONArray("keywordList")));
            searchParm.setSearchGroupID(arg.getBoolean("isSearchGroupID"));
            searchParm.setSearchGroupName(arg.getBoolean("isSearchGroupName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchParm;
    }

    public static JSONArray convertV2TIMGroupInfoResultListToMap(List<V2TIMGroupInfoResult> resutList){
        JSONArray array = new JSONArray();
        for(int i  =0;i<resutList.size();i++){
            array.put(convertV2TIMGroupInfoResultToMap(resutList.get(i)));
        }
        return array;
    }

    public static JSONObject convertV2TIMGroupInfoResultToMap(V2TIMGroupInfoResult result){
        JSONObject map = new JSONObject();
        try {
            map.put("groupInfo", convertV2TIMGroupInfoToMap(result.getGroupInfo()));
            map.put("resultCode",result.getResultCode());
            map.put("resultMessage",result.getResultMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    public static JSONArray convertV2TIMTopicOperationResultListToMap(List<V2TIMTopicOperationResult> list){
        JSONArray array = new JSONArray();
        for(int i  =0;i<list.size();i++){
            array.put(convertV2TIMTopicOperationResultToMap(list.get(i)));
        }
        return array;
    }

    public static JSONObject convertV2TIMTopicOperationResultToMap(V2TIMTopicOperationResult result){
        JSONObject map = new JSONObject();
        try {
            map.put("errorCode",result.getErrorCode());
            map.put("errorMessage",result.getErrorMessage());
            map.put("topicID",result.getTopicID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    

    /**
     * Each result converts its topic through convertV2TIMTopicInfoToMap, which converts the
     * topic's last message, so this can start downloads of media that are not cached yet.
     */
    public static JSONArray convertV2TIMTopicInfoResultListToMap(List<V2TIMTopicInfoResult> list, UZModuleContext moduleContext){
        JSONArray array = new JSONArray();
        for(int i  =0;i<list.size();i++){
            array.put(convertV2TIMTopicInfoResultToMap(list.get(i),moduleContext));
        }
        return array;
    }

    /**
     * Prints a marker and the raw result to standard output on each call, then wraps the topic
     * conversion with its error code and message.
     */
    public static JSONObject convertV2TIMTopicInfoResultToMap(V2TIMTopicInfoResult resut, UZModuleContext moduleContext){
        System.out.println("hahhh");
        System.out.println(resut)    ;
        JSONObject map = new JSONObject();
        try {
            map.put("errorCode",resut.getErrorCode());
            map.put("errorMessage",resut.getErrorMessage());
            map.put("topicInfo",convertV2TIMTopicInfoToMap(resut.getTopicInfo(),moduleContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * seq stays a number here, whereas convertV2TIMConversationToMap writes the same field as
     * text.
     */
    public static JSONObject convertV2TIMGroupAtInfoToMap(V2TIMGroupAtInfo info){
        JSONObject map =new JSONObject();
        try {
            map.put("atType",info.getAtType());
            map.put("seq",info.getSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * allMute, topicName and introduction are required, and faceUrl is optional between them. The
     * first missing required key stops reading, so without introduction the optional notification,
     * customString and draftText are skipped even when sent. draftText fills the topic's draft.
     */
    public static V2TIMTopicInfo convertJsonToV2TIMTopicInfo(JSONObject arg){
        V2TIMTopicInfo info = new V2TIMTopicInfo();
        try {
            info.setAllMute(arg.getBoolean("allMute"));
            info.setTopicName(arg.getString("topicName"));
            if(arg.has("faceUrl")){
                info.setTopicFaceUrl(arg.getString("faceUrl"));
            }
            info.setIntroduction(arg.getString("introduction"));
            if(arg.has("notification")){
                info.setNotification(arg.getString("notification"));
            }
            if(arg.has("customString")){
                info.setCustomString(arg.getString("customString"));
            }
            if(arg.has("draftText")){
                info.setDraft(arg.getString("draftText"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * lastMessage goes through convertV2TIMMessageToMap, which returns null for a topic without
     * one, and put then leaves lastMessage out. The @ list uses convertV2TIMGroupAtInfoToMap, so
     * its seq values are numbers.
     */
    public static JSONObject convertV2TIMTopicInfoToMap(V2TIMTopicInfo info, UZModuleContext moduleContext){
        JSONObject map = new JSONObject();
        try {
            map.put("topicID", info.getTopicID());
            map.put("lastMessage",convertV2TIMMessageToMap(info.getLastMessage(),moduleContext));
            map.put("draftText",info.getDraftText());
            map.put("introduction",info.getIntroduction());
            List<V2TIMGroupAtInfo> groupinfoList = info.getGroupAtInfoList();
            JSONArray infoList = new JSONArray();
            for(int i  =0;i<groupinfoList.size();i++){
                infoList.put(convertV2TIMGroupAtInfoToMap(groupinfoList.get(i)));
            }
            map.put("groupAtInfoList",infoList);
            map.put("notification",info.getNotification());
            map.put("customString",info.getCustomString());
            map.put("recvOpt",info.getRecvOpt());
            map.put("selfMuteTime",info.getSelfMuteTime());
            map.put("topicFaceUrl",info.getTopicFaceUrl());
            map.put("topicName",info.getTopicName());
            map.put("unreadCount",info.getUnreadCount());           
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Members are converted before the try block through convertV2TIMGroupMemberFullInfoToMap.
     * nextSeq is written as text, so its long value keeps every digit for a JavaScript reader.
     */
    public static JSONObject convertV2TIMGroupMemberInfoResultToMap(V2TIMGroupMemberInfoResult resutl){
        JSONObject map = new JSONObject();
        JSONArray array = new JSONArray();
        for(int i  = 0;i<resutl.getMemberInfoList().size();i++){
            array.put(convertV2TIMGroupMemberFullInfoToMap(resutl.getMemberInfoList().get(i)));
        }
        try {
            map.put("memberInfoList",array);
            map.put("nextSeq",String.valueOf( resutl.getNextSeq()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Six required keys read in order. A missing groupIDList leaves every field unset, and a
     * missing flag leaves that flag and all later ones unset.
     */
    public static V2TIMGroupMemberSearchParam convertJsonToV2TIMGroupMemberSearchParam(JSONObject arg){
        V2TIMGroupMemberSearchParam searchParam = new V2TIMGroupMemberSearchParam();
        try {
            searchParam.setGroupIDList(commonUtils.jsonArrayStringToArray(arg.getJSONArray("groupIDList")));
            searchParam.setKeywordList(commonUtils.jsonArrayStringToArray(arg.getJSONArray("keywordList")));
            searchParam.setSearchMemberUserID(arg.getBoolean("isSearchMemberUserID"));
            searchParam.setSearchMemberNickName(arg.getBoolean("isSearchMemberNickName"));
            searchParam.setSearchMemberRemark(arg.getBoolean("isSearchMemberRemark"));
            searchParam.setSearchMemberNameCard(arg.getBoolean("isSearchMemberNameCard"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchParam;
    }

    /**
     * Only userID, nameCard and customInfo are read, each only when present, so the object carries
     * just those fields.
     */
    public static V2TIMGroupMemberFullInfo convertJsonToV2TIMGroupMemberFullInfo(JSONObject arg){
        V2TIMGroupMemberFullInfo fullInfo = new V2TIMGroupMemberFullInfo();
        try {
            if(arg.has("userID")){
                fullInfo.setUserID(arg.getString("userID"));
            }
            if(arg.has("nameCard")){
                fullInfo.setNameCard(arg.getString("nameCard"));
            }
            if(arg.has("customInfo")){
                fullInfo.setCustomInfo(commonUtils.convertCustomInfo2Map(arg.getJSONObject("customInfo")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fullInfo;
    }

    /**
     * Turns a map of member lists into an object of arrays under the same keys; a key whose put
     * fails is skipped on its own.
     */
    public static JSONObject convertV2TIMGroupMemberFullInfoToStringListHashMap(HashMap<String,List<V2TIMGroupMemberFullInfo>> info){
        JSONObject map = new JSONObject();
        for(String key:info.keySet()){
            try {
                map.put(key,convertV2TIMGroupMemberFullInfoListToMap(info.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;

    }

    public static JSONArray convertV2TIMGroupMemberFullInfoListToMap(List<V2TIMGroupMemberFullInfo> list){
        JSONArray array = new JSONArray();
        for(int i  =0;i<list.size();i++){
            array.put(convertV2TIMGroupMemberFullInfoToMap(list.get(i)));
        }
        return array;
    }

    /**
     * customInfo values are decoded from bytes to text, with null becoming "". muteUntil and
     * joinTime are copied as numbers.
     */
    public static JSONObject convertV2TIMGroupMemberFullInfoToMap(V2TIMGroupMemberFullInfo info){
        JSONObject map = new JSONObject();
        try {
            map.put("userID",info.getUserID());
            map.put("role",info.getRole());
            map.put("muteUntil",info.getMuteUntil());
            map.put("joinTime", info.getJoinTime());
            map.put("nickName", info.getNickName());
            map.put("nameCard", info.getNameCard());
            map.put("friendRemark", info.getFriendRemark());
            map.put("faceUrl", info.getFaceUrl());
            Map<String,byte[]> customInfo = info.getCustomInfo();
            JSONObject newCustomInfo= new JSONObject();
            for(Map.Entry<String,byte[]> customleaf : customInfo.entrySet()){
                newCustomInfo.put(customleaf.getKey(),customleaf.getValue()==null?"":new String(customleaf.getValue()));
            }
            map.put("customInfo",newCustomInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JSONArray convertV2TIMGroupMemberOperationResultListToMap(List<V2TIMGroupMemberOperationResult> list){
        JSONArray array = new JSONArray();
        for(int i  =0;i<list.size();i++){
            array.put(convertV2TIMGroupMemberOperationResultToMap(list.get(i)));
        }
        return array;

    }

    public static JSONObject convertV2TIMGroupMemberOperationResultToMap(V2TIMGroupMemberOperationResult result){
        JSONObject map = new JSONObject();
        try {
            map.put("memberID",result.getMemberID());
            map.put("result",result.getResult());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Applications are converted in list order through convertV2TimGroupApplicationToMap before
     * the try block, then the unread count for the whole result is added.
     */
    public static JSONObject convertV2TIMGroupApplicationResultToMap(V2TIMGroupApplicationResult result){
        JSONObject map = new JSONObject();
        JSONArray array = new JSONArray();
        for(int i  =0;i<result.getGroupApplicationList().size();i++){
            array.put(convertV2TimGroupApplicationToMap(result.getGroupApplicationList().get(i)));
        }
        try {
            map.put("groupApplicationList",array);
            map.put("unreadCount",result.getUnreadCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * getApplicationType is exposed under the key type; any null string such as an empty
     * handledMsg drops its key.
     */
    public static JSONObject convertV2TimGroupApplicationToMap(V2TIMGroupApplication info){
        JSONObject map = new JSONObject();
        try {
            map.put("addTime", info.getAddTime());
            map.put("fromUser", info.getFromUser());
            map.put("fromUserFaceUrl", info.getFromUserFaceUrl());
            map.put("fromUserNickName", info.getFromUserNickName());
            map.put("groupID", info.getGroupID());
            map.put("handledMsg", info.getHandledMsg());
            map.put("handleResult", info.getHandleResult());
            map.put("handleStatus", info.getHandleStatus());
            map.put("requestMsg", info.getRequestMsg());
            map.put("toUser", info.getToUser());
            map.put("type", info.getApplicationType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JSONArray convertV2TIMReceiveMessageOptInfoListToMap(List<V2TIMReceiveMessageOptInfo> list){
        JSONArray array = new JSONArray();
        for(int i  =0;i<list.size();i++){
            array.put(convertV2TIMReceiveMessageOptInfoToMap(list.get(i)));
        }
        return array;
    }

    /**
     * The key c2CReceiveMessageOpt keeps the SDK getter's own spelling.
     */
    public static JSONObject convertV2TIMReceiveMessageOptInfoToMap(V2TIMReceiveMessageOptInfo info){
        JSONObject map = new JSONObject();
        try {
            map.put("c2CReceiveMessageOpt",info.getC2CReceiveMessageOpt());
            map.put("userID", info.getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * nextSeq is written as a number here, unlike the text form used for conversation and member
     * pages.
     */
    public static JSONObject converV2TIMGroupMessageReadMemberListToMap(V2TIMGroupMessageReadMemberList list){
        JSONObject map= new JSONObject();
        try {
            map.put("nextSeq",list.getNextSeq());
            map.put("isFinished",list.isFinished());
            JSONArray array = new JSONArray();
            List<V2TIMGroupMemberInfo> infoList = list.getMemberInfoList();
            for(int i =0;i<infoList.size();i++){
                array.put(convertV2TIMGroupMemberInfoToMap(infoList.get(i)));
            }
            map.put("memberInfoList",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Each result item converts its messages through convertV2TIMMessageToMap, so converting
     * search results can start downloads of media that are not cached.
     */
    public static JSONObject convertV2TIMMessageSearchResultToMap(V2TIMMessageSearchResult result,UZModuleContext moduleContext){
        JSONObject map = new JSONObject();
        try {
            map.put("totalCount", result.getTotalCount());
            JSONArray array = new JSONArray();
            List<V2TIMMessageSearchResultItem> itemList = result.getMessageSearchResultItems();
            for(int i  =0;i<itemList.size();i++){
                array.put(convertV2TIMMessageSearchResultItemToMap(itemList.get(i),moduleContext));
            }
            map.put("messageSearchResultItems",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JSONObject convertV2TIMMessageSearchResultItemToMap(V2TIMMessageSearchResultItem info,UZModuleContext moduleContext){
        JSONObject map = new JSONObject();
        List<V2TIMMessage> messageList =info.getMessageList();
        JSONArray array = new JSONArray();
        try {
            map.put("conversationID",info.getConversationID());
            map.put("messageCount",info.getMessageCount());
            for(int i  =0;i<messageList.size();i++){
                array.put(convertV2TIMMessageToMap(messageList.get(i),moduleContext));
            }
            map.put("messageList",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;

    }

    /**
     * Unlike the other inbound converters, every field is set explicitly, and an absent key takes
     * a default: 0 for conversationType and markType, null for the group and false for both flags.
     * groupName fills the conversation group. markType is read with getInt and widened to the
     * setter's long.
     */
    public static V2TIMConversationListFilter convertJsonToV2TIMConversationListFilter(JSONObject arg){
        V2TIMConversationListFilter filter = new V2TIMConversationListFilter();
        try {
            if(arg.has("conversationType")){
                filter.setConversationType(arg.getInt("conversationType"));
            }else{
               filter.setConversationType(0);
            }
            if(arg.has("markType")){
                filter.setMarkType(arg.getInt("markType"));
            }else{
                filter.setMarkType(0L);
            }
            if(arg.has("groupName")){
                filter.setConversationGroup(arg.getString("groupName"));
            }else{
                filter.setConversationGroup(null);
            }
            if(arg.has("hasUnreadCount")){
                filter.setHasUnreadCount(arg.getBoolean("hasUnreadCount"));
            }else{
                filter.setHasUnreadCount(false);
            }
            if(arg.has("hasGroupAtInfo")){
                filter.setHasGroupAtInfo(arg.getBoolean("hasGroupAtInfo"));
            }else{
                filter.setHasGroupAtInfo(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Writes the same five names that convertJsonToV2TIMConversationListFilter reads, so a filter
     * can be passed back in; a null group leaves groupName out.
     */
    public static JSONObject convertV2TIMConversationListFilterToJson(V2TIMConversationListFilter filter){
        JSONObject json = new JSONObject();
        try {
            json.put("conversationType",filter.getConversationType());
            json.put("markType",filter.getMarkType());
            json.put("groupName",filter.getConversationGroup());
            json.put("hasUnreadCount",filter.getHasUnreadCount());
            json.put("hasGroupAtInfo",filter.getHasGroupAtInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONArray convertV2TIMConversationListToMap(List<V2TIMConversation> list,UZModuleContext moduleContext){
        JSONArray array = new JSONArray();
        for(int i  =0;i<list.size();i++){
            array.put(convertV2TIMConversationToMap(list.get(i),moduleContext));
        }
        return array;
    }

    /**
     * Flattens a conversation. lastMessage is converted with the default progress of 100 and is
     * absent when there is no last message, since a null message converts to null. The key
     * orderkey is written with a lower-case k. Each @ entry's seq is written as text, unlike
     * convertV2TIMGroupAtInfoToMap.
     */
    public static JSONObject convertV2TIMConversationToMap(V2TIMConversation converation,UZModuleContext moduleContext){
        JSONObject map = new JSONObject();
        try {
            map.put("conversationID",converation.getConversationID());
            map.put("draftText",converation.getDraftText());
            map.put("draftTimestamp",converation.getDraftTimestamp());
            map.put("faceUrl",converation.getFaceUrl());
            map.put("groupID",converation.getGroupID());
            map.put("groupType",converation.getGroupType());
            map.put("lastMessage",convertV2TIMMessageToMap(converation.getLastMessage(),moduleContext));
            map.put("showName",converation.getShowName());
            map.put("type",converation.getType());
            map.put("unreadCount",converation.getUnreadCount());
            map.put("userID",converation.getUserID());
            map.put("isPinned",converation.isPinned());
            map.put("recvOpt",converation.getRecvOpt());
            map.put("orderkey",converation.getOrderKey());
            List<V2TIMGroupAtInfo> groupAtInfoList = converation.getGroupAtInfoList();
            JSONArray array = new JSONArray();
            for(int i  =0;i<groupAtInfoList.size();i++){
                V2TIMGroupAtInfo info = groupAtInfoList.get(i);
                JSONObject leaf = new JSONObject();
                leaf.put("atType", info.getAtType());
                leaf.put("seq",String.valueOf( info.getSeq()));
                array.put(leaf);
            }
            map.put("groupAtInfoList",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * nextSeq is text, as in convertV2TIMGroupMemberInfoResultToMap; conversations are converted
     * in list order.
     */
    public static JSONObject convertV2TIMConversationResultToMap(V2TIMConversationResult result,UZModuleContext moduleContext){
        JSONObject map = new JSONObject();
        try {
            map.put("nextSeq", String.valueOf(result.getNextSeq()));
            map.put("isFinished",result.isFinished());
            List<V2TIMConversation> conversationList = result.getConversationList();
            JSONArray array = new JSONArray();
            for(int i =0;i<conversationList.size();i++){
                array.put(convertV2TIMConversationToMap(conversationList.get(i),moduleContext));
            }
            map.put("conversationList",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * inviteeList is read first and every other key is required, so a missing inviteeList leaves
     * the whole info unset, and a missing timeout also leaves actionType unset.
     */
    public static V2TIMSignalingInfo convertJsonToV2TIMSignalingInfo(JSONObject arg){
        V2TIMSignalingInfo info = new V2TIMSignalingInfo();
        List<String> inviteeList = new ArrayList<>();
        try {
            JSONArray list = arg.getJSONArray("inviteeList");
            for(int i  =0;i<list.length();i++){
                inviteeList.add(list.getString(i));
            }
            info.setInviteID(arg.getString("inviteID"));
            info.setGroupID(arg.getString("groupID"));
            info.setInviter(arg.getString("inviter"));
            info.setInviteeList(inviteeList);
            info.setData(arg.getString("data"));
            info.setTimeout(arg.getInt("timeout"));
            info.setActionType(arg.getInt("actionType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * inviteeList is wrapped in a new JSONArray built from the list; a null data or groupID drops
     * its key.
     */
    public static JSONObject convertV2TIMSignalingInfoToMap(V2TIMSignalingInfo info){
        JSONObject map = new JSONObject();
        try {
            map.put("actionType",info.getActionType());
            map.put("data",info.getData());
            map.put("groupID",info.getGroupID());
            map.put("inviteeList",new JSONArray(info.getInviteeList()));
            map.put("inviteID",info.getInviteID());
            map.put("inviter",info.getInviter());
            map.put("timeout",info.getTimeout());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * ext is decoded to a string, as in convertV2TIMMessageToMap; a null ext leaves the key out.
     */
    public static JSONObject converV2TIMOfflinePushInfoToMap(V2TIMOfflinePushInfo info){
        JSONObject map = new JSONObject();
        try {
            map.put("title",info.getTitle());
            map.put("desc",info.getDesc());
            map.put("ext",info.getExt() == null ? null : new String(info.getExt()));
            map.put("disablePush",info.isDisablePush());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * title, desc, ext, disablePush and ignoreIOSBadge are required in that order, and the
     * platform keys after them are optional. The first missing required key ends reading: JSON
     * without ext sets only title and desc and skips every optional key, even those present. ext
     * is stored as the bytes of its string in the default charset, so
     * converV2TIMOfflinePushInfoToMap gives back the same text.
     */
    public static V2TIMOfflinePushInfo convertJsonToV2TIMOfflinePushInfo(JSONObject info){
        V2TIMOfflinePushInfo offlineInfo = new V2TIMOfflinePushInfo();
        try {
            offlineInfo.setTitle(info.getString("title"));
            offlineInfo.setDesc(info.getString("desc"));
            offlineInfo.setExt(info.getString("ext").getBytes());
            offlineInfo.disablePush(info.getBoolean("disablePush"));
            offlineInfo.setIgnoreIOSBadge(info.getBoolean("ignoreIOSBadge"));
            if(info.has("IOSSound")){
               offlineInfo.setIOSSound(info.getString("IOSSound"));
            }
            if(info.has("AndroidSound")){
                offlineInfo.setAndroidSound(info.getString("AndroidSound"));
            }
            if(info.has("AndroidOPPOChannelID")){
                offlineInfo.setAndroidOPPOChannelID(info.getString("AndroidOPPOChannelID"));
            }
            if(info.has("AndroidVIVOClassification")){
                offlineInfo.setAndroidVIVOClassification(info.getInt("AndroidVIVOClassification"));
            }
           if(info.has("IOSPushType")){
               offlineInfo.setIOSPushType(info.getInt("IOSPushType"));
           }
            if(info.has("AndroidFCMChannelID")){
                offlineInfo.setAndroidFCMChannelID(info.getString("AndroidFCMChannelID"));
            }
            if(info.has("AndroidXiaoMiChannelID")){
                offlineInfo.setAndroidXiaoMiChannelID(info.getString("AndroidXiaoMiChannelID"));
            }
           if(info.has("AndroidVIVOCategory")){
               offlineInfo.setAndroidVIVOCategory(info.getString("AndroidVIVOCategory"));
           }
           if(info.has("AndroidHuaWeiCategory")){
               offlineInfo.setAndroidHuaWeiCategory(info.getString("AndroidHuaWeiCategory"));
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return offlineInfo;
    }

    /**
     * Only customStatus is read; the status type and user ID are left to the SDK.
     */
    public static V2TIMUserStatus convertJson2UserStatus(JSONObject status){
        V2TIMUserStatus userStatus = new V2TIMUserStatus();
        try {
            userStatus.setCustomStatus(status.getString("customStatus"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userStatus;
    }

    public static JSONArray convertV2TIMUserStatusList(List<V2TIMUserStatus> statusList){
        JSONArray array = new JSONArray();
        for(int i  =0;i<statusList.size();i++){
            array.put(convertV2TIMUserStatusToMap(statusList.get(i)));
        }
        return array;
    }

    /**
     * customStatus, statusType and userID are copied; a null custom status drops that key.
     */
    public static JSONObject convertV2TIMUserStatusToMap(V2TIMUserStatus status){
        JSONObject map = new JSONObject();
        try {
            map.put("customStatus",status.getCustomStatus());
            map.put("statusType",status.getStatusType());
            map.put("userID",status.getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JSONArray convertV2TIMConversationOperationResultListToMap(List<V2TIMConversationOperationResult> list){
        JSONArray array = new JSONArray();
        for(int i  =0;i<list.size();i++){
            array.put(convertV2TIMConversationOperationResultToMap(list.get(i)));
        }
        return array;
    }

    /**
     * Result code and text are copied per conversation; a null resultInfo drops that key.
     */
    public static JSONObject convertV2TIMConversationOperationResultToMap(V2TIMConversationOperationResult result){
        JSONObject map = new JSONObject();
        try {
            map.put("conversationID",result.getConversationID());
            map.put("resultCode",result.getResultCode());
            map.put("resultInfo",result.getResultInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Each result becomes one array entry even when a put fails, because the catch sits inside the
     * loop. The extension is converted through convertV2TIMMessageExtensionToMap.
     */
    public static JSONArray convertV2TIMMessageExtensionResultListToJson(List<V2TIMMessageExtensionResult> list){
        JSONArray array = new JSONArray();
        for(int i  =0;i<list.size();i++){
            JSONObject map = new JSONObject();
            try {
                map.put("resultCode",list.get(i).getResultCode());
                map.put("resultInfo",list.get(i).getResultInfo());
                map.put("extension",convertV2TIMMessageExtensionToMap(list.get(i).getExtension()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(map);
        }
        return array;
    }

   /**
    * Both keys are required; without extensionKey the value is not read either.
    */
   public static V2TIMMessageExtension convertJsonToV2TIMMessageExtension(JSONObject arg){
        V2TIMMessageExtension extension = new V2TIMMessageExtension();
       try {
           extension.setExtensionKey(arg.getString("extensionKey"));
           extension.setExtensionValue(arg.getString("extensionValue"));
       } catch (JSONException e) {
           e.printStackTrace();
       }
       return extension;
   }

   public static JSONArray convertV2TIMMessageExtensionListToMap(List<V2TIMMessageExtension> list){
        JSONArray array =  new JSONArray();
       for(int i  =0;i<list.size();i++){
           array.put(convertV2TIMMessageExtensionToMap(list.get(i)));
       }
       return array;
   }

   public static JSONObject convertV2TIMMessageExtensionToMap(V2TIMMessageExtension extension){
        JSONObject map = new JSONObject();
       try {
           map.put("extensionKey",extension.getExtensionKey());
           map.put("extensionValue",extension.getExtensionValue());
       } catch (JSONException e) {
           e.printStackTrace();
       }
       return map;
   }

   public static JSONArray converV2TIMMessageReceiptListToMap(List<V2TIMMessageReceipt> list){
        JSONArray array = new JSONArray();
       for(int i  =0;i<list.size();i++){
           array.put(convertV2TIMMessageReceiptToMap(list.get(i)));
       }
       return array;
   }

   /**
    * Counts, timestamp and IDs are copied as they are; any null ID, such as an absent groupID,
    * drops its key.
    */
   public static JSONObject convertV2TIMMessageReceiptToMap(V2TIMMessageReceipt receipt){
        JSONObject map = new JSONObject();
       try {
           map.put("timestamp",receipt.getTimestamp());
           map.put("userID", receipt.getUserID());
           map.put("unreadCount",receipt.getUnreadCount());
           map.put("readCount",receipt.getReadCount());
           map.put("msgID",receipt.getMsgID());
           map.put("groupID",receipt.getGroupID());
       } catch (JSONException e) {
           e.printStackTrace();
       }
       return map;
   }

   /**
    * Unlike the change entries built inline in convertGroupTipsMessageElem, this one also includes
    * intValue.
    */
   public static JSONObject convertV2TIMGroupChangeInfoToMap(V2TIMGroupChangeInfo info){
        JSONObject map = new JSONObject();
       try {
           map.put("value", info.getValue());
           map.put("type", info.getType());
           map.put("key", info.getKey());
           map.put("intValue", info.getIntValue());
           map.put("boolValue", info.getBoolValue());
       } catch (JSONException e) {
           e.printStackTrace();
       }
       return map;
   }

   public static JSONArray convertV2TIMFriendGroupListToMap(List<V2TIMFriendGroup> list){
        JSONArray array = new JSONArray();
       for(int i  =0;i<list.size();i++){
           array.put(convertV2TIMFriendGroupToMap(list.get(i)));
       }
       return array;
   }

   /**
    * friendIDList is wrapped in a new JSONArray; friendCount comes from the SDK, not from the
    * list's length.
    */
   public static JSONObject convertV2TIMFriendGroupToMap(V2TIMFriendGroup group){
        JSONObject map = new JSONObject();
       try {
           map.put("friendCount",group.getFriendCount());
           map.put("friendIDList",new JSONArray(group.getFriendIDList()));
           map.put("name", group.getName());
       } catch (JSONException e) {
           e.printStackTrace();
       }
       return map;
   }

    /**
     * Downloads every variant of the image whose type equals type, reporting to downCb. As passed
     * here, the callback arguments are: a success flag, an error flag, current and total size,
     * msgID, the image type, a snapshot flag that is false throughout, the local path, and an
     * error code and description. A cached file reports success at once with sizes 0 and 0, and
     * the cache name matches the one convertImageMessageElem checks. An exception while building a
     * path is printed, and the loop moves on to the next variant.
     */
    public static void downloadImageMessage(final UZModuleContext moduleContext,final String msgID,V2TIMImageElem imageElem,final int type, final DownloadCallback downCb){
        for (int i = 0; i < imageElem.getImageList().size(); i++) {
            final V2TIMImageElem.V2TIMImage imgInstance = imageElem.getImageList().get(i);
            if (type == imgInstance.getType()) {
                try{
                    final String downloadImgPath = moduleContext.makeRealPath("fs://image_"+imgInstance.getType()+imgInstance.getSize()+imgInstance.getWidth()+imgInstance.getHeight()+"_"+imgInstance.getUUID());
                    Log.d("downloadPath",downloadImgPath);
                    if(!new File(downloadImgPath).exists()){
                        imgInstance.downloadImage(downloadImgPath,new V2TIMDownloadCallback(){
                            @Override
                            public void onError(int code, String desc){
                                // On failure the code and description go both to standard output
                                // and to downCb, with sizes 0 and 0.
                                System.out.println("下载失败:" + code + "," + desc);
                                downCb.onProgress(false,true,0,0,msgID,imgInstance.getType(),false,downloadImgPath,code,desc);
                            }
                            @Override
                            public void onSuccess(){
                                downCb.onProgress(true,false,0,0,msgID,imgInstance.getType(),false,downloadImgPath,0,"");
                            }
                            @Override
                            public void onProgress(V2TIMElem.V2ProgressInfo info){
                                // Progress passes the SDK's current and total sizes through
                                // unchanged; no percentage is computed here.
                                downCb.onProgress(false,false,info.getCurrentSize(),info.getTotalSize(),msgID,imgInstance.getType(),false,downloadImgPath,0,"");
                            }
                        });
                    }else{
                        downCb.onProgress(true,false,0,0,msgID,imgInstance.getType(),false,downloadImgPath,0,"");
                    }
                        
                }catch(Exception e){
                    System.out.println(e);
                }
            }

        }
    }

    public static void downloadFileMessage(final UZModuleContext moduleContext, final String msgID, final V2TIMFileElem fileElem, final DownloadCallback downCb){
        try{
            final String downloadFilePath = moduleContext.makeRealPath("fs://file_"+fileElem.getUUID());
            if(!new File(downloadFilePath).exists()){
                fileElem.downloadFile(downloadFilePath,new V2TIMDownloadCallback(){
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo info){
                        downCb.onProgress(false,false,info.getCurrentSize(),info.getTotalSize(),msgID,0,false,downloadFilePath,0,"");

                    }
                    @Override
                    public void onSuccess(){
                        downCb.onProgress(true,false,0,0,msgID,0,false,downloadFilePath,0,"");
                    }
                    @Override
                    public void onError(int code, String desc){
                        System.out.println("下载失败:" + code + "," + desc);
                        downCb.onProgress(false,true,0,0,msgID,0,false,downloadFilePath,code,desc);

                    }
                });
            }else{
                downCb.onProgress(true,false,0,0,msgID,0,false,downloadFilePath,0,"");
            }
        }catch(Exception e){

        }
    }

    public static void downloadDoundMessage(final UZModuleContext moduleContext, final String msgID, final V2TIMSoundElem soundElem, final DownloadCallback downCb){
        try{
            final String downloadSoundPath = moduleContext.makeRealPath("fs://sound_"+soundElem.getUUID());
            if(!new File(downloadSoundPath).exists()){
                soundElem.downloadSound(downloadSoundPath,new V2TIMDownloadCallback(){
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo info){
                        downCb.onProgress(false,false,info.getCurrentSize(),info.getTotalSize(),msgID,0,false,downloadSoundPath,0,"");
                    }
                    @Override
                    public void onSuccess(){
                        downCb.onProgress(true,false,0,0,msgID,0,false,downloadSoundPath,0,"");
                    }
                    @Override
                    public void onError(int code, String desc){
                        System.out.println("下载失败:" + code + "," + desc);
                        downCb.onProgress(false,true,0,0,msgID,0,false,downloadSoundPath,code,desc);
                    }
                });
            }else{
                downCb.onProgress(true,false,0,0,msgID,0,false,downloadSoundPath,0,"");
            }
        }catch(Exception e){
            writeLog(e.toString(),false);
        }
        
    }
    /**
     * snip picks the snapshot (isSnapshot true) or the video itself (isSnapshot false). As in the
     * other download helpers, a file that already exists reports success at once with sizes 0 and 0.
     */
    public static void downloadVideoMessage(final UZModuleContext moduleContext, final String msgID, final V2TIMVideoElem videoElem, final boolean snip, final DownloadCallback downCb){
        try{
            // Both paths are resolved before snip is checked, so an exception from either one ends
            // the call without any callback.
            final String downloadVideoPath = moduleContext.makeRealPath("fs://video_"+videoElem.getVideoUUID());
            final String downloadSnipPath = moduleContext.makeRealPath("fs://video_"+videoElem.getSnapshotUUID());
            Log.d("downloadpath",downloadVideoPath);
            Log.d("downloadpath",downloadSnipPath);
            final File videoFile = new File(downloadVideoPath);
            final File snipFile = new File(downloadSnipPath);
            // The video branch passes false as the snapshot flag and the snapshot branch passes
            // true, so one downCb can tell the two downloads of the same msgID apart.
            if(!snip){
                if(!videoFile.exists()){
                    videoElem.downloadVideo(downloadVideoPath,new V2TIMDownloadCallback(){
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo info){
                            downCb.onProgress(false,false,info.getCurrentSize(),info.getTotalSize(),msgID,0,false,downloadVideoPath,0,"");
                        }
                        @Override
                        public void onSuccess(){
                            downCb.onProgress(true,false,0,0,msgID,0,false,downloadVideoPath,0,"");
                        }
                        @Override
                        public void onError(int code, String desc){
                            System.out.println("下载失败:" + code + "," + desc);
                            downCb.onProgress(false,true,0,0,msgID,0,false,downloadVideoPath,code,desc);
                        }
                    });
                }else{
                    downCb.onProgress(true,false,0,0,msgID,0,false,downloadVideoPath,0,"");
                }
            }else{
                if(!snipFile.exists()){
                    videoElem.downloadSnapshot(downloadSnipPath,new V2TIMDownloadCallback(){
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo info){
                            downCb.onProgress(false,false,info.getCurrentSize(),info.getTotalSize(),msgID,0,true,downloadSnipPath,0,"");
                        }
                        @Override
                        public void onSuccess(){
                            downCb.onProgress(true,false,0,0,msgID,0,true,downloadSnipPath,0,"");
                        }
                        @Override
                        public void onError(int code, String desc){
                            System.out.println("下载失败:" + code + "," + desc);
                            downCb.onProgress(false,true,0,0,msgID,0,true,downloadSnipPath,code,desc);
                        }
                    });
                }else{
                    downCb.onProgress(true,false,0,0,msgID,0,true,downloadSnipPath,0,"");
                }
            }

            
        }catch(Exception e){

        }
    }

}

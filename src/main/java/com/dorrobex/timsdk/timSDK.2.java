/*
 * Exposes Tencent IM message operations to an APICloud JavaScript layer: it builds messages, sends
 * them, and downloads merged messages and media. Each jsmethod_ entry reads its arguments from the
 * UZModuleContext, calls the V2TIMManager message manager, and answers the same context once
 * through returnSuccess or returnError with a result built by commonUtils.resultCallback. Messages
 * are passed between calls by string id through the static messageIDMap, so a message must already
 * be in that map before sendMessage, sendReplyMessage or the targeted and @ builders can use it.
 * Send progress and download progress are not sent to the caller; they are broadcast to every
 * entry in advancedMsgListenerMap.
 */
package com.dorrobex.timsdk;
import android.os.Environment;
import android.util.Log;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class timSDK extends UZModule {


    /**
     * Registry of message objects keyed by the id the JavaScript side uses; it is static, so every
     * module instance shares the same entries. Lookups by an unknown id end in a -1 error rather
     * than an exception.
     */
    static private HashMap<String, V2TIMMessage> messageIDMap = new HashMap<>();
    /**
     * Listeners that receive send progress (onProgress) and download progress
     * (onDownloadProgress); each progress event goes to every entry, whatever its key.
     */
    static private HashMap<String, advancedMsgListener> advancedMsgListenerMap =  new HashMap<>();
    /**
     * Tags of downloads in progress, each built as msgID plus "_1" for a video snapshot or "_0"
     * otherwise. downloadMessage refuses a tag already in the list, and sendProgress removes it
     * once a report has isFinish set.
     */
    static private List<String> downloadingMessageList = new LinkedList<>();   

    /**
     *  创建消息
     */
    public void jsmethod_createImageMessage(UZModuleContext moduleContext) {
        String imagePath = moduleContext.optString("imagePath");
        V2TIMMessage message = V2TIMManager.getMessageManager().createImageMessage(imagePath);
        // The JSON from handleSetMessageMap is what the caller receives in the success result. The
        // same create-then-return order is used by every builder below.
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createImageMessage");
    }
    public void jsmethod_createSoundMessage(UZModuleContext moduleContext) {
        String soundPath = moduleContext.optString("soundPath");
        // duration is passed to the SDK unchanged; no range check is done here.
        int duration = moduleContext.optInt("duration");
        V2TIMMessage message = V2TIMManager.getMessageManager().createSoundMessage(soundPath, duration);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createSoundMessage");
    }
    public void jsmethod_createVideoMessage(UZModuleContext moduleContext) {
        String videoFilePath = moduleContext.optString("videoFilePath");
        String type = moduleContext.optString("type");
        int duration = moduleContext.optInt("duration");
        String snapshotPath = moduleContext.optString("snapshotPath");
        V2TIMMessage message = V2TIMManager.getMessageManager().createVideoMessage(videoFilePath, type, duration, snapshotPath);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createVideoMessage");
    }
    public void jsmethod_createFileMessage(UZModuleContext moduleContext) {
        String filePath = moduleContext.optString("filePath");
        String fileName = moduleContext.optString("fileName");
        V2TIMMessage message = V2TIMManager.getMessageManager().createFileMessage(filePath, fileName);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createFileMessage");
    }
    public void jsmethod_createLocationMessage(UZModuleContext moduleContext) {
        String desc = moduleContext.optString("desc");
        double longitude = moduleContext.optDouble("longitude");
        double latitude = moduleContext.optDouble("latitude");
        V2TIMMessage message = V2TIMManager.getMessageManager().createLocationMessage(desc, longitude, latitude);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createLocationMessage");
    }
    public void jsmethod_createFaceMessage(UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index");
        String dataString = moduleContext.optString("data");
        // The face payload is the string's bytes in the platform default charset, so a non-ASCII
        // string gives more bytes than characters.
        byte[] data = dataString.getBytes();
        V2TIMMessage message = V2TIMManager.getMessageManager().createFaceMessage(index, data);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createFaceMessage");
    }

    /**
     *  创建合并消息
     *  先按 msgIDList 查找消息，再调用 V2TIMMessageManager createMergerMessage 创建合并消息，需要设置合并消息标题和摘要。
     */
	public void jsmethod_createMergerMessage(UZModuleContext moduleContext) {
        // The context is copied to a final local so the asynchronous findMessages callback can
        // answer the same JavaScript call later.
        final UZModuleContext jsContext = moduleContext;
        List msgIDList = moduleContext.optArray("msgIDList");
        String title = moduleContext.optString("title");
        List abstractList = moduleContext.optArray("abstractList");
        String compatibleText = moduleContext.optString("compatibleText");
        final V2TIMMessageManager mannager = V2TIMManager.getMessageManager();
         // The abstract list and compatible text go to createMergerMessage unchanged; only the
         // source messages are looked up first.
         V2TIMManager.getMessageManager().findMessages(msgIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
             @Override
             public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                 // Only an empty result is refused. If some ids in msgIDList are found and others
                 // are not, the merger is built from the found messages alone.
                 if(v2TIMMessages.size() == 0) {
                     returnError(jsContext, commonUtils.resultCallback(-1, "", "msg not found"));
                     return;
                 }
                 // title, abstractList and compatibleText are effectively final locals captured by
                 // the callback, so they keep the values read when the call started.
                 V2TIMMessage message = mannager.createMergerMessage(v2TIMMessages, title, abstractList, compatibleText);
                 JSONObject messageJSON = handleSetMessageMap(message, jsContext);
                 returnSuccess(jsContext, commonUtils.resultCallback(0, messageJSON, ""), "createMergerMessage");
             }
             @Override
             public void onError(int i, String s) {
                 returnError(jsContext, commonUtils.resultCallback(i, "", s));
             }
         });
    }

    /**
     *  创建转发消息
     *  先按 msgID 查找消息，再调用 V2TIMMessageManager createForwardMessage 创建转发消息。
     */
    public void jsmethod_createForwardMessage(UZModuleContext moduleContext) {
        final UZModuleContext jsContext = moduleContext;
        final String msgID = moduleContext.optString("msgID");
        final V2TIMMessageManager mannager = V2TIMManager.getMessageManager();

        // findMessages takes a list, so the single id is wrapped in a one-element list.
        List finderID = new LinkedList<String>();
        finderID.add(msgID);
        V2TIMManager.getMessageManager().findMessages(finderID, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if(v2TIMMessages.size() == 0) {
                    returnError(jsContext, commonUtils.resultCallback(-1, "", "msg not found"));
                    return;
                }
                // Only the first found message is forwarded; with one requested id there is at
                // most one match in practice.
                V2TIMMessage message = mannager.createForwardMessage(v2TIMMessages.get(0));
                JSONObject messageJSON = handleSetMessageMap(message, jsContext);
                returnSuccess(jsContext, commonUtils.resultCallback(0, messageJSON, ""), "createForwardMessage");
            }
            @Override
            public void onError(int i, String s) {
                returnError(jsContext, commonUtils.resultCallback(i, "", s));
            }
        });
    }

    /**
     *  创建定向群消息
     */
    public void jsmethod_createTargetedGroupMessage(UZModuleContext moduleContext) {
        String msgID = moduleContext.optString("msgID");
        // Unlike merger and forward creation, this reads the origin from messageIDMap and not from
        // the SDK's store, so the id must be one known to this module.
        V2TIMMessage originMessage = messageIDMap.get(msgID);
        if(originMessage == null) {
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "id doesn't exist"));
            return;
        }
        List receiverList = moduleContext.optArray("receiverList");
        // receiverList is passed through as read; an empty or missing list is not checked here.
        V2TIMMessage message  = V2TIMManager.getMessageManager().createTargetedGroupMessage(originMessage, receiverList);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createTargetedGroupMessage");
    }

    /**
     *  创建@消息
     */
    public void jsmethod_createAtSignedGroupMessage(UZModuleContext moduleContext) {
        // Same lookup rule as the targeted group builder: the origin must already be in
        // messageIDMap.
        String msgID = moduleContext.optString("msgID");
        V2TIMMessage originMessage = messageIDMap.get(msgID);
        if(originMessage == null) {
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "id doesn't exist"));
            return;
        }
        List atUserList = moduleContext.optArray("atUserList");
        V2TIMMessage message  = V2TIMManager.getMessageManager().createAtSignedGroupMessage(originMessage, atUserList);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createAtSignedGroupMessage");
    }

    /**
     *  发送消息
     */
	public void jsmethod_sendMessage(final UZModuleContext moduleContext) {
        // id names the entry in messageIDMap to send, not an SDK message id.
        String id = moduleContext.optString("id");
        String receiver = moduleContext.optString("receiver");
        String groupID = moduleContext.optString("groupID",null);
        // A missing value, an empty string and the literal text "null" are all treated as no
        // group, so the send uses receiver only; for example, groupID "null" becomes Java null.
        if(groupID == null || "null".equals(groupID) || groupID.length() == 0) {groupID = null;}

        String cloudCustomData = moduleContext.optString("cloudCustomData",null);
        // The same three empty forms mean "leave the message's existing cloud custom data
        // unchanged"; only a non-empty value overwrites it.
        if (cloudCustomData == null || "null".equals(cloudCustomData) || cloudCustomData.length() == 0) {
            cloudCustomData = null;
        }
        String localCustomData = moduleContext.optString("localCustomData",null);
        if (localCustomData == null || "null".equals(localCustomData) || localCustomData.length() == 0) {
            localCustomData = null;
        }
        // These four flags default to false when absent and are always written to the message
        // below, so a resend without them clears any earlier true values.
        Boolean needReadReceipt = moduleContext.optBoolean("needReadReceipt", false);
        Boolean isExcludedFromUnreadCount = moduleContext.optBoolean("isExcludedFromUnreadCount", false);
        Boolean isExcludedFromLastMessage = moduleContext.optBoolean("isExcludedFromLastMessage", false);
        Boolean isSupportMessageExtension = moduleContext.optBoolean("isSupportMessageExtension", false);

        // priority and onlineUserOnly are read without explicit defaults and passed straight to
        // the SDK send call.
        int priority = moduleContext.optInt("priority");
        boolean onlineUserOnly = moduleContext.optBoolean("onlineUserOnly");

        // containsKey followed by get means a key stored with a null value would still pass this
        // check.
        if(messageIDMap.containsKey(id)) {
            final V2TIMMessage message = messageIDMap.get(id);
            if(cloudCustomData != null) {
                message.setCloudCustomData(cloudCustomData);
            }
            if(localCustomData != null) {
                message.setLocalCustomData(localCustomData);
            }
            // The flags are set on the stored message object itself, so they stay on it for any
            // later send of the same id.
            message.setNeedReadReceipt(needReadReceipt);
            message.setExcludedFromLastMessage(isExcludedFromLastMessage);
            message.setExcludedFromUnreadCount(isExcludedFromUnreadCount);
            message.setSupportMessageExtension(isSupportMessageExtension);

            V2TIMSendCallback<V2TIMMessage> callback = new V2TIMSendCallback<V2TIMMessage>() {
                @Override
                public void onProgress(int progress) {
                    // Progress JSON is built from the stored message, not from an SDK-supplied
                    // copy, and then tagged with the caller's id and the progress value, so
                    // listeners can match it to their own id.
                    JSONObject msg = commonUtils.convertV2TIMMessageToMap(message, moduleContext);
                    JSONObject progressMap = new JSONObject();
                    try {
                        // put can only throw for invalid values such as a NaN number; if it does,
                        // the partly filled progressMap is still broadcast.
                        msg.put("id", id);
                        msg.put("progress", progress);
                        progressMap.put("progress", progress);
                        progressMap.put("message", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Every registered listener receives the same progressMap; with no listeners,
                    // progress is dropped and the send continues.
                    for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                        entry.getValue().onProgress(progressMap);
                        Log.d("sendMessage", "onProgress");
                    }
                }

                @Override
                public void onSuccess(V2TIMMessage message) {
                    // onSuccess converts the message handed back by the SDK, whose parameter hides
                    // the outer message variable, and this is the only answer the caller gets on
                    // success.
                    returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(message, moduleContext), ""), "sendMessage");
                }

                @Override
                public void onError(int code, String desc) {
                    // Send failures pass the SDK code and description through unchanged.
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                }
            };

            // An empty push-info object is the default, so the send call always gets a non-null
            // value.
            V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();

            if (moduleContext.optJSONObject("offlinePushInfo") != null) {
                info = commonUtils.convertJsonToV2TIMOfflinePushInfo(moduleContext.optJSONObject("offlinePushInfo"));
            }

            // receiver and groupID are passed together; which one the SDK uses depends on groupID
            // being null after the normalization above.
            V2TIMManager.getMessageManager().sendMessage(message, receiver, groupID, priority, onlineUserOnly, info, callback);
        } else {
            // An id not present in messageIDMap fails at once with -1 and nothing is sent.
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
        }
    }

    /**
     *  发送回复消息
     */
    public void jsmethod_sendReplyMessage(final UZModuleContext moduleContext) {
        String id = moduleContext.optString("id");
        String receiver = moduleContext.optString("receiver");
        String groupID = moduleContext.optString("groupID",null);
        if(groupID == null || "null".equals(groupID) || groupID.length() == 0) {groupID = null;}

        // replyMessage must be supplied: its JSON text becomes the message's cloud custom data
        // below, and a missing object would fail at toString.
        JSONObject replyMessage = moduleContext.optJSONObject("replyMessage");

        String localCustomData = moduleContext.optString("localCustomData",null);
        if (localCustomData == null || "null".equals(localCustomData) || localCustomData.length() == 0) {
            localCustomData = null;
        }
        Boolean needReadReceipt = moduleContext.optBoolean("needReadReceipt", false);
        Boolean isExcludedFromUnreadCount = moduleContext.optBoolean("isExcludedFromUnreadCount", false);
        Boolean isExcludedFromLastMessage = moduleContext.optBoolean("isExcludedFromLastMessage", false);
        Boolean isSupportMessageExtension = moduleContext.optBoolean("isSupportMessageExtension", false);

        int priority = moduleContext.optInt("priority");
        boolean onlineUserOnly = moduleContext.optBoolean("onlineUserOnly");

        if(messageIDMap.containsKey(id)) {
            final V2TIMMessage message = messageIDMap.get(id);
            // Unlike sendMessage, the cloud custom data is always overwritten here, with the reply
            // description serialized as a JSON string, and there is no cloudCustomData option.
            String cloudCustomData = replyMessage.toString();
            message.setCloudCustomData(cloudCustomData);

            if(localCustomData != null) {
                message.setLocalCustomData(localCustomData);
            }
            // As in sendMessage, the four flags are always written and default to false.
            message.setNeedReadReceipt(needReadReceipt);
            message.setExcludedFromLastMessage(isExcludedFromLastMessage);
            message.setExcludedFromUnreadCount(isExcludedFromUnreadCount);
            message.setSupportMessageExtension(isSupportMessageExtension);

            V2TIMSendCallback<V2TIMMessage> callback = new V2TIMSendCallback<V2TIMMessage>() {
                @Override
                public void onProgress(int progress) {
                    // Progress is broadcast to all listeners in the same shape as sendMessage,
                    // with the caller's id added.
                    JSONObject msg = commonUtils.convertV2TIMMessageToMap(message, moduleContext);
                    JSONObject progressMap = new JSONObject();
                    try {
                        msg.put("id", id);
                        msg.put("progress", progress);
                        progressMap.put("progress", progress);
                        progressMap.put("message", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                        entry.getValue().onProgress(progressMap);
                        Log.d("sendMessage", "onProgress");
                    }
                }

                @Override
                public void onSuccess(V2TIMMessage message) {
                    // The success result is tagged "sendMessage", the same tag sendMessage uses.
                    returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(message, moduleContext), ""), "sendMessage");
                }

                @Override
                public void onError(int code, String desc) {
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                }
            };

            // Push info defaults to an empty object unless offlinePushInfo is given.
            V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();

            if (moduleContext.optJSONObject("offlinePushInfo") != null) {
                info = commonUtils.convertJsonToV2TIMOfflinePushInfo(moduleContext.optJSONObject("offlinePushInfo"));
            }

            // Same send path as sendMessage, with the reply data already placed in the message's
            // cloud custom data.
            V2TIMManager.getMessageManager().sendMessage(message, receiver, groupID, priority, onlineUserOnly, info, callback);
        } else {
            // An unknown id fails with -1 before the SDK is called.
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
        }
    }

    /**
     * 下载合并消息 先找到合并消息的messageID再进行下载
     */
    public void jsmethod_downloadMergerMessage(final UZModuleContext moduleContext) {
        // The merger is looked up in the SDK's message store by SDK id, not through messageIDMap.
        final String msgID = moduleContext.optString("msgID");
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(msgID);
        V2TIMManager.getInstance().getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Exactly one result is required; zero results, and any other count, are reported
                // as "message not found".
                if (v2TIMMessages.size() == 1) {
                    V2TIMMessage message = v2TIMMessages.get(0);
                    // getMergerElem returning null is how a non-merger message is detected.
                    V2TIMMergerElem mergerElem = message.getMergerElem();
                    if (mergerElem != null) {
                        mergerElem.downloadMergerMessage(new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                                // Each message in the merger is converted in the order the SDK
                                // returns them, giving a JSON array as the result data.
                                JSONArray messageList = new JSONArray();
                                for (int i = 0; i < v2TIMMessages.size(); i++) {
                                    messageList.put(commonUtils.convertV2TIMMessageToMap(v2TIMMessages.get(i), moduleContext));
                                }
                                returnSuccess(moduleContext, commonUtils.resultCallback(0, messageList, ""), "downloadMergerMessage");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                            }
                        });
                    } else {
                        // A found message that is not a merger is refused with -1 rather than
                        // downloaded.
                        returnError(moduleContext, commonUtils.resultCallback(-1, "", "this message is not mergeElem"));
                    }
                } else {
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "message not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        });
    }

    /**
     *  生成下载进度对象
     *  下载结束时从正在下载列表中移除该消息
     */
    public JSONObject sendProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
        // The tag is built as in downloadMessage, so "abc" with isSnapshot true gives "abc_1" and
        // false gives "abc_0". Release only works when the callback reports the same msgID and
        // isSnapshot values that built the downloading tag.
        String tag = msgID;
        if(isSnapshot) {
            tag = tag + "_1";
        } else {
            tag = tag + "_0";
        }
        // Only a report with isFinish set frees the tag; a report with isError set but isFinish
        // false leaves it in downloadingMessageList.
        if(isFinish){
            downloadingMessageList.remove(tag);
        }
        // The same field names are used for every element type, so listeners read one shape;
        // errorCode and errorDesc are filled even on success, with whatever the download callback
        // passed.
        JSONObject progressMap = new JSONObject();
        try {
            progressMap.put("isFinish", isFinish);
            progressMap.put("isError", isError);
            progressMap.put("currentSize", currentSize);
            progressMap.put("totalSize", totalSize);
            progressMap.put("msgID", msgID);
            progressMap.put("type", type);
            progressMap.put("isSnapshot", isSnapshot);
            progressMap.put("path", path);
            progressMap.put("errorCode", code);
            progressMap.put("errorDesc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return progressMap;
    }
    /**
     * Checks the duplicate-download guard, finds the message by SDK id, answers the caller at
     * once, and then streams progress for image, sound, video or file downloads to the registered
     * listeners.
     */
    public void jsmethod_downloadMessage(final UZModuleContext moduleContext) {
        // These makeRealPath conversions and the external storage lookup only write log lines;
        // none of the results is used by the download below.
        String content = "content://a.txt";
        content = moduleContext.makeRealPath(content);
        Log.d("apicloudPath content:", content);

        String res = "res://a.txt";
        res = moduleContext.makeRealPath(res);
        Log.d("apicloudPath res:", res);

        String widget = "widget://a.txt";
        widget = moduleContext.makeRealPath(widget);
        Log.d("apicloudPath widget:", widget);

        String fs = "fs://a.txt";
        fs = moduleContext.makeRealPath(fs);
        Log.d("apicloudPath fs:", fs);

        String cache = "cache://a.txt";
        cache = moduleContext.makeRealPath(cache);
        Log.d("apicloudPath cache:", cache);


        File env = Environment.getExternalStorageDirectory();
        Log.d("apicloudPath env:", String.valueOf(env));


        // imageType is used only for image downloads and isSnapshot only for video downloads, but
        // isSnapshot is also part of the guard tag for every element type.
        final String msgID = moduleContext.optString("msgID");
        final int imageType = moduleContext.optInt("imageType");
        final boolean isSnapshot = moduleContext.optBoolean("isSnapshot");
        List msgIDs = new LinkedList<String>();
        msgIDs.add(msgID);
        // Element types 3 to 6 are the ones this method downloads; the branches below map 3 to the
        // image element, 4 to sound, 5 to video and 6 to file.
        final List needList = new LinkedList<Integer>();
        needList.add(3);
        needList.add(4);
        needList.add(5);
        needList.add(6);

        // For example, msgID "abc" with isSnapshot false gives "abc_0", so a video's file and its
        // snapshot can download at the same time under different tags.
        final String downloadingID = msgID + (isSnapshot ? "_1" : "_0");

        // A second request for a tag still in the list is refused at once, before any SDK call.
        if(downloadingMessageList.contains(downloadingID)) {
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "message is downloading"));
        } else {
            // The tag is added only after the message is confirmed, so a failed lookup leaves
            // nothing in downloadingMessageList.
            V2TIMManager.getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    if (v2TIMMessages.size() > 0) {
                        V2TIMMessage message = v2TIMMessages.get(0);
                        Log.d("download", "got message instance");
                        Map imDownloadProgressMap = new HashMap<String, Integer>();
                        // The SDK id of the first result must equal the requested msgID and its
                        // element type must be in needList; the int element type is boxed to
                        // Integer so contains matches the list entries.
                        if(message.getMsgID().equals(msgID) && needList.contains(message.getElemType())) {
                            // The tag is registered before the download starts so a repeat request
                            // arriving during it is refused.
                            downloadingMessageList.add(downloadingID);
                            // Success means only that the download has started; progress,
                            // completion and errors arrive later through onDownloadProgress on the
                            // listeners.
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "downloadMessage");
                            // Each branch passes the element that matches the type number;
                            // commonUtils does the transfer and reports through the
                            // DownloadCallback.
                            if (message.getElemType() == 3) {
                                commonUtils.downloadImageMessage(moduleContext, msgID, message.getImageElem(), imageType, new DownloadCallback() {
                                    public void onProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
                                        // sendProgress is called once per listener, so the tag is
                                        // released only when at least one listener is registered;
                                        // with none, the tag stays and later requests for it are
                                        // refused.
                                        for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                                            JSONObject progressMap = sendProgress(isFinish, isError, currentSize, totalSize, msgID, type, isSnapshot, path, code, desc);
                                            entry.getValue().onDownloadProgress(progressMap);
                                        }
                                    };
                                });                                
                            } else if (message.getElemType() == 4) {
                                // The sound branch takes no imageType or isSnapshot argument; the
                                // method name is used as it stands.
                                commonUtils.downloadDoundMessage(moduleContext, msgID, message.getSoundElem(), new DownloadCallback() {
                                    public void onProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
                                        for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                                            JSONObject progressMap = sendProgress(isFinish, isError, currentSize, totalSize, msgID, type, isSnapshot, path, code, desc);
                                            entry.getValue().onDownloadProgress(progressMap);
                                        }
                                    };
                                });
                            } else if (message.getElemType() == 5) {
                                // Only the video branch forwards isSnapshot, choosing between the
                                // video file and its snapshot.
                                commonUtils.downloadVideoMessage(moduleContext, msgID, message.getVideoElem(), isSnapshot, new DownloadCallback() {
                                    public void onProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
                                        for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                                            JSONObject progressMap = sendProgress(isFinish, isError, currentSize, totalSize, msgID, type, isSnapshot, path, code, desc);
                                            entry.getValue().onDownloadProgress(progressMap);
                                        }
                                    };
                                });
                            } else if (message.getElemType() == 6) {
                                // The file branch, like sound, reports through the same listener
                                // fan-out.
                                commonUtils.downloadFileMessage(moduleContext, msgID, message.getFileElem(), new DownloadCallback() {
                                    public void onProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
                                        for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                                            JSONObject progressMap = sendProgress(isFinish, isError, currentSize, totalSize, msgID, type, isSnapshot, path, code, desc);
                                            entry.getValue().onDownloadProgress(progressMap);
                                        }
                                    };
                                });
                            }
                        } else {
                            // A mismatched id or an element type outside 3 to 6 is refused, and no
                            // tag is added.
                            returnError(moduleContext, commonUtils.resultCallback(-1, "", "message is invalid"));
                        }
                    } else {
                        // An empty lookup result is reported to the caller as -1.
                        returnError(moduleContext, commonUtils.resultCallback(-1, "", "message not found"));
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    // SDK lookup failures pass their code and description straight to the caller,
                    // and no tag is added.
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                }
            });
        }
        
    }



}

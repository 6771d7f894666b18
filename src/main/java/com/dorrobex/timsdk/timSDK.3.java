/*
 * Exposes the Tencent IM SDK's message operations to the APICloud script layer, with one public
 * jsmethod_ method per script call. Each method reads its arguments from the UZModuleContext and
 * starts one asynchronous call on V2TIMManager.getMessageManager(). It then answers through
 * returnSuccess or returnError, passing a result that commonUtils.resultCallback builds from a
 * code, a payload and a description. Operations that need a message object rather than an ID first
 * pass the given IDs to findMessages. They do their real work only inside that lookup's success
 * callback, so the reply comes two callbacks deep. The class keeps no fields, and each request's
 * context is captured by its own anonymous callbacks.
 */
package com.dorrobex.timsdk;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCompleteCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, so separate script calls share nothing here beyond the SDK's message
 * manager; every reply depends only on the moduleContext captured by that call's callbacks.
 */
public class timSDK extends UZModule {

    /**
     * 根据消息ID获取图片、语音、视频、文件消息的在线地址
     * @param moduleContext
     */
    public void jsmethod_getMessageOnlineUrl(final UZModuleContext moduleContext) {
        // Declared final so the success callback can compare the returned message's ID against the
        // one the script asked for.
        final String msgID = moduleContext.optString("msgID");

        // findMessages takes a list, so the single requested ID is wrapped in a one-element list.
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(msgID);
        // Only these four element types have an online URL conversion below; a message of any
        // other type, such as plain text, is answered with "message invalid".
        final List<Integer> needList = new LinkedList<>();
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Exactly one result is accepted. An empty list, for example when the ID is not
                // known to the SDK, gives "message not found", and so does any list of two or
                // more.
                if (v2TIMMessages.size() == 1) {
                    V2TIMMessage message = v2TIMMessages.get(0);
                    JSONObject eventReturnObject = new JSONObject();
                    // Both conditions guard the conversion: the ID must match the request and the
                    // element type must be in needList, otherwise nothing is converted.
                    if (message.getMsgID().equals(msgID) && needList.contains(message.getElemType())) {
                        try {
                            // Each branch puts a single key named after the element, so the
                            // payload holds exactly one of imageElem, soundElem, videoElem or
                            // fileElem. The sound, video and file converters get an extra true
                            // argument that the image converter does not take.
                            if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                                eventReturnObject.put("imageElem", commonUtils.convertImageMessageElem(message.getImageElem(), moduleContext));

                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                                eventReturnObject.put("soundElem", commonUtils.convertSoundMessageElem(message.getSoundElem(), true, moduleContext));

                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                                eventReturnObject.put("videoElem", commonUtils.convertVideoMessageElem(message.getVideoElem(), true, moduleContext));

                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FILE) {
                                eventReturnObject.put("fileElem", commonUtils.convertFileMessageElem(message.getFileElem(), true, moduleContext));

                            }
                        } catch (JSONException e) {
                            // A JSONException is only printed and is not turned into an error, so
                            // the script still gets code 0 with whatever the object held before
                            // the failure.
                            e.printStackTrace();
                        }
                        // Code 0 with the one-key object marks success; the last argument names
                        // the script method this reply belongs to.
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, eventReturnObject,""), "getMessageOnlineUrl");
                    } else {
                        returnError(moduleContext, commonUtils.resultCallback(-1, "", "message invalid"));
                    }
                } else {
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "message not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // Only starts the lookup and returns at once; the script's answer comes later from cb, in
        // either its onSuccess or its onError.
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);
    }

    /**
     * Applies one receive option to several C2C peers at once. The raw userIDList array and the
     * opt integer are forwarded unchanged, without any range check.
     */
    public void jsmethod_setC2CReceiveMessageOpt(final UZModuleContext moduleContext) {
        List userIDList = moduleContext.optArray("userIDList");
        int opt = moduleContext.optInt("opt");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Success carries no payload, only code 0.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setC2CReceiveMessageOpt");
            }

            @Override
            public void onError(int code, String desc) {
                // SDK failures keep the SDK's own code and description so the script can tell them
                // apart.
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(userIDList, opt, callback);
    }

    /**
     * Reads the receive option for each user in userIDList; the list is forwarded to the SDK
     * without filtering or de-duplication.
     */
    public void jsmethod_getC2CReceiveMessageOpt(final UZModuleContext moduleContext) {
        List userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback = new V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>>() {
            @Override
            public void onSuccess(List<V2TIMReceiveMessageOptInfo> v2TIMReceiveMessageOptInfos) {
                // The SDK's list of option records is turned into a script-friendly structure by
                // commonUtils before it is wrapped with code 0.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMReceiveMessageOptInfoListToMap(v2TIMReceiveMessageOptInfos),""), "getC2CReceiveMessageOpt");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

        };
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(userIDList, callback);
    }

    /**
     * Group counterpart of setC2CReceiveMessageOpt, taking one groupID rather than a list, with
     * opt forwarded as given.
     */
    public void jsmethod_setGroupReceiveMessageOpt(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        int opt = moduleContext.optInt("opt");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupReceiveMessageOpt");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(groupID, opt, callback);
    }

    /**
     * Unlike the single-ID lookups elsewhere in this class, the result is not checked for
     * emptiness. Unknown IDs therefore still produce a success reply whose converted list may be
     * empty or shorter than messageIDList.
     */
    public void jsmethod_findMessages(final UZModuleContext moduleContext) {
        List messageIDList = moduleContext.optArray("messageIDList");
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                // Every message found is converted by commonUtils.convertV2TIMMessageListToMap,
                // which is also given the context.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "findMessages");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().findMessages(messageIDList, callback);
    }

   


    /**
     * Pages C2C history backwards from an anchor message. lastMsgID is first resolved to a
     * V2TIMMessage, because getC2CHistoryMessageList takes the anchor as a message object rather
     * than an ID.
     */
    public void jsmethod_getC2CHistoryMessageList(final UZModuleContext moduleContext) {
        final String userID = moduleContext.optString("userID");
        // count is captured final for use in the nested callback and is forwarded to the SDK
        // without bounds checking.
        final int count = moduleContext.optInt("count");
        String lastMsgID = moduleContext.optString("lastMsgID");
        List<String> msgIDs = new LinkedList<>();
        // The anchor ID becomes a one-element lookup list.
        msgIDs.add(lastMsgID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // When the anchor is not found, the chain stops with -1 "message not found". This
                // reply goes straight through moduleContext.error rather than returnError, so it
                // carries no method name.
                if (v2TIMMessages.size() == 0) {
                    moduleContext.error(commonUtils.resultCallback(-1, "", "message not found"));
                    return;
                } 
                // This inner callback answers the script only after the anchor has been found and
                // the history request has completed.
                V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> messages) {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "getC2CHistoryMessageList");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                    }
                };
                // The first lookup result is used as the anchor, and the history call is made from
                // inside the lookup's success callback, which gives the required find-then-fetch
                // order.
                V2TIMManager.getMessageManager().getC2CHistoryMessageList(userID, count, v2TIMMessages.get(0), callback);
            }

            @Override
            public void onError(int i, String s) {
                // A failed anchor lookup also replies through moduleContext.error directly,
                // passing on the SDK's code and text.
                moduleContext.error(commonUtils.resultCallback(i, "", s));
            }
        };

        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

    }

    /**
     * Same two-step shape as the C2C version: it resolves lastMsgID first and then fetches history
     * anchored on that message.
     */
    public void jsmethod_getGroupHistoryMessageList(final UZModuleContext moduleContext) {
        // The value read from the userID key is the one later passed as the first argument of
        // getGroupHistoryMessageList.
        final String userID = moduleContext.optString("userID");
        final int count = moduleContext.optInt("count");
        String lastMsgID = moduleContext.optString("lastMsgID");
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(lastMsgID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // An anchor that is not found ends the request with -1 "message not found" through
                // moduleContext.error.
                if (v2TIMMessages.size() == 0) {
                    moduleContext.error(commonUtils.resultCallback(-1, "", "message not found"));
                    return;
                } 
                V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> messages) {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "getGroupHistoryMessageList");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                    }
                };
                // The first lookup result anchors the page, and count is forwarded as read.
                V2TIMManager.getMessageManager().getGroupHistoryMessageList(userID, count, v2TIMMessages.get(0), callback);
            }

            @Override
            public void onError(int i, String s) {
                // Unlike the C2C variant, a failed anchor lookup here replies through returnError.
                returnError(moduleContext, commonUtils.resultCallback(i, "", s));
    
            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

    }


    /**
     * 按条件拉取历史消息，传入 lastMsgID 时先查找该消息作为拉取起点
     * @param moduleContext
     */
    public void jsmethod_getHistoryMessageList(final UZModuleContext moduleContext) {
        // count, getType and lastMsgSeq are copied into the option object below. getType is
        // forwarded as a raw integer without validation.
        final int count = moduleContext.optInt("count");
        final int lastMsgSeq = moduleContext.optInt("lastMsgSeq");
        final int getType = moduleContext.optInt("getType");

        final String groupID = moduleContext.optString("groupID");
        final String userID = moduleContext.optString("userID");

        final String lastMsgID = moduleContext.optString("lastMsgID");
        Log.d("apicloud", lastMsgID);
        // The option is final so the lookup callback can still add the anchor message to it after
        // the method has returned.
        final V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.setCount(count);
        option.setGetType(getType);
        // The literal text "null" and the empty string both count as absent, so neither setter
        // ever receives a placeholder. If both groupID and userID are present, both are set on the
        // option.
        if (!"null".equals(groupID) && groupID.length() > 0) {
            option.setGroupID(groupID);
        }
        if (!"null".equals(userID) && userID.length() > 0) {
            option.setUserID(userID);
        }
        // -1 serves as the marker for no sequence; any other value, including 0, is applied as the
        // last message sequence.
        if (lastMsgSeq != -1) {
            option.setLastMsgSeq(lastMsgSeq);
        }
        // optJSONArray is used only as a presence test; the list actually stored comes from
        // optArray on the same key.
        if (moduleContext.optJSONArray("messageTypeList") != null) {
            Log.d("apicloud", "messageTypeList not null");
            option.setMessageTypeList(moduleContext.optArray("messageTypeList"));
        }
        // messageSeqList follows the same rule: it is set only when the key holds an array.
        if (moduleContext.optJSONArray("messageSeqList") != null) {
            option.setMessageSeqList(moduleContext.optArray("messageSeqList"));
        }
        List<String> msgIDs = new LinkedList<>();

        // A present lastMsgID (not empty and not "null") switches to the two-step path: find the
        // message, then use it as the anchor. Otherwise the history is fetched at once with the
        // option as built.
        if (!"null".equals(lastMsgID) && lastMsgID.length() > 0) {
            msgIDs.add(lastMsgID);
            Log.d("apicoud", "lastmsgid not null");

            V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    // Any non-empty result is accepted, and the first message becomes the option's
                    // lastMsg; every other option field stays as set above.
                    if (v2TIMMessages.size() > 0) {
                        option.setLastMsg(v2TIMMessages.get(0));
                        V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onSuccess(List<V2TIMMessage> messages) {
                                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "getHistoryMessageList");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                Log.d("apicloud", "here");
                                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                            }
                        });
                    } else {
                        // With no match for lastMsgID, the request ends with -1 "msg not found"
                        // and no history is fetched.
                        returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                }
            };
            V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

        } else {
            Log.d("apicloud", "lastmessage is null");
            Log.d("apicloud", option.toString());
            // The direct path: no anchor message is set, so only count, getType, the IDs,
            // lastMsgSeq and the type and sequence lists shape the request.
            V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> messages) {
                    // Both paths build the same reply: the converted message list under code 0,
                    // named getHistoryMessageList.
                    returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "getHistoryMessageList");   
                }

                @Override
                public void onError(int code, String desc) {
                    Log.d("apicloud", code+desc);
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc)); 
                }
            });
        }
    }


    /**
     * Revokes one message. The ID is read from the lastMsgID key and must first be resolved to a
     * V2TIMMessage, because revokeMessage takes the message object.
     */
    public void jsmethod_revokeMessage(final UZModuleContext moduleContext) {
        String lastMsgID = moduleContext.optString("lastMsgID");
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(lastMsgID);
        Log.d("apicloud", lastMsgID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2tiMmessages) {
                // Only the first lookup result is revoked; an empty result gives -1 "msg not
                // found" without calling revokeMessage.
                if (v2tiMmessages.size() > 0) {
                    Log.d("apicloud", String.valueOf(v2tiMmessages.get(0)));
                    // The revoke runs inside the lookup's success callback, and its own callback
                    // produces the script reply: code 0 on success, or the SDK's code and
                    // description on failure.
                    V2TIMManager.getMessageManager().revokeMessage(v2tiMmessages.get(0), new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "revokeMessage");
                        }

                        @Override
                        public void onError(int code, String desc) {
                            returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }
                    });
                } else {
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

    }

    

    /**
     * Expects a message JSON object carrying msgID plus the fields to change. The stored message
     * is looked up by that ID, edited in place, and handed to modifyMessage.
     */
    public void jsmethod_modifyMessage(final UZModuleContext moduleContext) {
        JSONObject message = moduleContext.optJSONObject("message");
        try {
            // A JSONException here is only printed, and execution continues to the ID extraction
            // below.
            if (message.get("msgID") == null) {
                returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts as null and keeps that value if get throws, in which case null is what goes into
        // the lookup list.
        String messageID = null;
        try {
            // The cast requires msgID to be a JSON string; a numeric ID would throw
            // ClassCastException, which is not caught here.
            messageID = (String) message.get("msgID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(messageID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Edits are applied only when the lookup found something, always to the first
                // result.
                if (v2TIMMessages.size() > 0) {
                    V2TIMMessage v2Message = v2TIMMessages.get(0);

                    try {
                        // Custom fields stored on the message itself are copied for every element
                        // type. The casts expect strings for cloudCustomData and localCustomData
                        // and an Integer for localCustomInt.
                        if (message.get("cloudCustomData") != null) {
                            v2Message.setCloudCustomData((String) message.get("cloudCustomData"));
                        }
                        if (message.get("localCustomInt") != null) {
                            v2Message.setLocalCustomInt((Integer) message.get("localCustomInt"));
                        }
                        if (message.get("localCustomData") != null) {
                            v2Message.setLocalCustomData((String) message.get("localCustomData"));
                        }
                        // The text body is replaced only when the stored message is a text
                        // message; a textElem sent for another type is ignored.
                        if (v2Message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                            JSONObject textElem = (JSONObject) message.get("textElem");
                            if (textElem.get("text") != null) {
                                v2Message.getTextElem().setText((String) textElem.get("text"));
                            }
                        }
                        // For custom messages, data and extension are converted to bytes with
                        // String.getBytes(), which uses the platform's default charset, while desc
                        // is set as a plain string.
                        if (v2Message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                            JSONObject customElem = (JSONObject) message.get("customElem");
                            if (customElem.get("data") != null) {
                                v2Message.getCustomElem().setData(((String) customElem.get("data")).getBytes());
                            }
                            if (customElem.get("desc") != null) {
                                v2Message.getCustomElem().setDescription((String) customElem.get("desc"));
                            }
                            if (customElem.get("extension") != null) {
                                v2Message.getCustomElem().setExtension(((String) customElem.get("extension")).getBytes());
                            }

                        }
                    } catch (JSONException e) {
                        // A JSONException here is printed, and the modify call below still runs
                        // with whatever edits were made before it.
                        e.printStackTrace();
                    }
                    // onComplete reports both outcomes in one callback. The reply therefore always
                    // goes through returnSuccess with outer code 0, while the SDK's own code, its
                    // description and the converted message travel inside the payload map.
                    V2TIMCompleteCallback<V2TIMMessage> callback = new V2TIMCompleteCallback<V2TIMMessage>() {
                        @Override
                        public void onComplete(int code, String desc, V2TIMMessage v2TIMMessage) {
                        HashMap<String, Object> resultMap = new HashMap<String, Object>();

                            resultMap.put("code", code);
                            resultMap.put("desc", desc);
                            resultMap.put("message",commonUtils.convertV2TIMMessageToMap(v2TIMMessage, moduleContext));
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, resultMap,""), "modifyMessage");
                        }
                    };
                    // Sends the edited message object, the same instance the lookup returned, to
                    // the SDK.
                    V2TIMManager.getMessageManager().modifyMessage(v2Message, callback);
                } else {
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
                V2TIMCompleteCallback<V2TIMMessage> callback = new V2TIMCompleteCallback<V2TIMMessage>() {
                    @Override
                    public void onComplete(int code, String desc, V2TIMMessage v2tiMvMessage) {
                        returnSuccess(moduleContext, commonUtils.resultCallback(code, commonUtils.convertV2TIMMessageToMap(v2tiMvMessage, moduleContext),desc), "modifyMessage");
                    }
                };
                V2TIMManager.getMessageManager().modifyMessage(null, callback);

            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

    }

    /**
     * Clears the unread state of the C2C conversation with userID, replying with code 0 or the
     * SDK's error.
     */
    public void jsmethod_markC2CMessageAsRead(final UZModuleContext moduleContext) {
        String userID = moduleContext.optString("userID");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "markC2CMessageAsRead");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, callback);
    }

    /**
     * Group counterpart of markC2CMessageAsRead, keyed by groupID.
     */
    public void jsmethod_markGroupMessageAsRead(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "markGroupMessageAsRead");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().markGroupMessageAsRead(groupID, callback);
    }

    /**
     * Takes no arguments and clears unread state across all conversations in one SDK call.
     */
    public void jsmethod_markAllMessageAsRead(final UZModuleContext moduleContext) {
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "markAllMessageAsRead");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().markAllMessageAsRead(callback);
    }

    /**
     * Deletes a message only from the local store. The ID is resolved first because
     * deleteMessageFromLocalStorage takes the message object.
     */
    public void jsmethod_deleteMessageFromLocalStorage(final UZModuleContext moduleContext) {
        final String msgID = moduleContext.optString("msgID");
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(msgID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // An unknown ID ends the request with -1 "message not found" through
                // moduleContext.error, and nothing is deleted.
                if (v2TIMMessages.size() == 0) {
                    moduleContext.error(commonUtils.resultCallback(-1, "", "message not found"));
                    return;

                }
                V2TIMCallback callback = new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "deleteMessageFromLocalStorage");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                    }

                };
                // Only the first lookup result is deleted, from inside the lookup's success
                // callback, so the deletion always follows a successful find.
                V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(v2TIMMessages.get(0), callback);
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));

            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);


    }

    /**
     * Deletes several messages by ID. The raw msgIDs array goes to findMessages, and the messages
     * it returns are then deleted together.
     */
    public void jsmethod_deleteMessages(final UZModuleContext moduleContext) {
        List msgIDs = moduleContext.optArray("msgIDs");
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Only a completely empty lookup is treated as an error. If just some IDs are
                // found, only those messages are deleted and the reply still reports success.
                if (v2TIMMessages.size() == 0) {
                    moduleContext.error(commonUtils.resultCallback(-1, "", "message not found"));
                    return;

                }
                V2TIMCallback callback = new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "deleteMessages");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                    }
                };
                // The whole found list is deleted in a single SDK call, so one callback reports
                // success or failure for all of them.
                V2TIMManager.getMessageManager().deleteMessages(v2TIMMessages, callback);
            }


            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));

            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);


    }
}

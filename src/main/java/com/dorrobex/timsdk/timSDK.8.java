/*
 * Exposes the IM SDK's friendship and offline-push operations to script callers. Each jsmethod_
 * reads its arguments from the UZModuleContext, starts the matching V2TIMManager call and returns
 * at once. The reply is sent later from inside the SDK callback, through returnSuccess or
 * returnError. Every reply is built by commonUtils.resultCallback: code 0 with converted data and
 * an empty description on success, or the SDK's code and description with empty data on failure.
 * The three friend-application methods first fetch the whole application list and pick one entry
 * by user ID before the second call, so each makes two round trips and can fail at either step.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

/**
 * Every public jsmethod_ method is a script entry point that returns nothing directly. Success
 * replies also pass the method's own name as the last argument to returnSuccess, so each one is
 * tagged with the operation that produced it.
 */
public class timSDK extends UZModule {
    private V2TIMSDKConfig config = new V2TIMSDKConfig();


    /**
     * Accepts a pending friend application from userID. responseType is used twice: mapped to the
     * application type to search for, and passed unchanged as the accept response. For example,
     * responseType 0 searches type 1 and accepts with 0, while responseType 2 searches type 2 and
     * accepts with 2. When no application matches both the user and the type, the reply is code -1
     * with "application get error".
     */
    public void jsmethod_acceptFriendApplication(final UZModuleContext moduleContext){
        int responseType = moduleContext.optInt("responseType");
        final String userID=moduleContext.optString("userID");
        // a responseType of 0 looks for applications of type 1
        final int type=responseType == 0 ?1:responseType;
        // The list is fetched on every call because the accept call takes the SDK's own
        // application object, not a user ID.
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                List<V2TIMFriendApplication> applications = v2TIMFriendApplicationResult.getFriendApplicationList();
                // Debug output of the list size and the inputs that drive the match; it does not
                // change the result.
                System.out.println("当前所有申请:"+applications.size()+",userID:"+userID+",responseType:"+responseType+",type:"+type);
                V2TIMFriendApplication applicationT=null;
                // Linear scan that stops at the first entry matching both the user ID and the
                // type. If the same user has several matching entries, only the earliest in list
                // order is handled.
                for(int i=0;i<applications.size();i++){
                    System.out.println(applications.get(i).getUserID()+","+applications.get(i).getType());
                    if(applications.get(i).getUserID().equals(userID)&&applications.get(i).getType()==type){
                        applicationT = applications.get(i);
                        break;
                    }
                }
                // An empty list and a list with no matching entry both end here with code -1, and
                // no accept call is made.
                if(applicationT == null){
                    returnError(moduleContext, commonUtils.resultCallback(-1,"","application get error"));
                    return;
                }
                // responseType, not the mapped type, is passed here, so the search key and the
                // response can differ when responseType is 0.
                V2TIMManager.getFriendshipManager().acceptFriendApplication(applicationT, responseType,  new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                        // The single operation result is converted to a map and returned under
                        // code 0.
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMFriendOperationResultToMap(v2TIMFriendOperationResult),""),"acceptFriendApplication");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
                    }
                });
            }

            // A failed list fetch is reported with the SDK's code and text, and the accept step
            // never runs.
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        });
    }

    //拒绝好友申请
    public void jsmethod_refuseFriendApplication(final UZModuleContext moduleContext){
        final String userID=moduleContext.optString("userID");
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                List<V2TIMFriendApplication> applications = v2TIMFriendApplicationResult.getFriendApplicationList();
                System.out.println("当前所有申请:"+applications.size());
                // Guard so that printing the first entry cannot index into an empty list.
                if(!applications.isEmpty()){
                    System.out.println(applications.get(0));
                }
                V2TIMFriendApplication applicationT=null;
                // Stops at the first entry with this user ID, so when one user has several
                // applications only the earliest in list order is refused.
                for(int i=0;i<applications.size();i++){
                    if(applications.get(i).getUserID().equals(userID)){
                        applicationT = applications.get(i);
                        break;
                    }
                }
                if(applicationT == null){
                    returnError(moduleContext, commonUtils.resultCallback(-1,"","no application list"));
                    return;
                }
                // Refusal takes no response type. Its result object is converted the same way as
                // in accept.
                V2TIMManager.getFriendshipManager().refuseFriendApplication(applicationT,  new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultToMap(v2TIMFriendOperationResult),""),"refuseFriendApplication");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                // A failed list fetch is reported as is, and no refusal is attempted.
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        });
    }

    //删除好友申请
    public void jsmethod_deleteFriendApplication(final UZModuleContext moduleContext){
        final String userID=moduleContext.optString("userID");
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                List<V2TIMFriendApplication> applications = v2TIMFriendApplicationResult.getFriendApplicationList();
                System.out.println("当前所有申请:"+applications);
                V2TIMFriendApplication applicationT=null;
                for(int i=0;i<applications.size();i++){
                    if(applications.get(i).getUserID().equals(userID)){
                        applicationT = applications.get(i);
                        break;
                    }
                }
                if(applicationT == null){
                    returnError(moduleContext, commonUtils.resultCallback(-1,"","no application list"));
                    return;
                }
                // This call uses the plain V2TIMCallback, not a value callback, which is why
                // onSuccess below takes no argument.
                V2TIMManager.getFriendshipManager().deleteFriendApplication(applicationT,  new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0,"",""),"deleteFriendApplication");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                // A failed list fetch is reported with the SDK's code and text, and no delete call
                // is made.
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        });
    }

    /**
     * Marks the friend applications as read in one call; it reads no arguments from the script.
     */
    public void jsmethod_setFriendApplicationRead(final UZModuleContext moduleContext){
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0,"",""),"setFriendApplicationRead");
            }
        });
    }

    /**
     * Adds the users in userIDList to the blacklist. The SDK answers with a list of operation
     * results, one per user ID, converted as a list so the caller can inspect each user's outcome.
     */
    public void jsmethod_addToBlackList(final UZModuleContext moduleContext){
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"addToBlackList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        // The list read from the context is handed to the SDK unchanged; this code does no check
        // for empty or duplicate IDs.
        V2TIMManager.getFriendshipManager().addToBlackList(userIDList, v2TIMValueCallback);
    }

    /**
     * Mirror of addToBlackList: removes the listed users and returns the converted per-user
     * results.
     */
    public void jsmethod_deleteFromBlackList(final UZModuleContext moduleContext){
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"deleteFromBlackList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().deleteFromBlackList(userIDList, v2TIMValueCallback);
    }

    /**
     * Returns the blacklisted users as converted friend-info records; it reads no arguments.
     */
    public void jsmethod_getBlackList(final UZModuleContext moduleContext){
        V2TIMValueCallback<List<V2TIMFriendInfo>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendInfoListToMap(v2TIMFriendInfos) ,""),"getBlackList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().getBlackList(v2TIMValueCallback);
    }

    /**
     * Creates a friend group named groupName and puts userIDList into it in the same call. The
     * reply lists the operation results for the users, converted as a list.
     */
    public void jsmethod_createFriendGroup(final UZModuleContext moduleContext){
        String groupName = moduleContext.optString("groupName");
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"createFriendGroup");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().createFriendGroup(groupName, userIDList, v2TIMValueCallback);
    }

    /**
     * Fetches the friend groups named in groupNameList and returns each group converted for the
     * reply.
     */
    public void jsmethod_getFriendGroups(final UZModuleContext moduleContext){
        List<String> groupNameList = moduleContext.optArray("groupNameList");
        V2TIMValueCallback<List<V2TIMFriendGroup>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendGroup>>() {
            @Override
            public void onSuccess(List<V2TIMFriendGroup> v2TIMFriendGroups) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendGroupListToMap(v2TIMFriendGroups),""),"getFriendGroups");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().getFriendGroups(groupNameList, v2TIMValueCallback);
    }

    /**
     * Deletes every group named in groupNameList in one call. The plain callback carries no data,
     * so success returns an empty string as data.
     */
    public void jsmethod_deleteFriendGroup(final UZModuleContext moduleContext){
        List<String> groupNameList = moduleContext.optArray("groupNameList");
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"deleteFriendGroup");
            }
        };
        V2TIMManager.getFriendshipManager().deleteFriendGroup(groupNameList, v2TIMCallback);
    }

    /**
     * Renames the group oldName to newName. Both names are passed as read, with no check that they
     * differ.
     */
    public void jsmethod_renameFriendGroup(final UZModuleContext moduleContext){
        String oldName = moduleContext.optString("oldName");
        String newName = moduleContext.optString("newName");
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"renameFriendGroup");
            }
        };
        V2TIMManager.getFriendshipManager().renameFriendGroup(oldName, newName, v2TIMCallback);
    }

    /**
     * Adds the users in userIDList to the existing group groupName and returns the converted
     * per-user results.
     */
    public void jsmethod_addFriendsToFriendGroup(final UZModuleContext moduleContext){
        String groupName = moduleContext.optString("groupName");
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"addFriendsToFriendGroup");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().addFriendsToFriendGroup(groupName, userIDList, v2TIMValueCallback);
    }

    /**
     * Removes the users in userIDList from group groupName. The reply has the same shape as
     * addFriendsToFriendGroup.
     */
    public void jsmethod_deleteFriendsFromFriendGroup(final UZModuleContext moduleContext){
        String groupName = moduleContext.optString("groupName");
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"deleteFriendsFromFriendGroup");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().deleteFriendsFromFriendGroup(groupName, userIDList, v2TIMValueCallback);
    }

    /**
     * Registers the device push token under businessID with the offline push manager, and replies
     * once the SDK confirms or rejects it.
     */
    public void jsmethod_setOfflinePushConfig(final UZModuleContext moduleContext){
        long businessID = moduleContext.optLong("businessID");
        String token = moduleContext.optString("token");
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"setOfflinePushConfig");
            }
        };
        // isNull separates an absent isTPNSToken from an explicit false. Only when the key is
        // present is the three-argument constructor used; otherwise the two-argument one is used
        // and this code never sets the flag.
        if(!moduleContext.isNull("isTPNSToken")){
            boolean isTPNSToken = moduleContext.optBoolean("isTPNSToken");
            V2TIMOfflinePushConfig config=new V2TIMOfflinePushConfig(businessID,token,isTPNSToken);
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, v2TIMCallback);
        }else{
            V2TIMOfflinePushConfig config=new V2TIMOfflinePushConfig(businessID,token);
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, v2TIMCallback);
        }

    }

    /**
     * Tells the offline push manager that the app went to the background, passing unreadCount
     * through unchanged.
     */
    public void jsmethod_doBackground(final UZModuleContext moduleContext){
        int unreadCount = moduleContext.optInt("unreadCount");
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"doBackground");
            }
        };
        V2TIMManager.getOfflinePushManager().doBackground(unreadCount, v2TIMCallback);
    }

    /**
     * Counterpart of doBackground for returning to the foreground; it reads no arguments.
     */
    public void jsmethod_doForeground(final UZModuleContext moduleContext){
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"doForeground");
            }
        };
        V2TIMManager.getOfflinePushManager().doForeground(v2TIMCallback);
    }


    public void jsmethod_debug(UZModuleContext moduleContext) {

    }

}

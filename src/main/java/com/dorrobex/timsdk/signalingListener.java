/*
 * Relays signaling invitation events from the Tencent IM SDK's V2TIMSignalingListener to an
 * APICloud script callback. Each callback copies its arguments into a JSONObject named param,
 * because a local named data would clash with the SDK's data parameter; that string is stored
 * under the "data" key. Invitee lists are copied into JSONArrays. The result of
 * commonUtils.resultListener, called with "signalingListener" and the stored uuid, is sent through
 * moduleContext.success with false.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class signalingListener {
    private String uuid = "";
    private commonUtils utils = new commonUtils();
    private UZModuleContext moduleContext;
    signalingListener(String uuid, UZModuleContext moduleContext) {
        this.uuid = uuid;
        this.moduleContext = moduleContext;
    }
    /**
     * Package-private, unlike the listener fields in the other listener classes, so only code in
     * this package can read it to register it.
     */
    V2TIMSignalingListener listener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            JSONObject param = new JSONObject();
            // Invitee IDs are copied one by one into a JSONArray. An empty list gives [], and a
            // null list throws on size().
            JSONArray InviteeList = new JSONArray();
            for (int i = 0; i < inviteeList.size() ; i++) {
                InviteeList.put(inviteeList.get(i));
            }
            try {
                param.put("inviteID" , inviteID);
                param.put("inviter" , inviter);
                param.put("groupID" , groupID);
                param.put("inviteeList" , InviteeList);
                // data is the inviter's custom string, passed through unparsed. If it is null,
                // org.json removes the key, so the payload has no data field.
                param.put("data" , data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // As elsewhere, false keeps the script callback registered for later invitations.
            moduleContext.success(commonUtils.resultListener("onReceiveNewInvitation" , "signalingListener" , param , uuid) , false);
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            JSONObject param = new JSONObject();
            try {
                param.put("inviteID" , inviteID);
                // Accept and reject send the same three keys (inviteID, invitee and data) and
                // differ only in the event name.
                param.put("invitee" , invitee);
                param.put("data" , data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onInviteeAccepted" , "signalingListener" , param , uuid) , false);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            JSONObject param = new JSONObject();
            try {
                param.put("inviteID" , inviteID);
                param.put("invitee" , invitee);
                param.put("data" , data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onInviteeRejected" , "signalingListener" , param , uuid) , false);
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            JSONObject param = new JSONObject();
            try {
                param.put("inviteID" , inviteID);
                // Cancellation names the inviter rather than an invitee.
                param.put("inviter" , inviter);
                param.put("data" , data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onInvitationCancelled" , "signalingListener" , param , uuid) , false);
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            JSONObject param = new JSONObject();
            // Copies the invitees the SDK lists for the timeout, using the same loop as a new
            // invitation.
            JSONArray InviteeList = new JSONArray();
            for (int i = 0; i < inviteeList.size() ; i++) {
                InviteeList.put(inviteeList.get(i));
            }
            try {
                param.put("inviteID" , inviteID);
                param.put("inviteeList" , InviteeList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onInvitationTimeout" , "signalingListener" , param , uuid) , false);
        }

        @Override
        public void onInvitationModified(String inviteID, String data) {
            JSONObject param = new JSONObject();
            try {
                // Modification sends only the invitation ID and the new data string.
                param.put("inviteID" , inviteID);
                param.put("data" , data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onInvitationModified" , "signalingListener" , param , uuid) , false);
        }
    };
}

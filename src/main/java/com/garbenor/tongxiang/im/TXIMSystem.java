/*
 * Customises the XMPP-based IM system for this app. onCreate sets the group and discussion flags,
 * wires the call screens and caller-info provider into WebRtcPlugin, registers the blacklist and
 * WebRTC plugins, and sets the STUN/TURN servers. onProcessSingleChatEvent routes one-to-one event
 * packets by their "kind" attribute. "notice" packets are turned into group-notification records
 * (message type 12) stored under the shared id "GroupNotify", and older records for the same group
 * are replaced. Mute, kick, host-change and delete packets become type-10 system messages in the
 * sender's group and push matching local events. Any other kind goes to the base class.
 */
package com.garbenor.tongxiang.im;

import android.content.Intent;
import android.text.TextUtils;

import com.zenravio.cichu.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.extention.webrtc.WebRtcPlugin;
import com.garbenor.im.XIMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.rtcclient.XBRTCClient;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.activity.account.LoginPreActivity;
import com.garbenor.tongxiang.activity.call.CallActivity;
import com.garbenor.tongxiang.activity.call.JumpCallActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.utils.TXUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class TXIMSystem extends XIMSystem{

	/**
	 * super.onCreate() runs first, and the two group flags are only overwritten after it returns.
	 */
	@Override
	public void onCreate() {
		super.onCreate();		
		GROUP_FLAG = "qz";
		DISCUSSION_FLAG = "discuss";
		
		// The static WebRtcPlugin settings are set before the plugin instance is registered below,
		// so they are already in place when it is added.
		WebRtcPlugin.setCalledActivity(CallActivity.class);
		WebRtcPlugin.setClickStatusBarJumpActivity(JumpCallActivity.class);
		WebRtcPlugin.setCallExtInfoProvider(new TXCallExtInfoProvider());
		registerPlugin(new BlackListPlugin());
		registerPlugin(new WebRtcPlugin());
		
		// Both relay endpoints use port 3478. They are set statically on XBRTCClient, so every
		// later call uses these values.
		XBRTCClient.setStunServer("stun1.voice-relay.example", 3478);
		XBRTCClient.setTurnServer("stun2.voice-relay.example", 3478, "TURN_USERNAME", "TURN_PASSWORD");
	}

	/**
	 * Reports the local user as a member of every group id, whatever the real membership.
	 */
	@Override
	protected boolean isSelfInGroup(String groupId) {
		return true;
	}
	
	/**
     * 处理单聊消息
     * 
     * @param chat
     * @param message
     * @param event
     */
	@Override
    protected void onProcessSingleChatEvent(Chat chat, Message message, MessageEvent event) {	
        // Each comparison is written as literal.equals(value), so a missing attribute (null)
        // matches no branch and never throws; an absent kind falls through to the base class.
        String kind = event.mAttris.getAttributeValue("kind");
        if ("notice".equals(kind)) {
            // The sender id is the chat participant with removeSuffix applied, and the display
            // name comes from the message's "nick" attribute; every notice sub-branch reuses both.
            String strUserId = removeSuffix(chat.getParticipant());
            String strUserName = message.attributes.getAttributeValue("nick");
            String type = event.mAttris.getAttributeValue("type");
            // Inside "notice", only type "1" and "2" (each with subtype "1" or "2"), "10" and
            // "403" are handled. Any other type or subtype is dropped silently and is not passed
            // to the base class.
            if ("1".equals(type)) {
                String subtype = event.mAttris.getAttributeValue("subtype");
                if ("1".equals(subtype)) {
                    try {
                        // JSONObject.getString throws JSONException when a key is absent, so a
                        // payload missing any of the four keys is dropped with only a stack trace.
                        JSONObject jsonObject = new JSONObject(event.getContent());
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String avatar_thumb = jsonObject.getString("avatar_thumb");
                        String reason = jsonObject.getString("reason");
                        // An empty reason is replaced by a default text formatted with the
                        // sender's nick. For example, an empty "reason" from nick "Li" becomes the
                        // group_apply_default_other string with "Li" inserted.
                        if (TextUtils.isEmpty(reason)) {
                            reason = getString(R.string.group_apply_default_other,strUserName);
                        }
                        GroupHttpInfo groupHttpInfo = new GroupHttpInfo();
                        groupHttpInfo.setGroup_id(id);
                        groupHttpInfo.setName(name);
                        groupHttpInfo.setAvatar_thumb(avatar_thumb);
                        groupHttpInfo.setReason(reason);
                        groupHttpInfo.setFromGroup(false);
                        groupHttpInfo.setStatus("1");
                        // Type 12 marks a group-notification record. fromType 2 matches every
                        // other record this method creates for a group context.
                        XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 12);
                        xm.setFromType(2);
                        // All group notifications share the pseudo group id "GroupNotify". The
                        // real group id is kept in the ext string and in GroupHttpInfo, which is
                        // what the TXUtils lookups match on.
                        xm.setGroupId("GroupNotify");
                        xm.setUserId(strUserId);
                        xm.setUserName(strUserName);
                        xm.setContent(getString(R.string.message_record_group_tip, strUserName, groupHttpInfo.getName()));
                        xm.setSendTime(parseMessageSendTime(message));
                        xm.setExtString(groupHttpInfo.getGroup_id());
                        xm.setExtObj(groupHttpInfo);
                        
                        // Earlier records are looked up by pseudo group, real group id and sender,
                        // with any status. If one with an ext object exists, it is deleted and
                        // LOCAL_GroupRecordChanged is pushed before the new record is delivered,
                        // so one applicant keeps one entry per group.
                        XMessage oldGroupMessage = TXUtils.getOldUserXMessageWithoutStatus(xm.getGroupId(), groupHttpInfo.getGroup_id(), xm.getUserId());
                        if (oldGroupMessage != null && oldGroupMessage.getExtObj()!= null) {
                            mEventManager.runEvent(EventCode.DB_DeleteMessage, xm.getGroupId(), oldGroupMessage.getId());
                            mEventManager.pushEvent(TXEventCode.LOCAL_GroupRecordChanged, oldGroupMessage,true);
                        }

                        onReceiveMessage(xm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("2".equals(subtype)) {//同意您入群
                    try {
                        JSONObject jsonObject = new JSONObject(event.getContent());
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String avatar_thumb = jsonObject.getString("avatar_thumb");
                        GroupHttpInfo groupHttpInfo = new GroupHttpInfo();
                        groupHttpInfo.setGroup_id(id);
                        groupHttpInfo.setName(name);
                        groupHttpInfo.setAvatar_thumb(avatar_thumb);
                        // The reason and the content use the same agree text here. The reason may
                        // be overwritten below with the earlier record's reason.
                        groupHttpInfo.setReason(getString(R.string.message_record_group_tip_agree, groupHttpInfo.getName()));
                        groupHttpInfo.setFromGroup(true);
                        groupHttpInfo.setStatus("4");
                        XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 12);
                        xm.setFromType(2);
                        xm.setGroupId("GroupNotify");
                        xm.setUserId(strUserId);
                        xm.setUserName(strUserName);
                        xm.setContent(getString(R.string.message_record_group_tip_agree, groupHttpInfo.getName()));
                        xm.setSendTime(parseMessageSendTime(message));
                        xm.setExtObj(groupHttpInfo);
                        xm.setExtString(groupHttpInfo.getGroup_id());
                        onReceiveMessage(xm);
                        
                        // When an earlier status "3" record exists, its reason is copied into the
                        // new info, and updateDB persists the already-delivered message with that
                        // reason. The old record is then deleted and LOCAL_GroupRecordChanged is
                        // pushed with it.
                        XMessage oldGroupMessage = TXUtils.getOldGroupXMessage(xm.getGroupId(), groupHttpInfo.getGroup_id(), "3");
                        if (oldGroupMessage != null && oldGroupMessage.getExtObj() != null) {
                            GroupHttpInfo oldGroupHttpInfo = (GroupHttpInfo)oldGroupMessage.getExtObj();
                            groupHttpInfo.setReason(oldGroupHttpInfo.getReason());

                            xm.setExtObj(groupHttpInfo);
                            xm.updateDB();
                            mEventManager.runEvent(EventCode.DB_DeleteMessage, xm.getGroupId(), oldGroupMessage.getId());
                            mEventManager.pushEvent(TXEventCode.LOCAL_GroupRecordChanged, oldGroupMessage,true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("2".equals(type)) {
                String subtype = event.mAttris.getAttributeValue("subtype");
                if ("1".equals(subtype)) {//邀请你入群
                    try {
                        JSONObject jsonObject = new JSONObject(event.getContent());
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String avatar_thumb = jsonObject.getString("avatar_thumb");
                        GroupHttpInfo groupHttpInfo = new GroupHttpInfo();
                        groupHttpInfo.setGroup_id(id);
                        groupHttpInfo.setName(name);
                        groupHttpInfo.setAvatar_thumb(avatar_thumb);
                        // The invite record carries status "5" and fromGroup true. Its content
                        // names the inviter by nick.
                        groupHttpInfo.setReason(getString(R.string.group_status_invite));
                        groupHttpInfo.setFromGroup(true);
                            groupHttpInfo.setStatus("5");                            
                            XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 12);
                            xm.setFromType(2);
                            xm.setGroupId("GroupNotify");
                            xm.setUserId(strUserId);
                            xm.setUserName(strUserName);
                            xm.setContent(getString(R.string.message_record_group_tip_invite, strUserName));
                            xm.setSendTime(parseMessageSendTime(message));
                            xm.setExtObj(groupHttpInfo);
                            xm.setExtString(groupHttpInfo.getGroup_id());
                            
                            // The earlier record is matched by group id alone, with any status and
                            // any sender, so a new invitation replaces whatever record that group
                            // had under "GroupNotify".
                            XMessage oldGroupMessage = TXUtils.getOldGroupXMessageWithoutStatus(xm.getGroupId(), groupHttpInfo.getGroup_id());
                            if (oldGroupMessage != null && oldGroupMessage.getExtObj()!=null) {
                                mEventManager.runEvent(EventCode.DB_DeleteMessage, xm.getGroupId(), oldGroupMessage.getId());
                                mEventManager.pushEvent(TXEventCode.LOCAL_GroupRecordChanged, oldGroupMessage,true);
                            }
                            
                            onReceiveMessage(xm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("2".equals(subtype)) {//同意入群后调用
                    try {
                        JSONObject jsonObject = new JSONObject(event.getContent());
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String avatar_thumb = jsonObject.getString("avatar_thumb");
                        GroupHttpInfo groupHttpInfo = new GroupHttpInfo();
                        groupHttpInfo.setGroup_id(id);
                        groupHttpInfo.setName(name);
                        groupHttpInfo.setAvatar_thumb(avatar_thumb);
                        groupHttpInfo.setReason(getString(R.string.group_status_invite));
                        groupHttpInfo.setFromGroup(false);
                        groupHttpInfo.setStatus("8");//已同意您的邀请
                        
                        XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 12);
                        xm.setFromType(2);
                        xm.setGroupId("GroupNotify");
                        xm.setUserId(strUserId);
                        xm.setUserName(strUserName);
                        xm.setContent(getString(R.string.message_record_group_tip_invite_agree, strUserName));
                        xm.setSendTime(parseMessageSendTime(message));
                        xm.setExtObj(groupHttpInfo);
                        xm.setExtString(groupHttpInfo.getGroup_id());
                        onReceiveMessage(xm);
                        
                        // Unlike the other branches, this one does not require the old record to
                        // have an ext object. LOCAL_GroupRecordChanged is pushed with false
                        // instead of true.
                        XMessage oldUserXMessage = TXUtils.getOldUserXMessage(xm.getGroupId(), groupHttpInfo.getGroup_id(), xm.getUserId(), "7");
                        if (oldUserXMessage != null) {
                            mEventManager.runEvent(EventCode.DB_DeleteMessage, xm.getGroupId(), oldUserXMessage.getId());
                            mEventManager.pushEvent(TXEventCode.LOCAL_GroupRecordChanged, oldUserXMessage,false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("10".equals(type)) {
                XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 10);
                xm.setFromType(1);
                xm.setUserId(strUserId);
                xm.setUserName(strUserName);
                xm.setContent(getString(R.string.message_call_relation_followed));
                xm.setSendTime(parseMessageSendTime(message));
                xm.setReaded(true);
                onReceiveMessage(xm);
                mEventManager.pushEvent(TXEventCode.LOCAL_FollowEachOther);
            } else if ("403".equals(type)) {
                ToastManager.getInstance(this).show(R.string.toast_forbid);
                XApplication.logout();
                // The activity start is posted to the main thread handler, so it runs there later,
                // not inside this call.
                XApplication.getMainThreadHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Intent i = new Intent(XApplication.getApplication(),LoginPreActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context, not from an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        XApplication.getApplication().startActivity(i);
                    }
                });
                // This event runs right after the launch is posted, so it can fire before
                // LoginPreActivity has actually started.
                AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched);
            }
            
        } else if ("startforbid".equals(kind)) {//开启禁言
            XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 10);
            xm.setContent(getString(R.string.group_manage_gag_open));
            xm.setFromType(2);
            xm.setGroupId(removeSuffix(chat.getParticipant()));
            xm.setGroupName(message.attributes.getAttributeValue("nick"));
            xm.setSendTime(parseMessageSendTime(message));
            onReceiveMessage(xm);
            
            // KEY_GAG is one global preference with no group id, so the latest mute or unmute
            // event from any group decides its value.
            TXSharedPreferenceDefine.setBooleanValue(TXSharedPreferenceDefine.KEY_GAG, true);
        } else if ("endforbid".equals(kind)) {//解除禁言
            XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 10);
            xm.setContent(getString(R.string.group_manage_gag_close));
            xm.setFromType(2);
            xm.setGroupId(removeSuffix(chat.getParticipant()));
            xm.setGroupName(message.attributes.getAttributeValue("nick"));
            xm.setSendTime(parseMessageSendTime(message));
            onReceiveMessage(xm);
            
            TXSharedPreferenceDefine.setBooleanValue(TXSharedPreferenceDefine.KEY_GAG, false);
        } else if ("kickout".equals(kind)) {//踢出
            String strName = event.mAttris.getAttributeValue("name");
            XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 10);
            xm.setContent(getString(R.string.group_prompt_you_been_removed, strName));
            xm.setFromType(2);
            xm.setGroupId(removeSuffix(chat.getParticipant()));
            xm.setGroupName(message.attributes.getAttributeValue("nick"));
            xm.setSendTime(parseMessageSendTime(message));
            onReceiveMessage(xm);
            mEventManager.pushEvent(TXEventCode.LOCAL_KickOuted);
        } else if ("handto".equals(kind)) {//群主交接
            String strName = event.mAttris.getAttributeValue("name");
            String targetName = event.mAttris.getAttributeValue("target_name");
            XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 10);
            xm.setContent(getString(R.string.group_host_change, strName, targetName));
            xm.setFromType(2);
            xm.setGroupId(removeSuffix(chat.getParticipant()));
            xm.setGroupName(message.attributes.getAttributeValue("nick"));
            xm.setSendTime(parseMessageSendTime(message));
            onReceiveMessage(xm);
            mEventManager.pushEvent(TXEventCode.LOCAL_GroupHostChanged);
        } else if ("delete".equals(kind)) {
            XMessage xm = onCreateXMessage(XMessage.buildMessageId(), 10);
            xm.setContent(getString(R.string.group_delete));
            xm.setFromType(2);
            xm.setGroupId(removeSuffix(chat.getParticipant()));
            xm.setGroupName(message.attributes.getAttributeValue("nick"));
            xm.setSendTime(parseMessageSendTime(message));
            onReceiveMessage(xm);
            mEventManager.pushEvent(TXEventCode.LOCAL_GroupDeleted);
        } else {
            // Kinds not handled above, including a missing kind, get the base class's single-chat
            // event handling.
            super.onProcessSingleChatEvent(chat, message, event);
        }
    }
}

/*
 * Fills a RecentChat entry from an incoming XMessage by choosing its name, preview content and
 * activity type. The message's other-side id picks the path: the friend-verify id and
 * "GroupNotify" get fixed names from string resources, ids that RecentChatManager maps to a
 * constant activity type keep that type, and every other id is treated as an ordinary one-to-one
 * or group chat.
 */
package com.garbenor.tongxiang.im.recentchat;

import android.text.TextUtils;

import com.zenravio.cichu.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLocalID;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;

public class TXMessageRecentChatProvider extends XMessageRecentChatProvider{

	@Override
	public void handleRecentChat(RecentChat recentChat, Object obj) {
		// The cast assumes obj is an XMessage, so any other object throws ClassCastException here.
		XMessage msg = (XMessage)obj;
		String strId = msg.getOtherSideId();
		if(IMLocalID.ID_FriendVerify.equals(strId)){
			recentChat.setName(IMKernel.getInstance().getContext().getString(R.string.friend_verify_notice));
			recentChat.setActivityType(4);
			// The content string is formatted with the applicant's user name.
			recentChat.setContent(IMKernel.getInstance().getContext().getString(R.string.apply_add_you_friend, msg
					.getUserName()));
		}else if("GroupNotify".equals(strId)){
			recentChat.setName(IMKernel.getInstance().getContext().getString(R.string.message_record_group));
			recentChat.setActivityType(9);
			recentChat.setContent(msg.getContent());
			// The extra object is only written when the message carries one, so an extra already
			// on recentChat stays when it is null.
			if(msg.getExtObj() != null){
				recentChat.setExtraObj(msg.getExtObj());
			}
		}else{
			int nConstantActivityType = RecentChatManager.getInstance().getConstantIdActivityType(strId);
			// A result of 0 means the id has no constant activity type and falls through to the
			// ordinary chat path.
			if(nConstantActivityType != 0){
				recentChat.setName(msg.isFromGroup()?msg.getGroupName():msg.getUserName());
				recentChat.setActivityType(nConstantActivityType);
				recentChat.setContent(getContent(msg));
			}else{
				// Group chats use the group name; one-to-one chats use the sender name, falling
				// back to the VCard cache name looked up by user id when it is empty.
				String strName;
				if(msg.isFromGroup()){
					strName = msg.getGroupName();
				}else{
					strName = msg.getUserName();
					if(TextUtils.isEmpty(strName)){
						strName = VCardProvider.getInstance().getCacheName(msg.getUserId());
					}
				}
				// An empty name leaves whatever name recentChat already had.
				if(!TextUtils.isEmpty(strName)){
					recentChat.setName(strName);
				}
				
				// Group previews are prefixed with the speaker, giving "<sender>: <content>"; own
				// messages or a missing sender name use the local user's name instead, and no
				// prefix at all if there is no local user.
				if(msg.isFromGroup()){
					String strUserName = msg.getUserName();
					if(!TextUtils.isEmpty(strUserName) && !msg.isFromSelf()){
						recentChat.setContent(strUserName + ": " + getContent(msg));
					}else{
						User user = TXUtils.getLocalUser();
						if(user != null){
							recentChat.setContent(user.getName()+": " + getContent(msg));
						}else{
							recentChat.setContent(getContent(msg));
						}
					}
				}else{
					recentChat.setContent(getContent(msg));
				}
				// From-types 1, 2 and 3 map to the same activity type and 4 maps to 5; any other
				// value leaves the activity type unchanged.
				if(msg.getFromType() == 1){
					recentChat.setActivityType(1);
				}else{
					if(msg.getFromType() == 2){
						recentChat.setActivityType(2);
					}else if(msg.getFromType() == 3){
						recentChat.setActivityType(3);
					}else if(msg.getFromType() == 4){
						recentChat.setActivityType(5);
					}
				}
			}
		}
	}

	
}

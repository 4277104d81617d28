/*
 * Writes a group's name into a TextView. When the update comes from a vCard change, it also passes
 * the group id and the new name to RecentChatManager.checkAndModifyName.
 */
package com.garbenor.tongxiang.groupavatar;

import android.widget.TextView;

import com.garbenor.im.VCardProvider;
import com.garbenor.im.recentchat.RecentChatManager;

public class GroupNameLoader extends VCardProvider.NameLoader<GroupAvatar>{

	@Override
	public void onUpdateView(TextView holder, String item, GroupAvatar result) {
		holder.setText(result.mName);
		if(isFromVCardChange()){
			RecentChatManager.getInstance().checkAndModifyName(item, result.mName);
		}
	}

}

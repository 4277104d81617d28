/*
 * Holds a group's id, display name and picture, and lets VCardProvider read or replace the name
 * through NameProtocol; the loaders read the public name and picture fields directly.
 */
package com.garbenor.tongxiang.groupavatar;

import com.garbenor.core.IDObject;
import com.garbenor.im.VCardProvider;

public class GroupAvatar extends IDObject implements VCardProvider.NameProtocol{
	private static final long serialVersionUID = 1L;
	
	public String mName;
	public String mPic;
	
	public GroupAvatar(String groupId,String groupName,String groupPic) {
		super(groupId);
		mName = groupName;
		mPic = groupPic;
	}
	
	@Override
	public void setName(String name) {
		mName = name;		
	}
	
	@Override
	public String getName() {
		return mName;
	}
}

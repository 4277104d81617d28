/*
 * Adapts a Group for VCardProvider storage by turning it into a GroupAvatar that keeps only its
 * id, name and thumbnail avatar, and reports GroupAvatar as the stored class.
 */
package com.garbenor.tongxiang.groupavatar;

import com.garbenor.core.IDObject;
import com.garbenor.im.VCardProvider;
import com.garbenor.tongxiang.model.Group;

public class GroupAvatarSaver implements VCardProvider.VCardSaver<Group> {

	@Override
	public IDObject convertDBObject(Group group) {
		return new GroupAvatar(group.getId(),group.getName(),group.getThumbAvatar());
	}

	@Override
	public Class<?> getDBObjectClass(Class<Group> clazz) {
		return GroupAvatar.class;
	}

}

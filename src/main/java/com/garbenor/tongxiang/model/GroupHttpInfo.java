/*
 * Serializable bean for group-related request data, with a getter and setter for each field and no
 * logic of its own. String fields start as null and fromGroup as false until set. Because it is
 * Serializable, an instance can be passed between screens in an Intent or Bundle extra.
 */
package com.garbenor.tongxiang.model;

import java.io.Serializable;

public class GroupHttpInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	private String group_id;
	private String user_id;
	/**
	 * Several user ids are held in one string, separate from the single user_id.
	 */
	private String user_ids;
	private String name;
	private String avatar_thumb;
	private String reason;
	private String status;
	/**
	 * The only boolean field; it reads false until setFromGroup is called.
	 */
	private boolean fromGroup;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_ids() {
		return user_ids;
	}

	public void setUser_ids(String user_ids) {
		this.user_ids = user_ids;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}

	public void setAvatar_thumb(String avatar_thumb) {
		this.avatar_thumb = avatar_thumb;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isFromGroup() {
		return fromGroup;
	}

	public void setFromGroup(boolean fromGroup) {
		this.fromGroup = fromGroup;
	}
}

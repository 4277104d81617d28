package com.garbenor.im;

import android.text.TextUtils;

import com.garbenor.core.NameObject;

import java.io.Serializable;

/**
 * 聊天室
 */
public class IMChatRoom extends NameObject implements Cloneable{

	private static final long serialVersionUID = 1L;
	
	public static String getRoomNumber(String strRoomId){
		int pos = strRoomId.indexOf("-");
		return pos >= 0 ? strRoomId.substring(0,pos) : strRoomId;
	}
	
	public static String getParentId(String strRoomId){
		int pos = strRoomId.indexOf("-");
		return strRoomId.substring(pos + 1);
	}
	
	private String mRoomId;
	
	private String mParentId;
	
	private Serializable mData;
	
	public IMChatRoom(String strId,String strName){
		super(strId);
		this.mName = strName;
	}
	
	/**
	 * @param strId 房间id
	 * @param strName
	 * @param parentId 父id
	 */
	public IMChatRoom(String strId,String strName,String parentId){
		super(strId);
		this.mName = strName;
		this.mParentId = parentId;
	}

	public void setParentId(String parentId) {
		this.mParentId = parentId;
	}

	public void setData(Serializable data) {
		this.mData = data;
	}

	public Serializable getData() {
		return mData;
	}

	public void setId(String id){
		this.mRoomId = id;
	}
	
	@Override
	public String getId(){
		return TextUtils.isEmpty(mRoomId) ? super.getId() : mRoomId;
	}
	
	public String getParentId(){
		return TextUtils.isEmpty(mParentId) ? getParentId(getId()) : mParentId;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

/*
 * Base class for the view of one kind of chat message: acceptHandle decides whether a message
 * belongs to it, and getView draws it. A static slot holds the factory that supplies the provider
 * list. The click listener is set only from inside the package, by IMMessageAdapter when the
 * provider is added.
 */
package com.garbenor.im.ui;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.im.XMessage;

/**
 * 聊天列表中一种消息的视图
 */
public abstract class IMMessageViewProvider {
	
	public interface OnViewClickListener{
		public void onViewClicked(XMessage msg,int viewId);
	}
	
	private static IMMessageViewProviderFactory sFactory;
	
	public static void setIMMessageViewProviderFactory(IMMessageViewProviderFactory factory){
		sFactory = factory;
	}
	
	static IMMessageViewProviderFactory getIMMessageViewProviderFactory(){
		return sFactory;
	}
	
	private OnViewClickListener mOnViewClickListener;
	
	public abstract boolean acceptHandle(XMessage msg);
	
	public abstract View getView(XMessage msg,View convertView,ViewGroup parent);
	
	public OnViewClickListener getOnViewClickListener(){
		return mOnViewClickListener;
	}
	
	/**
	 * Package-private; IMMessageAdapter calls it on add, and until then the getter returns null.
	 */
	void setOnViewClickListener(OnViewClickListener listener){
		mOnViewClickListener = listener;
	}
}

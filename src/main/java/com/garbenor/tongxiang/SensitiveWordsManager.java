/*
 * Holds the sensitive word lists sent by the server and masks chat sensitive words with stars.
 * Creating a TabContactListActivity pushes HTTP_GetSensitiveWords, and a successful result fills
 * the name and chat arrays plus a word-to-stars map. Each ChatActivity registers this object as a
 * text plugin, so its message text passes through dealChatSensitiveWords. Until a fetch succeeds,
 * text is returned unchanged.
 */
package com.garbenor.tongxiang;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.tongxiang.activity.TabContactListActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;

import java.util.HashMap;

public class SensitiveWordsManager implements ActivityCreateListener,EventManager.OnEventListener,ChatActivity.MessageTextPlugin{
	/**
	 * Eager creation runs the constructor when the class loads, so the listener exists before any
	 * activity can push the fetch event.
	 */
	private static SensitiveWordsManager instance = new SensitiveWordsManager();
	
	private String[] mNameSensitiveWords;
	private String[] mChatSensitiveWords;
	/**
	 * Keys come only from the chat list; the map is never cleared, so words from an earlier fetch
	 * stay as keys.
	 */
	private HashMap<String, String> mMapSensitiveWordToStars = new HashMap<String,String>();
	
	public static SensitiveWordsManager getInstance(){
		return instance;
	}
	
	private SensitiveWordsManager(){
		AndroidEventManager.getInstance().addEventListener(TXEventCode.HTTP_GetSensitiveWords, this);
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof ChatActivity){
			activity.registerPlugin(this);
		}else if(activity instanceof TabContactListActivity){
			AndroidEventManager.getInstance().pushEvent(TXEventCode.HTTP_GetSensitiveWords);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == TXEventCode.HTTP_GetSensitiveWords){
			if(event.isSuccess()){
				// Index 0 holds the name words and index 1 the chat words.
				mNameSensitiveWords = (String[]) event.getReturnParamAtIndex(0);
				
				mChatSensitiveWords = (String[]) event.getReturnParamAtIndex(1);
				
				// With no chat list, masking stays off because dealChatSensitiveWords checks this
				// array, not the map.
				if(mChatSensitiveWords == null){
					return;
				}
				for(String key : mChatSensitiveWords){
					String stars = TXUtils.convertStringToStars(key);
					mMapSensitiveWordToStars.put(key, stars);
				}
			}
		}
	}
	
	/**
	 * 聊天时，处理敏感词
	 */
	public String dealChatSensitiveWords(String text){
		if(TextUtils.isEmpty(text) || mChatSensitiveWords==null || mChatSensitiveWords.length==0){
			return text;
		}
		
		// Words are replaced one after another in array order, so an earlier, shorter word can
		// break up a longer word before its turn.
		for(String key : mChatSensitiveWords){
			text = text.replace(key, mMapSensitiveWordToStars.get(key));
		}
		return text;
	}

	public String[] getNameSensitiveWords(){
		return mNameSensitiveWords;
	}
	
	@Override
	public CharSequence onHandleMessageText(CharSequence text) {
		// String.valueOf turns a null text into "null", which then passes through like any other
		// text.
		return dealChatSensitiveWords(String.valueOf(text));
	}
}

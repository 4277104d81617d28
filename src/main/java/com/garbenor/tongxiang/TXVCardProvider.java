/*
 * A singleton VCardProvider that keeps the cached local user's card in step with profile edits.
 * Its constructor stores the instance and subscribes to HTTP_UpdateUserInfo events. getInstance()
 * returns whatever instance has been constructed, or null before that. When such an event
 * succeeds, the submitted fields and optional tags are merged into the cached local User, which is
 * then republished through onLoadVCardSuccess.
 */
package com.garbenor.tongxiang;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TXVCardProvider extends VCardProvider{

	private static TXVCardProvider sInstance;
	
	public static VCardProvider getInstance() {
		return getTXInstance();
	}

	private TXVCardProvider() {
		sInstance = this;
		AndroidEventManager.getInstance().addEventListener(TXEventCode.HTTP_UpdateUserInfo, this);
	}
	
	public static TXVCardProvider getTXInstance() {
		return sInstance;
	}
	
	public User loadUser(String jid, boolean bImmediate){
		// Narrows the base provider's card to User; the stored cards must be User instances or
		// this cast throws.
		return (User) loadVCard(jid, bImmediate);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event evt) {
		// The base handling runs first; the local-user merge below is extra work for this one
		// event code.
		super.onEventRunEnd(evt);
		if(evt.getEventCode() == TXEventCode.HTTP_UpdateUserInfo && evt.isSuccess()){
			User user = loadUser(IMKernel.getLocalUser(), false);
			if(user!=null){
				// apply the updated fields to the cached local user
				HashMap<String, String> mapValues = (HashMap<String, String>) evt.getParamAtIndex(0);
				// Converts the event's first parameter, expected to be a String-to-String HashMap
				// of changed fields, to JSON so JsonParseUtils.parseAll can apply each key onto
				// the User.
				JSONObject jo = new JSONObject();
				TXUtils.safePutMapToJsonObject(jo, mapValues);
				JsonParseUtils.parseAll(jo, user);
				// Tags are optional: they are found by type among the event parameters and replace
				// the user's tags only when present.
				List<Tag> tags = evt.findParam(List.class);
				if(tags!=null){
					user.setTags(tags);
				}
				onLoadVCardSuccess(IMKernel.getLocalUser(), user);
			}
		}
	}

}

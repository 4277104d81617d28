/*
 * Produces the User shown for an adapter item. The id comes from the item and the VCardProvider
 * cache is tried first. Only on a cache miss is an HTTP_GetUserInfo event run synchronously, and
 * its User return value is used.
 */
package com.garbenor.tongxiang.adapter;

import com.garbenor.common.AdapterViewValueLoader;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.im.VCardProvider;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;

public abstract class UserAdapterViewValueLoader<Holder, Item> extends AdapterViewValueLoader<Holder, Item, User>{

	@Override
	protected User doInBackground(Item item) {
		String id = getUserId(item);
		User u = (User) VCardProvider.getInstance().getCache(id);
		if(u == null){
			Event event = AndroidEventManager.getInstance().runEvent(TXEventCode.HTTP_GetUserInfo, id);
			u = event.findReturnParam(User.class);
		}
		return u;
	}
	
	/**
	 * An IDObject item gives its own id. Any other item, such as a plain String id, is used
	 * through toString().
	 */
	public String getUserId(Item item){
		final String id;
		if(item instanceof IDObject){
			id = ((IDObject)item).getId();
		}else{
			id = item.toString();
		}
		return id;
	}

}

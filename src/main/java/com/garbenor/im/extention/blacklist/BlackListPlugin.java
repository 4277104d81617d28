/*
 * Keeps a per-user black list of user ids in SharedPreferences and drops incoming single-chat
 * messages from those users. One runner handles both IM_AddBlackList and IM_DeleteBlackList and
 * commits the new set. It then runs IM_BlackListChanged with the user id, which list screens use
 * to reload.
 */
package com.garbenor.im.extention.blacklist;

import android.content.SharedPreferences;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.im.ServicePlugin;
import com.garbenor.im.XIMSystem;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 黑名单：由客户端按用户保存，丢弃黑名单中用户发来的单聊消息
 */
public class BlackListPlugin implements ServicePlugin<XIMSystem>,IMSystem.OnReceiveMessageInterceptPlugin{
	
	public static final int IM_AddBlackList = EventCode.generateEventCode();
	public static final int IM_DeleteBlackList = EventCode.generateEventCode();
	public static final int IM_BlackListChanged = EventCode.generateEventCode();
	
	public static interface BlackListInterface{
		public boolean isInBlackList(String userId);
		
		public List<String> getBlackList();
	}
	
	/**
	 * Each call reads the stored set afresh, so results follow the latest committed change.
	 */
	private static final BlackListInterface sInterface = new BlackListInterface() {
		@Override
		public boolean isInBlackList(String userId) {
			return getIds().contains(userId);
		}

		@Override
		public List<String> getBlackList() {
			return new ArrayList<String>(getIds());
		}
	};
	
	public static BlackListInterface getInterface(){
		return sInterface;
	}
	
	private static SharedPreferences getPrefs(){
		// The file name includes the local user, so each account keeps its own list.
		return IMKernel.getInstance().getContext().getSharedPreferences("blacklist_" + IMKernel.getLocalUser(), 0);
	}
	
	private static Set<String> getIds(){
		// Copies the stored set because a set returned by getStringSet must not be modified in
		// place; a missing key gives an empty set.
		return new HashSet<String>(getPrefs().getStringSet("ids", new HashSet<String>()));
	}

	@Override
	public void onAttachService(XIMSystem service) {
		EventManager.OnEventRunner runner = new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				String userId = (String)event.getParamAtIndex(0);
				Set<String> ids = getIds();
				// Any code other than IM_AddBlackList removes. Adding an existing id or removing
				// an absent one leaves the set unchanged but still commits and fires the change
				// event.
				if(event.getEventCode() == IM_AddBlackList){
					ids.add(userId);
				}else{
					ids.remove(userId);
				}
				getPrefs().edit().putStringSet("ids", ids).commit();
				event.setSuccess(true);
				AndroidEventManager.getInstance().runEvent(IM_BlackListChanged, userId);
			}
		};
		service.managerRegisterRunner(IM_AddBlackList, runner);
		service.managerRegisterRunner(IM_DeleteBlackList, runner);
	}

	@Override
	public void onServiceDestory() {
	}

	@Override
	public boolean onInterceptReceiveMessage(XMessage m) {
		// Returns true to drop the message, only for a single-chat message from someone else whose
		// sender is listed. Group messages and the user's own messages always pass.
		return !m.isFromGroup() && !m.isFromSelf() && sInterface.isInBlackList(m.getUserId());
	}
}

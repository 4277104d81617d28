package com.garbenor.tongxiang.activity;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.extention.blacklist.BlackListPlugin;

import java.util.Collection;

public class AddBlackPlugin extends ActivityPlugin<XBaseActivity>{
	
	public static void toggleBlack(BaseActivity activity,String userId){
		Collection<AddBlackPlugin> ps = activity.getPlugins(AddBlackPlugin.class);
		for(AddBlackPlugin p:ps){
			p.toggleBlack(userId);
		}
	}
	
	public void toggleBlack(String userId){
		if(BlackListPlugin.getInterface().isInBlackList(userId)){
			mActivity.pushEvent(BlackListPlugin.IM_DeleteBlackList,userId);
		}else{
			mActivity.pushEvent(BlackListPlugin.IM_AddBlackList,userId);
		}
	}
}

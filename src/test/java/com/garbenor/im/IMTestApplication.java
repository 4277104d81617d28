package com.garbenor.im;

import com.garbenor.core.XApplication;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.message.photo.PhotoMessagePluginConfig;
import com.garbenor.im.message.voice.VoiceMessagePluginConfig;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.im.ui.StatusBarManager;
import com.garbenor.tongxiang.im.recentchat.TXRecentChatManager;
import com.garbenor.tongxiang.push.XPushManager;
import com.zenravio.cichu.R;

// TXApplication's IM registrations (until TXApplication and TXIMSystem compile), with TestIMSystem as the IM system
public class IMTestApplication extends XApplication{

	public static class TestIMSystem extends XIMSystem{
		@Override
		public void onCreate() {
			super.onCreate();
			GROUP_FLAG = "qz";
			DISCUSSION_FLAG = "discuss";
			registerPlugin(new BlackListPlugin());
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		IMKernel kernel = IMKernel.getInstance();
		kernel.setUsePush(true, XPushManager.getInstance());
		kernel.registerIMSystem(TestIMSystem.class);
		kernel.registerModule(StatusBarManager.class.getName(), StatusBarManager.class, false);
		kernel.registerModule(VCardProvider.class.getName(), VCardProvider.class, false);
		kernel.registerModule(RecentChatManager.class.getName(), TXRecentChatManager.class, true);
		kernel.initial(this);
		StatusBarManager.getInstance().setIconResId(R.drawable.ic_launcher);
		addManager(new MessagePlugin(new VoiceMessagePluginConfig()));
		addManager(new MessagePlugin(new PhotoMessagePluginConfig()));
		MessageUploadProcessor.getMessageUploadProcessor(2).setUploadType("3");
		RecentChatManager.getInstance().setDeleteMessageWhenAddBlack(false)
			.registerRecentChatProvider(XMessage.class, new XMessageRecentChatProvider());
	}
	
	@Override
	public IMLoginInfo createIMLoginInfo(String username, String password) {
		return new IMLoginInfo(username, password, "im.cn", "im.server.example", 37202);
	}
}

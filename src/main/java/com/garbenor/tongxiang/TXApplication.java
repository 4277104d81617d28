/*
 * Sets up the whole app when the Android application starts. onCreate registers an HTTP runner for
 * every event code, then configures the vCard provider and the IM kernel modules before calling
 * kernel.initial. After that it adds the app's managers and message plugins and fills the shared
 * IMGlobalSetting, ActivityType and LocalAvatar tables. It finishes with notifyUserInitial. The
 * remaining overrides supply IM login details built from the server constants and forward activity
 * resume and pause to MobclickAgent analytics.
 */
package com.garbenor.tongxiang;

import com.zenravio.cichu.R;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.common.SoundPlayManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XScreenFactory;
import com.garbenor.core.http.HttpDownloadRunner;
import com.garbenor.core.update.UpdateManager;
import com.garbenor.extention.webrtc.CallMessagePluginConfig;
import com.garbenor.extention.webrtc.RandomCallRecentChatHandler;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.photo.PhotoMessagePluginConfig;
import com.garbenor.im.message.voice.VoiceMessagePluginConfig;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.EditViewQQExpressionProvider;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.im.ui.StatusBarManager;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.tongxiang.activity.MainActivity;
import com.garbenor.tongxiang.activity.RandomCallRecordActivity;
import com.garbenor.tongxiang.activity.RecordGroupActivity;
import com.garbenor.tongxiang.activity.TXGroupChatActivity;
import com.garbenor.tongxiang.activity.TXSingleChatActivity;
import com.garbenor.tongxiang.activity.UserInfoActivity;
import com.garbenor.tongxiang.activity.account.LoginPreActivity;
import com.garbenor.tongxiang.activity.call.CallActivity;
import com.garbenor.tongxiang.activity.common.WebViewActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.groupavatar.GroupAvatarSaver;
import com.garbenor.tongxiang.im.TXIMSystem;
import com.garbenor.tongxiang.im.recentchat.TXMessageRecentChatProvider;
import com.garbenor.tongxiang.im.recentchat.TXRecentChatManager;
import com.garbenor.tongxiang.im.ui.TXIMMessageViewProviderFactory;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.push.XPushManager;
import com.garbenor.tongxiang.runner.account.ChangePwdRunner;
import com.garbenor.tongxiang.runner.account.FindPwdRunner;
import com.garbenor.tongxiang.runner.account.GetVerifyCodeRunner;
import com.garbenor.tongxiang.runner.account.LoginRunner;
import com.garbenor.tongxiang.runner.account.RegRunner;
import com.garbenor.tongxiang.runner.account.ThirdLoginRunner;
import com.garbenor.tongxiang.runner.account.VerifyRunner;
import com.garbenor.tongxiang.runner.call.GetCallNumberRunner;
import com.garbenor.tongxiang.runner.call.GetCallStatusRunner;
import com.garbenor.tongxiang.runner.call.MakeCallRecordRunner;
import com.garbenor.tongxiang.runner.call.MakeRandomCallRunner;
import com.garbenor.tongxiang.runner.call.UploadRandomCallRecordRunner;
import com.garbenor.tongxiang.runner.common.CheckVersionRunner;
import com.garbenor.tongxiang.runner.common.GetSensitiveWordsRunner;
import com.garbenor.tongxiang.runner.common.ReportUserRunner;
import com.garbenor.tongxiang.runner.common.ResponseRunner;
import com.garbenor.tongxiang.runner.common.UploadFileRunner;
import com.garbenor.tongxiang.runner.group.GetGroupInfoRunner;
import com.garbenor.tongxiang.runner.group.GetGroupMembersRunner;
import com.garbenor.tongxiang.runner.group.GetGroupTagsRunner;
import com.garbenor.tongxiang.runner.group.GroupAgreeApplyRunner;
import com.garbenor.tongxiang.runner.group.GroupAgreeInviteRunner;
import com.garbenor.tongxiang.runner.group.GroupApplyRunner;
import com.garbenor.tongxiang.runner.group.GroupChangeInfoRunner;
import com.garbenor.tongxiang.runner.group.GroupCreateRunner;
import com.garbenor.tongxiang.runner.group.GroupDissolveRunner;
import com.garbenor.tongxiang.runner.group.GroupGagRunner;
import com.garbenor.tongxiang.runner.group.GroupInviteRunner;
import com.garbenor.tongxiang.runner.group.GroupKickOutRunner;
import com.garbenor.tongxiang.runner.group.GroupMoveRunner;
import com.garbenor.tongxiang.runner.group.GroupQuitRunner;
import com.garbenor.tongxiang.runner.user.FollowUserCancelRunner;
import com.garbenor.tongxiang.runner.user.FollowUserRunner;
import com.garbenor.tongxiang.runner.user.GetFollowRelationRunner;
import com.garbenor.tongxiang.runner.user.GetNumberRunner;
import com.garbenor.tongxiang.runner.user.GetUserInfoRunner;
import com.garbenor.tongxiang.runner.user.GetUserTagsRunner;
import com.garbenor.tongxiang.runner.user.PostLocationRunner;
import com.garbenor.tongxiang.runner.user.UpdateUserInfoRunner;

public class TXApplication extends XApplication{

	/**
	 * The IM server name, host and port are passed together into every IMLoginInfo built by
	 * createIMLoginInfo.
	 */
	public static final String IM_SERVER = "im.cn";
	public static final int IM_PORT = 37202;
	public static final String IM_IP = "im.server.example";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The HTTP key is set before any runner is registered or any event is pushed in this
		// method.
		setHttpKey("YOUR_HTTP_KEY");
		
		// Runners are registered before the managers below, some of which push HTTP events as soon
		// as activities are created.
		initEventRunner();
		initEventListener();

		// Screen behaviour comes from TXScreen through the factory rather than from a direct
		// reference.
		XScreenFactory.registerImplementation(TXScreen.class);
		
		ToastManager.getInstance(this).setToastCreator(new TXToastCreator());
		
		// User vCards are loaded by pushing HTTP_GetUserInfo and reading the result as User.
		VCardProvider.setLoadVCardInfo(TXEventCode.HTTP_GetUserInfo, User.class);
		// Group info under key 2 updates itself through HTTP_GetGroupInfo into Group, and
		// GroupAvatarSaver stores the result.
		VCardProvider.addAutoUpdateInfo(2, new VCardProvider
				.AutoUpdateInfo(TXEventCode.HTTP_GetGroupInfo, Group.class)
				.setSaver(new GroupAvatarSaver())
				);
		
		IMKernel kernel = IMKernel.getInstance();
		// Push goes through XPushManager, the same singleton added as a manager further down.
		kernel.setUsePush(true, XPushManager.getInstance());
		// The IM system and every module must be registered before kernel.initial, which receives
		// this application.
		kernel.registerIMSystem(TXIMSystem.class);
		kernel.registerModule(StatusBarManager.class.getName(), StatusBarManager.class, false);
		// The base VCardProvider name is registered with the TXVCardProvider class, so the app's
		// subclass serves that role. The boolean is true only for RecentChatManager.
		kernel.registerModule(VCardProvider.class.getName(),TXVCardProvider.class, false);
		kernel.registerModule(RecentChatManager.class.getName(), TXRecentChatManager.class, true);
		kernel.initial(TXApplication.this);
		
		// The status bar is configured only after kernel.initial has run: notifications jump to
		// MainActivity and use the launcher icon.
		StatusBarManager.getInstance().setJumpActivityClass(MainActivity.class);
		StatusBarManager.getInstance().setIconResId(R.drawable.ic_launcher);
		
		addManager(UpdateManager.getInstance());
		// Calling getInstance here loads SensitiveWordsManager at startup, which registers its
		// HTTP_GetSensitiveWords listener.
		addManager(SensitiveWordsManager.getInstance());
		addManager(XPushManager.getInstance());
		// Voice and photo messages each get their own MessagePlugin wrapper around their config.
		addManager(new MessagePlugin(new VoiceMessagePluginConfig()));
		addManager(new MessagePlugin(new PhotoMessagePluginConfig()));
		// Processor keys 2 and 3 match the type ids of the photo and camera send plugins below.
		// Their upload type strings are crossed: 2 gets "3" and 3 gets "2".
		MessageUploadProcessor.getMessageUploadProcessor(2)
		.setUploadType("3");
		MessageUploadProcessor.getMessageUploadProcessor(3)
		.setUploadType("2");
		
		// One CallMessagePluginConfig, built with 128, serves both as the plugin config and as the
		// handler for the send button labelled from chat_btn_plugin_call.
		CallMessagePluginConfig callConfig = new CallMessagePluginConfig(128);
		addManager(new MessagePlugin(callConfig.setCallActivityClass(CallActivity.class)
				.addSendPluginHandler(getString(R.string.chat_btn_plugin_call), callConfig)));
		
		// 随机电话
		addManager(new RandomCallRecentChatHandler(10)
				.setUploadEventCode(TXEventCode.HTTP_UploadRandomCallRecord)
				.setLoadCallStatusEventCode(TXEventCode.HTTP_GetCallStatus)
				.setDeleteEventCode(TXEventCode.HTTP_DeleteRandomCallRecord));
	
		LocalAvatar.registerAvatarResId(10, R.drawable.avatar_call);
		
		
		// Message views are created by the app's own factory instead of the library's.
		IMMessageViewProvider.setIMMessageViewProviderFactory(new TXIMMessageViewProviderFactory());
		// These static IMGlobalSetting fields are shared by the whole IM UI, so they are set once
		// here before any chat screen opens.
		IMGlobalSetting.msgReSendDialog = true;
		IMGlobalSetting.viewPictureActivityShowTitle = true;
		IMGlobalSetting.sendPhotoUseMultiChoose = true;
		
		IMGlobalSetting.msgViewInfoShowType = 0;
		// Registers the class rather than an instance; the edit view creates the expression
		// provider when needed.
		IMGlobalSetting.editViewExpProviders.add(EditViewQQExpressionProvider.class);
		
		// Arguments are the button label, the icon, and the type id 2 or 3 that matches the upload
		// processors above.
		TypeSendPlugin photoSendPlugin = new TypeSendPlugin(getString(R.string.chat_btn_plugin_photo), R.drawable.tab_chat_pic, 2);
		TypeSendPlugin cameraSendPlugin = new TypeSendPlugin(getString(R.string.chat_btn_plugin_camera), R.drawable.tab_chat_camera, 3);
		IMGlobalSetting.publicSendPlugins.add(photoSendPlugin);
		IMGlobalSetting.publicSendPlugins.add(cameraSendPlugin);
		// URLs tapped in text messages open in WebViewActivity.
		IMGlobalSetting.textMsgUrlJumpActivity = WebViewActivity.class;
		
		// ExpressionCoding is added to the codecs used when text messages are rendered with
		// images.
		IMGlobalSetting.textMsgImageCodeces.add(new ExpressionCoding());
		
		// ActivityType ids map to class name strings. Several ids share one screen: 21 and 23 both
		// open LoginPreActivity, and 6 and 7 both open UserInfoActivity.
		ActivityType.registerActivityClassName(21, LoginPreActivity.class.getName());
		ActivityType.registerActivityClassName(23, LoginPreActivity.class.getName());
		ActivityType.registerActivityClassName(1, TXSingleChatActivity.class.getName());
		ActivityType.registerActivityClassName(2, TXGroupChatActivity.class.getName());
		ActivityType.registerActivityClassName(6, UserInfoActivity.class.getName());
		ActivityType.registerActivityClassName(7, UserInfoActivity.class.getName());
		ActivityType.registerActivityClassName(9, RecordGroupActivity.class.getName());
		ActivityType.registerActivityClassName(10,RandomCallRecordActivity.class.getName());
		
		// Id 9 uses the group avatar, the same id registered for RecordGroupActivity.
		LocalAvatar.registerAvatarResId(9, R.drawable.avatar_group);
		// The setter returns the manager, so the chained call registers
		// TXMessageRecentChatProvider for XMessage entries on the same instance.
		RecentChatManager.getInstance().setDeleteMessageWhenAddBlack(
				false).registerRecentChatProvider(
						XMessage.class, new TXMessageRecentChatProvider()
				);
		
		SoundPlayManager.setSoundResId(R.raw.sound);
		// Called last, so anything it triggers sees the fully configured kernel, managers and
		// settings.
		notifyUserInitial();
	}
	
	/**
	 * Maps each event code to one runner instance, grouped as account, user, group, call and
	 * common requests.
	 */
	private void initEventRunner() {
		AndroidEventManager eventManager = AndroidEventManager.getInstance();
		// Download uses the core EventCode constant rather than a TXEventCode one.
		eventManager.registerEventRunner(EventCode.HTTP_Download, new HttpDownloadRunner());// 下载图片
	
		eventManager.registerEventRunner(TXEventCode.HTTP_GetVerifyCode, new GetVerifyCodeRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Verify, new VerifyRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Register, new RegRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Login, new LoginRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_ThirdLogin, new ThirdLoginRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_FindPwd, new FindPwdRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_ChangePwd, new ChangePwdRunner());
		
		eventManager.registerEventRunner(TXEventCode.HTTP_FollowUser, new FollowUserRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_FollowUserCancel, new FollowUserCancelRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetFollowRelation, new GetFollowRelationRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_UpdateUserInfo, new UpdateUserInfoRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetUserInfo, new GetUserInfoRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_PostLocation, new PostLocationRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetNumber, new GetNumberRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetUserTags, new GetUserTagsRunner());
		
		
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_Create, new GroupCreateRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_Apply, new GroupApplyRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_AgreeApply, new GroupAgreeApplyRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_Invite, new GroupInviteRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_AgreeInvite, new GroupAgreeInviteRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_Quit, new GroupQuitRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_KickOut, new GroupKickOutRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_Gag, new GroupGagRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_Move, new GroupMoveRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_Dissolve, new GroupDissolveRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_Group_ChangeInfo, new GroupChangeInfoRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetGroupTags, new GetGroupTagsRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetGroupInfo, new GetGroupInfoRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetGroupMembers, new GetGroupMembersRunner());
		
		
		eventManager.registerEventRunner(TXEventCode.HTTP_MakeRandomCall, new MakeRandomCallRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_MakeCallRecord, new MakeCallRecordRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetCallStatus, new GetCallStatusRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_GetCallNumber, new GetCallNumberRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_UploadRandomCallRecord, new UploadRandomCallRecordRunner());
		
		
		eventManager.registerEventRunner(TXEventCode.HTTP_PostFile, new UploadFileRunner());
		// SensitiveWordsManager reads this event's result as String arrays at return indexes 0 and
		// 1.
		eventManager.registerEventRunner(TXEventCode.HTTP_GetSensitiveWords, new GetSensitiveWordsRunner());
		// Version checks are registered under UpdateManager's own event code, which UpdateManager
		// added above relies on.
		eventManager.registerEventRunner(UpdateManager.HTTP_CheckVersion, new CheckVersionRunner());
		eventManager.registerEventRunner(TXEventCode.HTTP_ReportUser, new ReportUserRunner());
		
		eventManager.registerEventRunner(TXEventCode.HTTP_Response, new ResponseRunner());
	}
	
	private void initEventListener() {
	}
	
	@Override
	public IMLoginInfo createIMLoginInfo(String username, String password) {
		// Takes the username and password from the caller and the server name, host and port from
		// the constants above.
		return new IMLoginInfo(username, password,IM_SERVER,IM_IP,IM_PORT);
	}

	@Override
	protected void onActivityResume(BaseActivity activity) {
		super.onActivityResume(activity);
		// MobclickAgent resume and pause are paired for each activity and run after the base class
		// handling.
		MobclickAgent.onResume(activity);
	}
	
	@Override
	protected void onActivityPause(BaseActivity activity) {
		super.onActivityPause(activity);
		MobclickAgent.onPause(activity);
	}
}

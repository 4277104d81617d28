/*
 * Robolectric tests that log in a newly registered user, click from the my tab or one of its
 * screens through to the next, and check on-screen text, toasts and what the Store records.
 * screen() builds each activity through setup() and keeps its controller in mScreens, and
 * destroyScreens destroys every one of them after the test. Results that arrive later are polled
 * with waitFor, and the main looper is idled where posted work must run before an assertion. Tests
 * that call offerVersion reset it to null in a finally block, so a failed assertion cannot leave a
 * newer version offered to the next test.
 */
package com.garbenor.tongxiang.activity.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.update.UpdateManager;
import com.garbenor.core.update.UpdateNotifyActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.TXVCardProvider;
import com.garbenor.tongxiang.activity.MainActivity;
import com.garbenor.tongxiang.activity.TabMessageActivity;
import com.garbenor.tongxiang.activity.TabMyActivity;
import com.garbenor.tongxiang.activity.account.LoginPreActivity;
import com.garbenor.tongxiang.activity.common.WebViewActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;
import com.zenravio.cichu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

// the "my" tab and the screens it opens, logged in as one user of the stand-in
public class MyScreensTest extends TXTestCase {
	
	private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();
	
	/** the screens built here stop listening before the next test */
	@After
	public void destroyScreens(){
		for(ActivityController<?> c : mScreens){
			c.destroy();
		}
	}
	
	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * views can be clicked at once; the controller is kept so the activity can be destroyed after
	 * the test.
	 */
	private <T extends Activity> T screen(Class<T> cls){
		ActivityController<T> c = Robolectric.buildActivity(cls).setup();
		mScreens.add(c);
		return c.get();
	}
	
	private MainActivity mainOnMyTab(){
		MainActivity main = screen(MainActivity.class);
		// Selects the tab tagged with TabMyActivity's class name, so getCurrentActivity() in the
		// tests gives the my tab's activity.
		main.getTabHost().setCurrentTabByTag(TabMyActivity.class.getName());
		return main;
	}
	
	@Test
	public void aNewNicknameShowsInMyTabAndEmptyOrSensitiveOnesAreRefused() throws Exception{
		StubAccounts a = StubAccounts.register("小明");
		login(a);
		MainActivity main = mainOnMyTab();
		final TextView name = (TextView)main.getCurrentActivity().findViewById(R.id.tv_nickname);
		// Waits for both the registered name on the tab and the loaded sensitive-word list, since
		// the second refusal below relies on that list.
		waitFor(() -> "小明".equals(name.getText().toString()) && TXUtils.getNameSensitiveWords() != null);
		main.getCurrentActivity().findViewById(R.id.layout_user_info).performClick();
		MyUserInfoActivity info = next(main, MyUserInfoActivity.class);
		info.findViewById(R.id.layout_nickname).performClick();
		ChangeNicknameActivity nick = next(info, ChangeNicknameActivity.class);
		EditText et = (EditText)nick.findViewById(R.id.et_nickname);
		
		// A lone space must be refused with the empty-name toast rather than saved as a name.
		et.setText(" ");
		clickTitleRight(nick);
		waitForToast(R.string.fill_info_toast_nickname);
		// This name must be refused by the sensitive-word check, and the screen must stay open.
		et.setText("我是管理员");
		clickTitleRight(nick);
		waitForToast(R.string.reg_tosat_name_sensitive);
		assertFalse(nick.isFinishing());
		et.setText("大明");
		clickTitleRight(nick);
		// Only an accepted name finishes the screen, so waiting for that means the save is done
		// before the tab, the profile page and the Store record for a.mId are each checked.
		waitFor(() -> nick.isFinishing());
		assertEquals("大明", name.getText().toString());
		assertEquals("大明", ((TextView)info.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("大明", Store.get().userName(a.mId));
		shot(main, "my_tab");
	}
	
	@Test
	public void aNewHometownShowsOnTheProfilePageOnceSaved() throws Exception{
		// The province, city and district given at registration are shown on the profile page
		// joined by single spaces, as the assertion below checks.
		login(StubAccounts.register("小川", "province", "浙江省", "city", "杭州市", "district", "西湖区"));
		MainActivity main = mainOnMyTab();
		main.getCurrentActivity().findViewById(R.id.layout_user_info).performClick();
		MyUserInfoActivity info = next(main, MyUserInfoActivity.class);
		TextView hometown = (TextView)info.findViewById(R.id.tv_hometown);
		assertEquals("浙江省 杭州市 西湖区", hometown.getText().toString());
		
		info.findViewById(R.id.layout_hometown).performClick();
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "my_info_area");
		// OK is clicked without changing the dialog's selection, and the test expects that
		// selection, 北京市 北京市 东城区, to replace the registered hometown.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// The save runs as an HTTP_UpdateUserInfo event; waiting until none is running and then
		// idling the main looper lets the new text reach the view before it is read.
		waitFor(() -> !AndroidEventManager.getInstance().hasEventRunning(TXEventCode.HTTP_UpdateUserInfo));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市 北京市 东城区", hometown.getText().toString());
		shot(info, "my_info_hometown");
	}
	
	@Test
	public void decliningAMustUpdateClosesTheScreens() throws Exception{
		login(StubAccounts.register("小强"));
		MainActivity main = mainOnMyTab();
		main.getCurrentActivity().findViewById(R.id.tv_help).performClick();
		MyHelpActivity help = next(main, MyHelpActivity.class);
		// The last argument true makes 2.1 a forced update; the finally block withdraws the offer
		// whatever the outcome.
		Store.get().offerVersion("2.1", "http://api.service.example/tongxiangapi/none.apk", true);
		try{
			help.findViewById(R.id.layout_check).performClick();
			UpdateNotifyActivity u = waitForNext(help, UpdateNotifyActivity.class);
			// Cancelling a forced update must finish the update screen, the help screen and the
			// main screen; idling the looper runs the posted work first.
			ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(u.isFinishing());
			assertTrue(help.isFinishing());
			assertTrue(main.isFinishing());
		}finally{
			Store.get().offerVersion(null, null, false);
		}
	}
	
	@Test
	public void checkForUpdateWithoutThenWithANewerVersion() throws Exception{
		login(StubAccounts.register("小刚"));
		MyHelpActivity help = screen(MyHelpActivity.class);
		help.findViewById(R.id.layout_check).performClick();
		waitForToast(R.string.update_cur_is_new_version);
		
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tx.apk");
		FileOutputStream out = new FileOutputStream(apk);
		// 50000 zero bytes; the downloaded file must end up exactly this size.
		out.write(new byte[50000]);
		out.close();
		// The file is uploaded through an HTTP_PostFile event, and its first return value becomes
		// the download address of version 2.0, offered as not forced.
		Store.get().offerVersion("2.0", (String)AndroidEventManager.getInstance()
				.runEvent(TXEventCode.HTTP_PostFile, "3", apk.getPath()).getReturnParamAtIndex(0), false);
		try{
			help.findViewById(R.id.layout_check).performClick();
			UpdateNotifyActivity u = waitForNext(help, UpdateNotifyActivity.class);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本 2.0", ((TextView)d.findViewById(R.id.tvTitle)).getText().toString());
			d.findViewById(R.id.btnOK).performClick();
			// The OK click opens the download dialog, so the latest dialog taken now is that one,
			// not the offer.
			final Dialog download = ShadowDialog.getLatestDialog();
			final String finish = u.getString(R.string.update_finish);
			// The download counts as done when the progress text reads update_finish; the
			// background button must then read update_install.
			waitFor(() -> finish.equals(((TextView)download.findViewById(R.id.progressDescrible)).getText().toString()));
			assertEquals(u.getString(R.string.update_install), ((TextView)download.findViewById(R.id.btnBackground)).getText());
			// The path comes from the version object in the update screen's "data" extra, so the
			// check reads the file that screen downloaded.
			assertEquals(50000, new File(UpdateManager.getInstance().getDownloadPath(
					(UpdateManager.UpdateVersionProtocal)u.getIntent().getSerializableExtra("data"))).length());
			shot(download.getWindow().getDecorView(), "my_update_download");
		}finally{
			Store.get().offerVersion(null, null, false);
		}
	}
	
	@Test
	public void sendFeedbackButNotAnEmptyOne() throws Exception{
		StubAccounts a = StubAccounts.register("小丽");
		login(a);
		MyHelpActivity help = screen(MyHelpActivity.class);
		help.findViewById(R.id.tv_response).performClick();
		MyHelpResponseActivity r = next(help, MyHelpResponseActivity.class);
		
		clickTitleRight(r);
		waitForToast(R.string.my_help_response_toast_empty);
		((EditText)r.findViewById(R.id.et_signature)).setText("希望能按家乡找群");
		shot(r, "my_feedback");
		clickTitleRight(r);
		waitForToast(R.string.user_info_response_success);
		assertTrue(r.isFinishing());
		// The copy's last entry is taken as this advice, which must pair the sender's id with the
		// text.
		ArrayList<String[]> advices = new ArrayList<String[]>(Store.get().advices());
		assertArrayEquals(new String[]{a.mId, "希望能按家乡找群"}, advices.get(advices.size() - 1));
	}
	
	@Test
	public void clearingTheImageCacheAndTheChatRecords() throws Exception{
		StubAccounts b = loginWithTextFrom("在吗");
		// b's profile, with its avatar, is known before the recent chats show
		TXVCardProvider.getTXInstance().loadUser(b.mId, true);
		// loadUser with true is called once above; the wait then polls with false until a non-null
		// profile comes back.
		waitFor(() -> TXVCardProvider.getTXInstance().loadUser(b.mId, false) != null);
		TabMessageActivity recent = screen(TabMessageActivity.class);
		final ListView lv = recent.getListView();
		waitFor(() -> withText(lv, "在吗") != null);
		File images = new File(SystemUtils.getExternalCachePath(recent), "images");
		// list() gives null while the images folder does not exist, hence the null check before
		// the length.
		waitFor(() -> images.list() != null && images.list().length > 0);
		MySettingActivity setting = screen(MySettingActivity.class);
		
		setting.findViewById(R.id.tv_clear_cache).performClick();
		// Each clear first asks in a dialog, confirmed through the OK button of the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitForToast(R.string.my_setting_clear_cache_success);
		// list() must be non-null here, so the folder itself has to survive the clear with nothing
		// left in it.
		assertEquals(0, images.list().length);
		setting.findViewById(R.id.tv_clear_record).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitForToast(R.string.my_setting_clear_record_success);
		// Clearing records must drop both the recent chat with b and b's stored messages.
		assertNull(RecentChatManager.getInstance().getRecentChat(b.mId));
		assertTrue(MessageBaseRunner.readMessages(b.mId, 1, 0, 1).isEmpty());
		// The recent list stayed open during the clear, so it is polled until the message
		// disappears.
		waitFor(() -> withText(lv, "在吗") == null);
		shot(recent, "my_records_cleared");
	}
	
	@Test
	public void loggingOutGoesBackToTheLoginScreenAndClosesTheMainScreen() throws Exception{
		login(StubAccounts.register("阿美"));
		MainActivity main = mainOnMyTab();
		main.getCurrentActivity().findViewById(R.id.tv_setting).performClick();
		MySettingActivity setting = next(main, MySettingActivity.class);
		setting.findViewById(R.id.tv_logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shot(setting, "my_logout");
		
		// The confirm button is found in the setting screen's window by its btn_determine text,
		// not by id.
		withText(setting.getWindow().getDecorView(), setting.getString(R.string.btn_determine)).performClick();
		next(setting, LoginPreActivity.class);
		assertTrue(setting.isFinishing());
		// Once confirmed there is no local user and canLogin() is false; the main screen finishes
		// later, hence the wait below.
		assertNull(IMKernel.getLocalUser());
		assertFalse(IMKernel.canLogin());
		waitFor(() -> main.isFinishing());
	}
	
	@Test
	public void aUrlInAChatTextOpensTheWebView() throws Exception{
		final String text = "看看 http://www.example.com/a 吧";
		StubAccounts b = loginWithTextFrom(text);
		Activity chat = open(1, b.mId, "阿文");
		final ListView lv = (ListView)chat.findViewById(R.id.lv);
		waitFor(() -> withText(lv, text) != null);
		TextView tv = withText(lv, text);
		Spanned s = (Spanned)tv.getText();
		
		// Clicking the first ClickableSpan of the message text acts as tapping the link; the web
		// screen must then have loaded only the URL, without the words around it.
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(tv);
		WebViewActivity web = next(chat, WebViewActivity.class);
		assertEquals("http://www.example.com/a", shadowOf((WebView)web.findViewById(R.id.wv)).getLastLoadedUrl());
	}
	
	/** logs in as a new user to whom another new user has sent text; returns the other user */
	private StubAccounts loginWithTextFrom(String text) throws Exception{
		// Both accounts are registered and b's connection opened through peer before a logs in, so
		// a is the local user.
		StubAccounts a = StubAccounts.register("阿强");
		StubAccounts b = StubAccounts.register("阿珍");
		XMPPConnection pb = peer(b);
		login(a);
		// b has an avatar, which the app loads into its image cache
		Event up = AndroidEventManager.getInstance().runEvent(TXEventCode.HTTP_PostFile, "1", 
				picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.png")));
		// The upload's two return values become the origin and thumb of b's avatar, posted for b
		// to user/chg.
		StubAccounts.post(b, "user/chg", "avatar", 
				"{\"origin\":\"" + up.getReturnParamAtIndex(0) + "\",\"thumb\":\"" + up.getReturnParamAtIndex(1) + "\"}");
		// b sends the text over its own connection to a's id at im.cn; the wait makes sure the app
		// has turned it into a recent chat with b before returning.
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage(text);
		waitFor(() -> RecentChatManager.getInstance().getRecentChat(b.mId) != null);
		return b;
	}
}

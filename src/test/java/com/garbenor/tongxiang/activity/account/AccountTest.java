/*
 * Runs the account screens under Robolectric against StubServer, which is started before each
 * test. The tests fill the screens' public fields, press their buttons, and wait for toasts or
 * started intents. Verification codes are read straight from the server's Store instead of being
 * delivered. assertMainLaunched is the common success check: MainActivity was started and
 * IMKernel.canLogin is true. logIn is a full login run that other tests reuse to set up or confirm
 * a password.
 */
package com.garbenor.tongxiang.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.activity.MainActivity;
import com.garbenor.tongxiang.activity.my.MySettingActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.tongxiang.utils.TXUtils;
import com.zenravio.cichu.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;
import stub.server.StubServer;

// the account screens from the login screen on, against the back end's stand-in
public class AccountTest extends TXTestCase {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void loginWithAWrongThenTheRightPassword() throws Exception {
		String phone = StubAccounts.register("张三").mPhone;
		LoginPreActivity a = Robolectric.setupActivity(LoginPreActivity.class);
		a.mEditPhone.setText(phone);
		// Any password other than StubAccounts.PWD is wrong for a registered account.
		a.mEditPwd.setText("secret2");
		a.mBtnLogin.performClick();
		waitForToast("账号或密码错误");
		shot(a, "account_login_wrong");
		// A failed login must leave IMKernel unable to log in.
		assertFalse(IMKernel.canLogin());

		a.mEditPwd.setText(StubAccounts.PWD);
		a.mBtnLogin.performClick();
		assertMainLaunched(a);
		assertTrue(a.isFinishing());
		// The stored login value is the phone number that was typed.
		assertEquals(phone, TXSharedPreferenceDefine.getLoginValue());
	}

	@Test
	public void registerAPhoneNumberUpToTheMainScreen() throws Exception {
		LoginPreActivity pre = Robolectric.setupActivity(LoginPreActivity.class);
		pre.mBtnReg.performClick();
		RegActivity reg = waitForNext(pre, RegActivity.class);
		String phone = StubAccounts.newPhone();
		reg.mEditPhone.setText(phone);
		reg.mBtnVerify.performClick();
		waitForToast("验证码已发送");
		// The code is taken from the server's record for this phone.
		reg.mEditCode.setText(Store.get().verifyCode(phone));
		reg.mEditPwd.setText("secret1");
		clickTitleRight(reg);

		RegInfoActivity info = waitForNext(reg, RegInfoActivity.class);
		info.mEditNickName.setText("李四");
		info.mLayoutSexMale.performClick();
		info.mTextHometown.performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		// The wheel steps 4, 1 and 2 are the ones the detail check below expects to read back as
		// the hometown.
		turn(area, R.id.wv_province, 4);
		turn(area, R.id.wv_city, 1);
		turn(area, R.id.wv_district, 2);
		area.findViewById(R.id.btnOK).performClick();
		// The picker is bypassed: a picture file is handed straight to the activity, and the test
		// then waits for its upload to finish.
		info.onPictureChoosed(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png")), "head.png");
		waitForEnd(TXEventCode.HTTP_PostFile);
		shot(info, "account_reginfo");
		clickTitleRight(info);

		RegTagActivity tag = waitForNext(info, RegTagActivity.class);
		// The tags must be loaded before one can be ticked.
		waitForEnd(TXEventCode.HTTP_GetUserTags);
		shot(tag, "account_regtag");
		// findViewById returns the first checkbox in the list, so exactly one tag is chosen, which
		// matches the length of 1 checked below.
		tag.getListView().findViewById(R.id.cb_tag).performClick();
		clickTitleRight(tag);
		MainActivity main = openMain(assertMainLaunched(tag));
		assertTrue(tag.isFinishing());
		waitFor(() -> TXUtils.getLocalUser() != null);
		assertEquals("李四", TXUtils.getLocalUser().getName());
		shot(main, "account_main");
		// A second account is registered only so it can ask the back end for the new user's
		// details.
		JSONObject me = StubAccounts.post(StubAccounts.register("王二"), "user/detail", "user_id", IMKernel.getLocalUser());
		// Sex "1" is what pressing the male option must have stored.
		assertEquals("1", me.getString("sex"));
		assertEquals("河北省保定市涿州市", me.getString("province") + me.getString("city") + me.getString("district"));
		assertTrue(me.getJSONObject("avatar").getString("thumb").startsWith("http://"));
		assertEquals(1, me.getJSONArray("tags").length());
	}

	@Test
	public void thirdPartyLoginOfANewAccountGoesOnToTheProfile() throws Exception {
		// The QQ login is expected to take its id from this property, and a fresh number makes the
		// account a new one.
		System.setProperty("umeng.uid", "qq" + StubAccounts.newPhone());
		LoginPreActivity pre = Robolectric.setupActivity(LoginPreActivity.class);
		pre.mTextQQ.performClick();
		// A new third-party account carries its RegInfo in the "reg" extra of the intent it
		// starts.
		RegInfo reg = (RegInfo) waitForStarted(pre).getSerializableExtra("reg");
		assertEquals("QQ", reg.getType());
		assertEquals("QQ", TXSharedPreferenceDefine.getLoginType());
	}

	@Test
	public void changeThePasswordThenLogInWithTheNewOne() throws Exception {
		String phone = StubAccounts.register("张三").mPhone;
		logIn(phone, StubAccounts.PWD);
		MySettingActivity setting = Robolectric.setupActivity(MySettingActivity.class);
		setting.findViewById(R.id.tv_pwd_change).performClick();
		ChangePwdActivity a = next(setting, ChangePwdActivity.class);
		a.mEditOldPwd.setText(StubAccounts.PWD);
		a.mEditNewPwd.setText("secret3");
		// The repeated password differs on purpose, so the first submit must be refused.
		a.mEditNewPwdRe.setText("secret4");
		clickTitleRight(a);
		waitForToast("两次输入的密码不一致");
		shot(a, "account_changepwd");
		a.mEditNewPwdRe.setText("secret3");
		clickTitleRight(a);
		waitForToast("密码修改成功");
		assertTrue(a.isFinishing());
		// The session must still work after the change, shown by a user-info request for the local
		// user succeeding.
		assertTrue(AndroidEventManager.getInstance().runEvent(TXEventCode.HTTP_GetUserInfo, IMKernel.getLocalUser()).isSuccess());

		XApplication.logout();
		// After logging out, only the new password may log in.
		logIn(phone, "secret3");
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		String phone = StubAccounts.register("张三").mPhone;
		LoginPreActivity pre = Robolectric.setupActivity(LoginPreActivity.class);
		pre.mBtnForget.performClick();
		PwdBackActivity step = next(pre, PwdBackActivity.class);
		((EditText) step.findViewById(R.id.et_phone)).setText(phone);
		clickTitleRight(step);
		// The same activity class serves all three steps, phone, code and new password, and each
		// step starts the next.
		step = waitForNext(step, PwdBackActivity.class);
		((EditText) step.findViewById(R.id.et_code)).setText(Store.get().verifyCode(phone));
		shot(step, "account_pwdbackcode");
		clickTitleRight(step);
		step = waitForNext(step, PwdBackActivity.class);
		((EditText) step.findViewById(R.id.et_pwd)).setText("secret5");
		shot(step, "account_pwdbackfinal");
		clickTitleRight(step);
		waitForToast("密码已重置，请用新密码登录");
		assertTrue(step.isFinishing());
		logIn(phone, "secret5");
	}

	/** taps the wheel's + (at its top) steps times, as a user turns it on */
	private static void turn(Dialog d, int wheelId, int steps) throws Exception {
		NumberPicker wheel = (NumberPicker) d.findViewById(wheelId);
		// A screenshot is taken for each wheel before it is turned.
		shot(d.getWindow().getDecorView(), "account_reginfo_area");
		for (int i = 0; i < steps; ++i) {
			long t = SystemClock.uptimeMillis();
			// The down and up events fall on the same point near the top, 10 ms apart, so the
			// wheel treats them as a tap and not a drag.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 5, 0));
			// Idling after each tap lets the step finish before the next tap.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Logs in from a fresh login screen and fails unless the main screen is started.
	 */
	private static void logIn(String phone, String pwd) throws Exception {
		LoginPreActivity a = Robolectric.setupActivity(LoginPreActivity.class);
		a.mEditPhone.setText(phone);
		a.mEditPwd.setText(pwd);
		a.mBtnLogin.performClick();
		assertMainLaunched(a);
	}

	private static Intent assertMainLaunched(Activity from) throws Exception {
		// The intent is consumed here, so a second call would wait for another start.
		Intent i = waitForStarted(from);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(IMKernel.canLogin());
		return i;
	}

	/** the main screen as started, with the IM service logged in */
	private MainActivity openMain(Intent i) throws Exception {
		// Building the main screen from the intent it was started with, then running the IM
		// service, finishes the login as the app itself would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		runIMService();
		return main;
	}

	/** what from starts once the event it pushed has ended */
	private static Intent waitForStarted(Activity from) throws Exception {
		// peekNextStartedActivity does not consume the intent, which lets the poll repeat;
		// getNextStartedActivity then takes it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static void waitForEnd(int code) throws Exception {
		// Once no event with this code is running, idling the looper runs any main-thread
		// callbacks posted as it ended.
		waitFor(() -> !AndroidEventManager.getInstance().hasEventRunning(code));
		shadowOf(Looper.getMainLooper()).idle();
	}

}

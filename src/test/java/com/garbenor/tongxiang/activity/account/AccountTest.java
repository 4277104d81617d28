package com.garbenor.tongxiang.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.tongxiang.TXApplication;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.activity.MainActivity;
import com.garbenor.tongxiang.activity.my.MySettingActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.tongxiang.utils.TXUtils;
import com.zenravio.cichu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TXApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	private static int sPhone = (int) (System.nanoTime() % 10000000);

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@After
	public void logout() {
		XApplication.logout();
	}

	@Test
	public void loginWithAWrongThenTheRightPassword() throws Exception {
		String phone = register("secret1");
		LoginPreActivity a = Robolectric.setupActivity(LoginPreActivity.class);
		a.mEditPhone.setText(phone);
		a.mEditPwd.setText("secret2");
		a.mBtnLogin.performClick();
		waitForToast("账号或密码错误");
		shot(a, "account_login_wrong");
		assertFalse(IMKernel.canLogin());

		a.mEditPwd.setText("secret1");
		a.mBtnLogin.performClick();
		assertMainLaunched();
		assertTrue(a.isFinishing());
		assertEquals(phone, TXSharedPreferenceDefine.getLoginValue());
	}

	@Test
	public void registerAPhoneNumberUpToTheMainScreen() throws Exception {
		Robolectric.setupActivity(LoginPreActivity.class).mBtnReg.performClick();
		RegActivity reg = next(RegActivity.class);
		String phone = newPhone();
		reg.mEditPhone.setText(phone);
		reg.mBtnVerify.performClick();
		waitForToast("验证码已发送");
		reg.mEditCode.setText(Store.get().verifyCode(phone));
		reg.mEditPwd.setText("secret1");
		reg.onTitleRightButtonClicked(null);

		RegInfoActivity info = next(RegInfoActivity.class);
		info.mEditNickName.setText("李四");
		info.mLayoutSexMale.performClick();
		info.onAreaChooseEnd("广东省", "梅州市", "梅县区");
		info.onPictureChoosed(picture(), "head.png");
		waitForEnd(TXEventCode.HTTP_PostFile);
		shot(info, "account_reginfo");
		info.onTitleRightButtonClicked(null);

		RegTagActivity tag = next(RegTagActivity.class);
		waitForEnd(TXEventCode.HTTP_GetUserTags);
		shot(tag, "account_regtag");
		tag.getListView().findViewById(R.id.cb_tag).performClick();
		tag.onTitleRightButtonClicked(null);
		assertMainLaunched();
		assertTrue(tag.isFinishing());
		waitFor(() -> TXUtils.getLocalUser() != null);
		assertEquals("李四", TXUtils.getLocalUser().getName());
	}

	@Test
	public void thirdPartyLoginOfANewAccountGoesOnToTheProfile() throws Exception {
		System.setProperty("umeng.uid", "qq" + newPhone());
		Robolectric.setupActivity(LoginPreActivity.class).mTextQQ.performClick();
		RegInfo reg = (RegInfo) waitForStarted().getSerializableExtra("reg");
		assertEquals("QQ", reg.getType());
		assertEquals("QQ", TXSharedPreferenceDefine.getLoginType());
	}

	@Test
	public void changeThePasswordThenLogInWithTheNewOne() throws Exception {
		String phone = register("secret1");
		logIn(phone, "secret1");
		Robolectric.setupActivity(MySettingActivity.class).findViewById(R.id.tv_pwd_change).performClick();
		ChangePwdActivity a = next(ChangePwdActivity.class);
		a.mEditOldPwd.setText("secret1");
		a.mEditNewPwd.setText("secret3");
		a.mEditNewPwdRe.setText("secret4");
		a.onTitleRightButtonClicked(null);
		waitForToast("两次输入的密码不一致");
		shot(a, "account_changepwd");
		a.mEditNewPwdRe.setText("secret3");
		a.onTitleRightButtonClicked(null);
		waitForToast("密码修改成功");
		assertTrue(a.isFinishing());
		assertTrue(AndroidEventManager.getInstance().runEvent(TXEventCode.HTTP_GetUserInfo, IMKernel.getLocalUser()).isSuccess());

		XApplication.logout();
		logIn(phone, "secret3");
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		String phone = register("secret1");
		Robolectric.setupActivity(LoginPreActivity.class).mBtnForget.performClick();
		PwdBackActivity step = next(PwdBackActivity.class);
		((EditText) step.findViewById(R.id.et_phone)).setText(phone);
		step.onTitleRightButtonClicked(null);
		step = next(PwdBackActivity.class);
		((EditText) step.findViewById(R.id.et_code)).setText(Store.get().verifyCode(phone));
		shot(step, "account_pwdbackcode");
		step.onTitleRightButtonClicked(null);
		step = next(PwdBackActivity.class);
		((EditText) step.findViewById(R.id.et_pwd)).setText("secret5");
		shot(step, "account_pwdbackfinal");
		step.onTitleRightButtonClicked(null);
		waitForToast("密码已重置，请用新密码登录");
		assertTrue(step.isFinishing());
		logIn(phone, "secret5");
	}

	private static String newPhone() {
		return String.format("138%08d", ++sPhone);
	}

	/** A phone account made through the runners the registration screens push. */
	private static String register(String pwd) {
		String phone = newPhone();
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.runEvent(TXEventCode.HTTP_GetVerifyCode, "1", phone);
		em.runEvent(TXEventCode.HTTP_Verify, phone, Store.get().verifyCode(phone));
		RegInfo reg = new RegInfo();
		reg.setUser(phone);
		reg.setPwd(pwd);
		reg.setName("张三");
		reg.setSex("1");
		reg.setProvince("广东省");
		reg.setTag_ids("1");
		assertTrue(em.runEvent(TXEventCode.HTTP_Register, reg).isSuccess());
		return phone;
	}

	private static void logIn(String phone, String pwd) throws Exception {
		LoginPreActivity a = Robolectric.setupActivity(LoginPreActivity.class);
		a.mEditPhone.setText(phone);
		a.mEditPwd.setText(pwd);
		a.mBtnLogin.performClick();
		assertMainLaunched();
	}

	private static void assertMainLaunched() throws Exception {
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertTrue(IMKernel.canLogin());
	}

	private static <T extends Activity> T next(Class<T> cls) throws Exception {
		Intent i = waitForStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static Intent waitForStarted() throws Exception {
		final Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(toastText()));
	}

	/** The text of the last toast, shown in TXToastCreator's view. */
	private static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private static void waitForEnd(int code) throws Exception {
		waitFor(() -> !AndroidEventManager.getInstance().hasEventRunning(code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static String picture() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	private static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

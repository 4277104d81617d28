package com.garbenor.tongxiang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XIMSystem;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.tongxiang.im.TXIMSystem;
import com.zenravio.cichu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// the app in TXApplication, logged in as one user of the back end's stand-in; other users are plain Smack connections
@RunWith(RobolectricTestRunner.class)
@Config(application = TXApplication.class)
public abstract class TXTestCase {

	/**
	 * Set by runIMService; stays null in tests that never log in.
	 */
	protected ServiceController<TXIMSystem> mService;
	private final List<XMPPConnection> mPeers = new ArrayList<XMPPConnection>();
	
	@After
	public void tearDown() throws Exception{
		if(mService != null){
			// The service goes before the app's login state is cleared.
			mService.destroy();
		}
		XApplication.logout();
		for(XMPPConnection c : mPeers){
			// not disconnect(): Smack 3.2's packet writer can miss the wake-up that has it send the closing tag,
			// and disconnect() then waits for the stand-in's reply forever
			((Socket)ReflectionHelpers.getField(c, "socket")).close();
		}
	}
	
	/** logs in through the kernel, runs the IM service it starts and loads the user's profile, as the login screens do */
	protected void login(StubAccounts a) throws Exception{
		// The kernel only starts the IM service by an intent; runIMService below builds and runs
		// it.
		IMKernel.getInstance().login(a.mId, a.mPwd);
		runIMService();
		TXVCardProvider.getTXInstance().loadUser(a.mId, true);
		// Polls the second call until it yields the profile the first one asked for.
		waitFor(() -> TXVCardProvider.getTXInstance().loadUser(a.mId, false) != null);
	}
	
	/** runs the IM service the app started, until it is logged in */
	protected void runIMService() throws Exception{
		// Needs the app to have started the service already; the intent it started is the one
		// handed on.
		mService = Robolectric.buildService(TXIMSystem.class, 
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		final XIMSystem s = mService.get();
		// The connection is made on other threads; waitFor keeps idling the main looper while it
		// logs in.
		waitFor(() -> s.getConnection() != null && s.getConnection().isAuthenticated());
	}
	
	/** logs the app out and in again as u */
	protected void switchTo(StubAccounts u) throws Exception{
		// Only after a login, since mService must be set.
		mService.destroy();
		XApplication.logout();
		login(u);
	}
	
	protected XMPPConnection peer(StubAccounts u) throws Exception{
		ConnectionConfiguration cc = new ConnectionConfiguration("im.server.example", 37202, "im.cn");
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// No reconnection, so closing the socket in tearDown ends the peer for good.
		cc.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		// Its own resource keeps this session apart from the app's session of the same user.
		c.login(u.mId, u.mPwd, "peer");
		// Kept so tearDown can close it.
		mPeers.add(c);
		return c;
	}
	
	/** the screen started by from, created and resumed */
	public static <T extends Activity> T next(Activity from, Class<T> cls){
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails, naming the intent, when nothing was started or another class was.
		assertTrue("started " + i, i != null && cls.getName().equals(i.getComponent().getClassName()));
		// setup() takes the screen through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(cls, i).setup().get();
	}
	
	/** the screen from starts once the work it pushed has ended, created and resumed */
	public static <T extends Activity> T waitForNext(Activity from,Class<T> cls) throws Exception{
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}
	
	/** the screen of activityType as ActivityType starts it */
	public static Activity open(int activityType,String id,String name) throws Exception{
		// A bare screen only to catch the intent ActivityType starts.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityType.launchChatActivity(from, activityType, id, name);
		Intent i = shadowOf(from).getNextStartedActivity();
		return (Activity)Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}
	
	/** destroys a screen as Android does once it is finished, with the tabs it holds */
	public static void destroy(Activity a){
		// Called by reflection; ActivityGroup hands the destroy to its LocalActivityManager, so
		// RealTabs.Manager destroys the tabs too.
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performDestroy");
	}
	
	/** the button the screen added last to its title bar */
	public static View titleRight(Activity a){
		ViewGroup title = (ViewGroup)a.findViewById(R.id.viewTitle);
		// Needs the title bar to have at least one child.
		return title.getChildAt(title.getChildCount() - 1);
	}
	
	public static void clickTitleRight(Activity a){
		titleRight(a).performClick();
	}
	
	/** a small picture written to f, as the camera or the album would give it */
	public static String picture(File f) throws Exception{
		FileOutputStream out = new FileOutputStream(f);
		// Always a 16x16 PNG, whatever the name of f says.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}
	
	public static void waitForToast(String text) throws Exception{
		waitFor(() -> text.equals(toastText()));
	}
	
	/** the text of the last toast, shown in TXToastCreator's view */
	private static String toastText(){
		Toast t = ShadowToast.getLatestToast();
		// Needs the toast's view to hold tv_toast; a toast with any other view makes this throw.
		return t == null ? null : ((TextView)t.getView().findViewById(R.id.tv_toast)).getText().toString();
	}
	
	/** idles the main looper until c holds, at most 10 s */
	public static void waitFor(Callable<Boolean> c) throws Exception{
		// Example: called at t ms, c is tried until t + 10000 ms.
		long end = System.currentTimeMillis() + 10000;
		while(true){
			// Idles before each try, so a condition met by queued work passes without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if(c.call()){
				return;
			}
			// The deadline is checked only after a failed try, so c runs at least once.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives background threads (network, IM) time to move on.
			Thread.sleep(20);
		}
	}
	
	/** idles until the last toast (TXToastCreator's view) shows the string resId */
	public static void waitForToast(int resId) throws Exception{
		waitForToast(RuntimeEnvironment.getApplication().getString(resId));
	}
	
	/** the first TextView under v showing text, or null */
	public static TextView withText(View v,String text){
		// Matches the whole text exactly; children are searched depth first, in order.
		if(v instanceof TextView && text.equals(((TextView)v).getText().toString())){
			return (TextView)v;
		}
		for(int i = 0;v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount();++i){
			TextView tv = withText(((ViewGroup)v).getChildAt(i), text);
			if(tv != null){
				return tv;
			}
		}
		return null;
	}
	
	/** the window of a as a 480x800 PNG under target/ */
	public static void shot(Activity a,String name) throws Exception{
		shot(a.getWindow().getDecorView(), name);
	}
	
	/** v (a window's decor view) as a 480x800 PNG under target/ */
	public static void shot(View v,String name) throws Exception{
		shot(v, 480, 800, name);
	}
	
	/** v laid out at width x height on light grey, as a PNG under target/ */
	public static void shot(View v,int width,int height,String name) throws Exception{
		// EXACTLY makes the view take width x height whatever size it asks for.
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Shows where no view draws anything.
		b.eraseColor(Color.LTGRAY);
		v.draw(new Canvas(b));
		// Relative to the working directory, so target/ must exist there.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

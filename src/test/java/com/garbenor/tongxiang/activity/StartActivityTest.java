/*
 * Starts StartActivity with the package's launch intent, advances the paused main looper by
 * StartActivity.RemainTime to end the splash, and checks which screen follows. NAME_ASCENDING
 * makes aFirst… run before aSecond…, so the first-start flag is still set in the first test. The
 * second test then clears it itself and stores a login, which sends the splash to MainActivity
 * instead of the guide. The first test's login attempt can only end with the disconnect toast,
 * because no server has been started for it.
 */
package com.garbenor.tongxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.activity.account.LoginPreActivity;
import com.zenravio.cichu.R;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// the launcher: splash, guide on the first start, then the login screen or, with a stored login, the main screen;
// the first start runs first, before anything in this JVM has started the back end's stand-in
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartActivityTest extends TXTestCase {

	@Test
	public void aFirstStartShowsTheSplashThenTheGuideThenTheLoginScreenWhichMayNotReachTheBackEnd() throws Exception{
		StartActivity a = splash();
		ViewPager pager = (ViewPager)a.findViewById(R.id.pager_start);
		// The guide pager stays hidden while the splash is showing.
		assertEquals(View.GONE, pager.getVisibility());
		shot(a, "start_splash");
		
		// idleFor moves the looper clock forward by the splash time, so the delayed step that ends
		// the splash runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.RemainTime));
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// The first-start flag is already cleared by the time the guide is on screen.
		assertFalse(TXSharedPreferenceDefine.isFirstStart());
		// The test jumps to the last of the three pages without animation, then idles so that page
		// is laid out.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		shot(a, "start_guide");
		// The enter button is found by having a click listener, not by its id, and every such
		// child is clicked.
		for(int i = 0;i < pager.getChildCount();++i){
			if(pager.getChildAt(i).hasOnClickListeners()){
				pager.getChildAt(i).performClick();
			}
		}
		LoginPreActivity login = next(a, LoginPreActivity.class);
		shot(login, "start_login");
		assertTrue(a.isFinishing());
		
		((EditText)login.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText)login.findViewById(R.id.et_pwd)).setText(StubAccounts.PWD);
		login.findViewById(R.id.btn_login).performClick();
		// The phone number and password only need to be well formed; the result must be the
		// disconnect toast.
		waitForToast(R.string.toast_disconnect);
	}
	
	@Test
	public void aSecondStartWithAStoredLoginOpensTheMainScreenWithItsFourTabs() throws Exception{
		// With the first start marked over and a login stored, the splash leads straight to the
		// main screen.
		TXSharedPreferenceDefine.setFirstStartOver();
		login(StubAccounts.register("王五"));
		StartActivity a = splash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.RemainTime));
		MainActivity main = next(a, MainActivity.class);
		assertTrue(a.isFinishing());
		
		Class<?>[] tabs = {TabContactActivity.class, TabMessageActivity.class, TabGroupActivity.class, TabMyActivity.class};
		// Each entry is a view id that must exist in the tab with the same index in tabs.
		int[] views = {android.R.id.tabs, R.id.prlv, R.id.prlv, R.id.tv_nickname};
		assertEquals(4, main.getTabWidget().getTabCount());
		for(int i = 0;i < 4;++i){
			main.getTabHost().setCurrentTab(i);
			// Idling lets the tab switch create the tab's activity before it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			Activity tab = main.getCurrentActivity();
			assertEquals(tabs[i], tab.getClass());
			assertNotNull(tab.findViewById(views[i]));
			shot(main, "start_main_tab" + i);
		}
		destroy(main);
	}
	
	private static StartActivity splash(){
		// The package's launch intent gives StartActivity the same intent the launcher would, and
		// setup runs it up to resume.
		return Robolectric.buildActivity(StartActivity.class, 
				RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
	}
}

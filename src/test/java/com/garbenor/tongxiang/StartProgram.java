/*
 * Drives the app from a first start through the guide pages and login, then starts it again and
 * visits each main tab, saving a numbered screenshot of every screen and printing its visible
 * texts. Screens are built with Robolectric from the intents the app starts. launch() uses the
 * launcher intent and waits out the splash, and follow() takes the screen started last. show()
 * numbers each file through mScreens.
 */
package com.garbenor.tongxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.tongxiang.activity.StartActivity;
import com.zenravio.cichu.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// the README's start command (mvn -B test -Dtest=StartProgram; its name keeps it out of the plain test run): the
// back end's stand-in and the manifest's launcher in TXApplication, first start (splash, guide, login screen, logging
// in) then a second start with the stored login; every screen started goes to target/program_*.png with its texts
public class StartProgram extends TXTestCase {

	private int mScreens;

	@Test
	public void start() throws Exception{
		String phone = StubAccounts.register("张三").mPhone;
		
		System.out.println("== 第一次启动");
		Activity a = launch();
		ViewPager pager = (ViewPager)a.findViewById(R.id.pager_start);
		// Each guide page is shown without animation, so each one is captured.
		for(int i = 0;i < pager.getAdapter().getCount();++i){
			pager.setCurrentItem(i, false);
			show(a);
		}
		for(int i = 0;i < pager.getChildCount();++i){
			// Clicks every page view that has a listener; the click that leaves the guide starts
			// the screen follow() opens.
			if(pager.getChildAt(i).hasOnClickListeners()){
				pager.getChildAt(i).performClick();
			}
		}
		a = follow();
		((EditText)a.findViewById(R.id.et_phone)).setText(phone);
		((EditText)a.findViewById(R.id.et_pwd)).setText(StubAccounts.PWD);
		show(a);
		a.findViewById(R.id.btn_login).performClick();
		// Login goes over the network, so wait until the next screen has been started before
		// following it.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		follow();
		// Login started the IM service; run it and wait until its connection is authenticated.
		runIMService();
		System.out.println("IM: " + mService.get().getConnection().getUser());
		
		System.out.println("== 再次启动");
		launch();
		TabActivity main = (TabActivity)follow();
		// Starts at 1 because tab 0 was already captured when follow() opened the main screen.
		for(int i = 1;i < main.getTabWidget().getTabCount();++i){
			main.getTabHost().setCurrentTab(i);
			show(main);
		}
	}
	
	/** the manifest's launcher, through the splash */
	private Activity launch() throws Exception{
		Activity a = open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// Moves the main looper's clock past the splash's RemainTime, so its delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.RemainTime));
		return a;
	}
	
	/** the screen started last */
	private Activity follow() throws Exception{
		return open(shadowOf(app()).getNextStartedActivity());
	}
	
	private Activity open(Intent i) throws Exception{
		Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
		show(a);
		return a;
	}
	
	private void show(Activity a) throws Exception{
		// A condition that is already true makes waitFor idle the main looper once, so posted UI
		// work has run before the shot.
		waitFor(() -> true);
		// Two-digit numbering, e.g. the third screen shown, of class X, is saved as program_03_X
		// and sorts in order.
		String name = String.format("program_%02d_%s", ++mScreens, a.getClass().getSimpleName());
		shot(a, name);
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		System.out.println("target/" + name + ".png:" + sb);
	}
	
	private static void texts(View v,StringBuilder sb){
		if(v instanceof TextView && v.isShown()){
			TextView tv = (TextView)v;
			// A non-empty view is read from its layout, the text as drawn; an empty one gives its
			// hint, and blank results are skipped.
			CharSequence t = tv.getText().length() > 0 ? tv.getLayout().getText() : tv.getHint();
			if(t != null && t.toString().trim().length() > 0){
				sb.append(" [").append(t).append("]");
			}
		}
		for(int i = 0;v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount();++i){
			texts(((ViewGroup)v).getChildAt(i), sb);
		}
	}
	
	private static Application app(){
		return RuntimeEnvironment.getApplication();
	}
}

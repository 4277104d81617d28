package com.garbenor.tongxiang;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

// Robolectric's own shadows of the tab classes keep the tabs in a list and start no tab content; these, registered
// in robolectric.properties in their place, leave the framework's tab code to run, and the activities of the tabs
// are built by Robolectric (created, their windows shown in the tab content, paused and resumed as the host is)
public class RealTabs {

	/**
	 * Empty on purpose: standing in for Robolectric's TabHost shadow lets the framework's own tab
	 * code run.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/**
	 * No method is shadowed, so every TabSpec call runs the real code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** a tab's activity finishing finishes the screen that holds it, as Activity.finish does on a device */
	@Implements(Activity.class)
	public static class Child extends ShadowActivity {

		@RealObject
		Activity mActivity;

		@Implementation
		protected void finish() {
			super.finish();
			// Only tabs get a parent (set in Manager.startActivity), so finishing a top-level
			// screen stops here.
			if (mActivity.getParent() != null) {
				mActivity.getParent().finish();
			}
		}
	}

	/**
	 * Robolectric wants a subclass's shadow to extend its superclass's shadow, hence the chain
	 * Child, Group, Tabs.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends Child {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {

		@RealObject
		LocalActivityManager mReal;
		/**
		 * One controller per tab id; showing a tab again reuses it, so each tab's activity is
		 * created once.
		 */
		private final HashMap<String, ActivityController<? extends Activity>> mActivities = 
				new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> mCurrent;
		/**
		 * Mirrors whether the group is resumed; tabs are resumed only while it is.
		 */
		private boolean mResumed;

		/** the tab shown is resumed while its group is, the tab left is paused */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> c = mActivities.get(id);
			if (c == null) {
				c = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				// The tab gets the group as parent, so getParent() works in it and Child.finish
				// reaches the group.
				Activity parent = ReflectionHelpers.getField(mReal, "mParent");
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
				Shadows.shadowOf(c.get()).setParent(parent);
				// Not resumed here; that is left to the check below or to dispatchResume.
				c.create().start().postCreate(null);
				mActivities.put(id, c);
			}
			// Showing the tab already current, or any tab while the group is paused, changes no
			// lifecycle state.
			if (c != mCurrent && mResumed) {
				if (mCurrent != null) {
					mCurrent.pause();
				}
				c.resume();
			}
			// Kept even while paused, so dispatchResume later resumes the tab that is shown.
			mCurrent = c;
			return c.get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			mResumed = true;
			if (mCurrent != null) {
				mCurrent.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			mResumed = false;
			if (mCurrent != null) {
				mCurrent.pause();
			}
		}

		@Implementation
		protected Activity getActivity(String id) {
			return mActivities.containsKey(id) ? mActivities.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return mCurrent == null ? null : mCurrent.get();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Every tab ever started is destroyed, hidden ones too; the map is cleared only by
			// removeAllActivities.
			for (ActivityController<? extends Activity> c : mActivities.values()) {
				c.destroy();
			}
		}

		@Implementation
		protected void removeAllActivities() {
			// Controllers are forgotten here without being destroyed.
			mActivities.clear();
			mCurrent = null;
		}
	}
}

package com.garbenor.tongxiang.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garbenor.tongxiang.TXTestCase.shot;
import static com.garbenor.tongxiang.TXTestCase.withText;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.tongxiang.TXApplication;
import com.garbenor.tongxiang.adapter.XTagViewAdapter;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.view.dialog.TXAreaDialog;
import com.garbenor.tongxiang.view.edit.EditTextNumPrompt;
import com.garbenor.tongxiang.view.edit.SignEditTextNumPrompt;
import com.garbenor.tongxiang.view.swipe.SwipeLayout;
import com.garbenor.tongxiang.view.swipe.adapter.BaseSwipeAdapter;
import com.garbenor.tongxiang.view.toggle.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TXApplication.class)
public class ViewsTest {

	private Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void tagGroupsWrapRowsAndFollowTheAdapter() throws Exception {
		XTagViewAdapter adapter = new XTagViewAdapter(mActivity);
		LinearLayout box = new LinearLayout(mActivity);
		box.setOrientation(LinearLayout.VERTICAL);
		TagViewGroup left = new TagViewGroup(mActivity);
		TagViewRightGroup right = new TagViewRightGroup(mActivity, null);
		for (TagViewGroup group : new TagViewGroup[] { left, right }) {
			group.setDividerWidth(10);
			group.setDividerHeight(5);
			group.setAdapter(adapter);
			box.addView(group, new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		List<Tag> tags = new ArrayList<Tag>();
		for (String name : new String[] { "吃货", "旅行达人", "摄影", "篮球", "音乐发烧友", "宅" }) {
			tags.add(new Tag(new JSONObject().put("name", name)));
		}
		adapter.replaceAll(tags);
		shot(box, 250, 200, "tagviewgroup");
		View first = left.getChildAt(0);
		View last = left.getChildAt(5);
		assertEquals(first.getRight() + 10, left.getChildAt(1).getLeft());
		assertEquals(0, left.getChildAt(1).getTop());
		assertEquals(first.getBottom() + 5, last.getTop());
		assertEquals(left.getMeasuredHeight(), last.getBottom());
		assertEquals(250, right.getChildAt(5).getRight());

		adapter.replaceAll(tags.subList(0, 1));
		assertEquals(1, left.getChildCount());
	}

	@Test
	public void numPromptCountsDownAndKeepsTheLimit() {
		EditText edit = new EditText(mActivity);
		TextView num = new TextView(mActivity);
		new EditTextNumPrompt(edit, num, 5);
		assertEquals("5", num.getText().toString());
		edit.setText("abc");
		assertEquals("2", num.getText().toString());
		edit.append("defg");
		assertEquals("abcde", edit.getText().toString());
		assertEquals("0", num.getText().toString());

		EditText sign = new EditText(mActivity);
		new SignEditTextNumPrompt(sign, num, 70);
		sign.setText("同乡");
		assertEquals("还可以输入68个字", num.getText().toString());
	}

	@Test
	public void swipeRowsOpenByDragAndCloseAll() throws Exception {
		final List<String> clicks = new ArrayList<String>();
		SwipeAdapter adapter = new SwipeAdapter(clicks);
		adapter.replaceAll(Arrays.asList("甲", "乙"));
		ListView list = new ListView(mActivity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicks.add("item " + position);
			}
		});
		mActivity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		SwipeLayout first = (SwipeLayout) list.getChildAt(0);
		SwipeLayout second = (SwipeLayout) list.getChildAt(1);
		int menuX = first.getWidth() - 20;
		drag(first, menuX, menuX);
		assertEquals(Arrays.asList("item 0"), clicks);
		drag(first, menuX, menuX - 100);
		assertEquals(-80f, first.getChildAt(1).getTranslationX(), 0f);
		drag(first, menuX, menuX);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("item 0", "menu"), clicks);
		drag(first, menuX - 100, menuX - 50);
		assertFalse(first.isOpen());
		drag(first, menuX, menuX - 100);
		second.open();
		shot(first, 300, 50, "swipelayout_open");
		adapter.closeAll();
		assertFalse(first.isOpen());
		assertFalse(second.isOpen());
	}

	@Test
	public void areaDialogCascadesAndReportsTheChoice() throws Exception {
		final String[] chosen = new String[3];
		TXAreaDialog dialog = new TXAreaDialog(mActivity);
		dialog.setTitle("请选择家乡");
		dialog.setPositiveButton("确定");
		dialog.setNegativeButton("取消");
		dialog.setOnAreaChooseEndListener(new TXAreaDialog.OnAreaChooseEndListener() {
			@Override
			public void onAreaChooseEnd(String province, String city, String district) {
				chosen[0] = province;
				chosen[1] = city;
				chosen[2] = district;
			}
		});
		dialog.show();
		NumberPicker province = (NumberPicker) dialog.findViewById(R.id.wv_province);
		NumberPicker city = (NumberPicker) dialog.findViewById(R.id.wv_city);
		NumberPicker district = (NumberPicker) dialog.findViewById(R.id.wv_district);
		assertEquals("东城区", district.getDisplayedValues()[0]);

		int guangdong = Arrays.asList(province.getDisplayedValues()).indexOf("广东省");
		province.setValue(guangdong);
		dialog.onValueChange(province, 0, guangdong);
		assertEquals(Arrays.asList("广州市", "深圳市"), Arrays.asList(city.getDisplayedValues()));
		city.setValue(1);
		dialog.onValueChange(city, 0, 1);
		district.setValue(2);
		shadowOf(Looper.getMainLooper()).idle();
		shot(dialog.getWindow().getDecorView(), 480, 400, "txareadialog");

		dialog.findViewById(R.id.btnOK).performClick();
		assertEquals(Arrays.asList("广东省", "深圳市", "南山区"), Arrays.asList(chosen));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void actionSheetReportsTheButtonAndGoes() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setTheme(R.style.ActionSheetStyleIOS7);
		final List<String> calls = new ArrayList<String>();
		ActionSheet sheet = ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel).setOtherButtonTitles("退出后不会删除任何历史数据", "退出登录")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						calls.add("click " + index);
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						calls.add("dismiss " + isCancel);
					}
				}).show();
		sheet.hasTitle(true);
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		shot(decor, "actionsheet");

		withText(decor, "退出后不会删除任何历史数据").performClick();
		assertTrue(calls.isEmpty());
		withText(decor, "退出登录").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("click 1", "dismiss false"), calls);
		assertTrue(sheet.isDismissed());
		assertNull(withText(decor, "退出登录"));
	}

	@Test
	public void toggleTellsOnlyTaps() throws Exception {
		final List<Boolean> toggles = new ArrayList<Boolean>();
		ToggleButton on = new ToggleButton(mActivity, null);
		ToggleButton off = new ToggleButton(mActivity, null);
		on.setOnToggleChangedListener(new ToggleButton.OnToggleChangedListener() {
			@Override
			public void onToggle(ToggleButton toggleButton, boolean isOn) {
				toggles.add(isOn);
			}
		});
		on.setToggleOn();
		assertTrue(toggles.isEmpty());
		LinearLayout box = new LinearLayout(mActivity);
		box.addView(on);
		box.addView(off);
		shot(box, 200, 60, "togglebutton");
		on.performClick();
		assertEquals(Arrays.asList(false), toggles);
	}

	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 25, 0));
	}

	private class SwipeAdapter extends BaseSwipeAdapter<String> {

		private List<String> mClicks;

		SwipeAdapter(List<String> clicks) {
			mClicks = clicks;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			SwipeLayout row = new SwipeLayout(mActivity, null);
			row.setId(R.id.swipe);
			TextView menu = new TextView(mActivity);
			menu.setText("删除");
			menu.setBackgroundColor(Color.RED);
			menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClicks.add("menu");
				}
			});
			row.addView(menu, new FrameLayout.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT));
			TextView surface = new TextView(mActivity);
			surface.setBackgroundColor(Color.WHITE);
			surface.setHeight(50);
			row.addView(surface);
			return row;
		}

		@Override
		public void fillValues(int position, View convertView) {
			((TextView) ((ViewGroup) convertView).getChildAt(1)).setText(mListObject.get(position));
		}
	}
}

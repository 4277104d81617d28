/*
 * Drives the contact screens under Robolectric with accounts made through StubAccounts: the
 * nearby-people list and its paging, search, the profile with follow and chat, unfollowing in the
 * friends list, and reporting and black-listing. Each test registers fresh users and logs one in
 * with the inherited login helper. It then builds the activities and polls with waitFor until the
 * asynchronous answers show up in list rows or in the back end's view of relations. The helpers
 * rowOf, relation, choose and profile are shared by the tests, and none of them keeps state
 * between calls.
 */
package com.garbenor.tongxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.activity.my.BlackListActivity;
import com.garbenor.tongxiang.activity.my.MyFriendsActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.view.TagViewGroup;
import com.garbenor.utils.SystemUtils;
import com.zenravio.cichu.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// the contact screens as a user of the stand-in reaches them: people nearby, search, profile, follow, black list
public class ContactsTest extends TXTestCase {

	@Test
	public void peopleListShowsTheUsersNearTheReportedLocation() throws Exception{
		StubAccounts a = StubAccounts.register("周一");
		// Only b has a hometown, tags and a position; a has none of these, so a's own position
		// must come from the app once it is running.
		StubAccounts b = StubAccounts.register("吴二", "sex", "2", "province", "湖南省", "city", "长沙市", 
				"district", "岳麓区", "tag_ids", "1,2", "lng", "116.40", "lat", "39.91");
		// more users than a page, farther away
		List<String> ids = new ArrayList<String>();
		// Twenty more users at another position give the list more than one page to load.
		for(int i = 0;i < 20;++i){
			ids.add(StubAccounts.register("路人" + i, "lng", "116.42", "lat", "39.93").mId);
		}
		login(a);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list tab is nested two levels deep, so it is reached through the main screen's
		// LocalActivityManager and then through the contact tab's own manager.
		TabContactListActivity list = (TabContactListActivity)((TabActivity)main.getLocalActivityManager()
				.getActivity(TabContactActivity.class.getName())).getLocalActivityManager()
				.getActivity(TabContactListActivity.class.getName());
		// The distance in b's view of a stays empty until the running app has reported a's
		// position, so the list is only refreshed after that.
		waitFor(() -> !StubAccounts.post(b, "user/detail", "user_id", a.mId).getString("distance").isEmpty());
		
		list.startRefresh();
		// Both conditions are checked in the same poll because a row can exist before its distance
		// text reads as expected.
		waitFor(() -> rowOf(list.getListView(), b.mId) != null 
				&& "279m".equals(((TextView)rowOf(list.getListView(), b.mId).findViewById(R.id.tv_distance)).getText().toString()));
		View row = rowOf(list.getListView(), b.mId);
		TextView name = (TextView)row.findViewById(R.id.tv_user_name);
		assertEquals("吴二", name.getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom),
		// which must be set for b.
		assertNotNull(name.getCompoundDrawables()[2]);
		assertEquals("长沙市 岳麓区", ((TextView)row.findViewById(R.id.tv_user_hometown)).getText().toString());
		TagViewGroup tags = (TagViewGroup)row.findViewById(R.id.vg_user_tag);
		// There is one child view per id in b's tag_ids "1,2".
		assertEquals(2, tags.getChildCount());
		// each tag in its own colour (GradientDrawable.getColor is newer than the API compiled against)
		assertEquals(Color.parseColor("#FF7F50"), ((ColorStateList)ReflectionHelpers.callInstanceMethod(
				tags.getChildAt(0).getBackground(), "getColor")).getDefaultColor());
		shot(main, "contacts_people");
		
		// scrolled to the end, the load-more row brings the next page, until there is none
		ListView lv = list.getListView();
		// A last position with no item is taken as the load-more row, and selecting it asks for
		// the next page. The loop stops once the last item is real, and after at most 10 rounds.
		for(int i = 0;i < 10 && lv.getItemAtPosition(lv.getCount() - 1) == null;++i){
			int count = lv.getCount();
			lv.setSelection(count - 1);
			shot(main, "contacts_people_more");
			// Either the list grew, or the old last position now holds an item, meaning the
			// load-more row has gone.
			waitFor(() -> lv.getCount() != count || lv.getItemAtPosition(count - 1) != null);
		}
		List<String> shown = new ArrayList<String>();
		for(int i = 0;i < lv.getCount();++i){
			// Only User items are collected, which skips the header and load-more rows.
			if(lv.getItemAtPosition(i) instanceof User){
				shown.add(((User)lv.getItemAtPosition(i)).getId());
			}
		}
		// Every one of the twenty users must turn up across the pages, and the set comparison
		// proves that no user came in twice.
		assertTrue(shown.containsAll(ids));
		assertEquals(shown.size(), new HashSet<String>(shown).size());
	}
	
	@Test
	public void searchFindsByKeywordOrNothing() throws Exception{
		StubAccounts a = StubAccounts.register("郑三");
		StubAccounts b = StubAccounts.register("冯四海");
		login(a);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText et = (EditText)search.findViewById(R.id.etSearch);
		ListView lv = search.getListView();
		
		// Only the text change starts the search here; no button is pressed.
		et.setText("四海");
		waitFor(() -> rowOf(lv, b.mId) != null);
		shot(search, "contacts_search");
		et.setText("查无此人");
		// no row, not even a no-result one: the search screen sets no such text
		waitFor(() -> lv.getCount() == lv.getHeaderViewsCount());
		shot(search, "contacts_search_none");
		// a field cleared before its search comes back stays empty
		boolean[] ended = {false};
		// The listener is added before typing, so the end of the search that follows is not
		// missed.
		AndroidEventManager.getInstance().addEventListener(TXEventCode.HTTP_SearchUser, e -> ended[0] = true);
		et.setText("四海");
		// The field is cleared straight away, before the search for "四海" has answered.
		et.setText("");
		waitFor(() -> ended[0]);
		// The late answer must not refill the list for the field that is now empty.
		assertEquals(lv.getHeaderViewsCount(), lv.getCount());
	}
	
	@Test
	public void followFromTheProfileThenUnfollowInMyFriends() throws Exception{
		StubAccounts a = StubAccounts.register("陈五");
		StubAccounts b = StubAccounts.register("褚六");
		// Setting b's signature gives the profile a value to wait for.
		StubAccounts.post(b, "user/chg", "signature", "天天开心");
		login(a);
		// "send message" pressed before the profile has come back (resumed, not yet idled)
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, 
				new Intent().putExtra("id", b.mId)).create().start().resume();
		UserInfoActivity info = c.get();
		info.findViewById(R.id.layout_send_message).performClick();
		c.visible();
		TXSingleChatActivity chat = next(info, TXSingleChatActivity.class);
		// The profile must still fill in even though the chat was opened first.
		waitFor(() -> "天天开心".equals(((TextView)info.findViewById(R.id.tv_sign)).getText().toString()));
		shot(info, "contacts_userinfo");
		waitFor(() -> chat.findViewById(R.id.btn_follow).isShown());
		chat.findViewById(R.id.btn_follow).performClick();
		// A follow from the chat screen is confirmed by b's relation to a reaching "3" on the back
		// end.
		waitFor(() -> relation(b, a).equals("3"));
		// b follows back, and the chat must then end with the followed-relation message.
		StubAccounts.post(b, "user/follow", "user_id", a.mId);
		ListView lv = (ListView)chat.findViewById(R.id.lv);
		waitFor(() -> lv.getCount() > 0 && chat.getString(R.string.message_call_relation_followed).equals(
				((XMessage)lv.getItemAtPosition(lv.getCount() - 1)).getContent()));
		
		MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		waitFor(() -> rowOf(friends.getListView(), b.mId) != null);
		shot(friends, "contacts_friends");
		// Visible child 1 is taken as b's row. Its menu opens a dialog, and OK in that dialog
		// removes b.
		friends.getListView().getChildAt(1).findViewById(R.id.layout_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(() -> rowOf(friends.getListView(), b.mId) == null);
		// After the unfollow, b's relation to a goes back to "2".
		assertEquals("2", relation(b, a));
	}
	
	@Test
	public void reportFromTheProfileThenBlackListAddedThereAndRemovedInTheList() throws Exception{
		StubAccounts a = StubAccounts.register("卫七");
		StubAccounts b = StubAccounts.register("蒋八");
		login(a);
		UserInfoActivity info = profile(b);
		// The profile has loaded once it shows b's id.
		waitFor(() -> b.mId.equals(((TextView)info.findViewById(R.id.tv_user_id)).getText().toString()));
		// The report-or-black sheet opens twice: first to report with a reason, then to
		// black-list.
		info.findViewById(R.id.layout_report_black).performClick();
		choose(info, R.string.user_info_actionsheet_report);
		choose(info, R.string.user_info_actionsheet_report_sex);
		waitForToast(R.string.user_info_report_success);
		
		info.findViewById(R.id.layout_report_black).performClick();
		choose(info, R.string.user_info_actionsheet_black);
		waitFor(() -> BlackListPlugin.getInterface().isInBlackList(b.mId));
		
		BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		waitFor(() -> rowOf(black.getListView(), b.mId) != null);
		shot(black, "contacts_blacklist");
		// Here the row's menu removes b at once, with no dialog to confirm.
		black.getListView().getChildAt(1).findViewById(R.id.layout_menu).performClick();
		// The empty-list text shows once the last entry is gone.
		waitFor(() -> withText(black.getListView(), "暂无黑名单") != null);
		assertEquals(false, BlackListPlugin.getInterface().isInBlackList(b.mId));
	}
	
	/** the item of the action sheet shown on a */
	private static void choose(Activity a,int textId) throws Exception{
		// The sheet item is found by its text anywhere in the window, once it has been drawn.
		waitFor(() -> withText(a.getWindow().getDecorView(), a.getString(textId)) != null);
		withText(a.getWindow().getDecorView(), a.getString(textId)).performClick();
	}
	
	private static UserInfoActivity profile(StubAccounts u){
		// A bare Activity serves as the launcher, so the profile opens the same way the app opens
		// it, with the user id passed by SystemUtils.launchIDActivity.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		SystemUtils.launchIDActivity(from, UserInfoActivity.class, u.mId);
		return next(from, UserInfoActivity.class);
	}
	
	/** the relation of who to other, as the stand-in tells who */
	private static String relation(StubAccounts who,StubAccounts other) throws Exception{
		// This is asked of the back end as who, not read from the app's screens.
		return StubAccounts.post(who, "user/relation", "user_id", other.mId).getString("relation");
	}
	
	/** a fresh row of the list for the user id (items User or user ids), or null */
	private static View rowOf(ListView lv,String userId){
		// An item matches if it is the id string itself or a User with that id, and the first
		// match wins. getView with a null convertView inflates a new row, so the match works even
		// for positions that are off screen.
		for(int i = 0;i < lv.getCount();++i){
			Object o = lv.getItemAtPosition(i);
			if(userId.equals(o) || o instanceof User && userId.equals(((User)o).getId())){
				return lv.getAdapter().getView(i, null, lv);
			}
		}
		return null;
	}
}

/*
 * Runs the group screens end to end. Accounts are registered and groups made through StubAccounts,
 * the app is logged in as one user at a time, activities are driven under Robolectric, and results
 * are checked both in the views and in the server's Store. group() fills mOwner, mMember, mGid and
 * mName, and chat() and ownersPage() read them, so those helpers must run after group().
 * Notification records are found by their status. Peers' Smack connections collect groupchat
 * messages to prove that sends arrive.
 */
package com.garbenor.tongxiang.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.im.XMessage;
import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.activity.TXGroupChatActivity;
import com.garbenor.tongxiang.activity.TabGroupActivity;
import com.garbenor.tongxiang.activity.my.MyGroupsActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.CircleImageView;
import com.zenravio.cichu.R;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

// the group screens as users run them against the stand-in; the app is logged in as one user at a time
public class GroupsTest extends TXTestCase {
	
	/**
	 * These four fields are set together by group() and read by the helpers that open that group's
	 * screens.
	 */
	private StubAccounts mOwner;
	private StubAccounts mMember;
	private String mGid;
	private String mName;
	
	@Test
	public void create() throws Exception{
		StubAccounts a = StubAccounts.register("老张");
		login(a);
		// The sensitive-word list is fetched and waited for here, so the second name check below
		// meets a loaded list and gives the sensitive-name toast.
		AndroidEventManager.getInstance().pushEvent(TXEventCode.HTTP_GetSensitiveWords);
		waitFor(() -> TXUtils.getNameSensitiveWords() != null);
		TabGroupActivity tab = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
		// The title's right button opens a popup menu. Its first item starts group creation.
		clickTitleRight(tab);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView)menu.getContentView();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		GroupCreateNameActivity name = next(tab, GroupCreateNameActivity.class);
		
		// With the name still empty, the empty-name toast is expected.
		clickTitleRight(name);
		waitForToast(name.getString(R.string.group_create_toast_name));
		((EditText)name.findViewById(R.id.et_groupname)).setText("客服之家");
		// This name is expected to be rejected by the fetched word list.
		clickTitleRight(name);
		waitForToast(name.getString(R.string.group_create_toast_name_sensitive));
		((EditText)name.findViewById(R.id.et_groupname)).setText("象棋会");
		shot(name, "group_create_name");
		clickTitleRight(name);
		GroupCreateTagActivity tag = next(name, GroupCreateTagActivity.class);
		ListView tags = tag.getListView();
		waitFor(() -> tags.getCount() > 2);
		// Going on with no tag checked gives the tag toast.
		clickTitleRight(tag);
		waitForToast(tag.getString(R.string.group_create_toast_tag));
		tags.getChildAt(3).findViewById(R.id.cb_tag).performClick();
		frame();
		shot(tag, "group_create_tag");
		clickTitleRight(tag);
		// The settings screen is started only after the tag step's work, so the test waits for it
		// rather than taking the next intent at once.
		GroupCreateSettingActivity setting = waitForNext(tag, GroupCreateSettingActivity.class);
		shot(setting, "group_create_setting");
		clickTitleRight(setting);
		// Finishing creation opens the new group's chat.
		next(setting, TXGroupChatActivity.class);
		
		waitFor(() -> groupOf(tab.getListView(), "象棋会") != null);
		shot(tab, "group_tab");
		MyGroupsActivity mine = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
		waitFor(() -> groupOf(mine.getListView(), "象棋会") != null);
		shot(mine, "group_mine");
		Group g = groupOf(mine.getListView(), "象棋会");
		// The creator's relation to the new group must be "1", and the checked tag must be the
		// interest tag.
		assertEquals("1", g.getRelation());
		assertEquals("兴趣", g.getTag().name);
	}
	
	@Test
	public void applyAndPass() throws Exception{
		group("书法社");
		// A second owner with a location close to b's creates another group, so a search can show
		// a distance. 书法社's owner registered with no location.
		StubAccounts.register("老钱", "lng", "116.40", "lat", "39.91").createGroup("书画院");
		StubAccounts b = StubAccounts.register("小吴", "lng", "116.39", "lat", "39.90");
		login(b);
		SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
		// a field cleared before its search comes back stays empty
		boolean[] ended = {false};
		// The listener fires when a group search event reaches it, so the wait below ends once the
		// first search is done.
		AndroidEventManager.getInstance().addEventListener(TXEventCode.HTTP_SearchGroup, e -> ended[0] = true);
		((EditText)search.findViewById(R.id.etSearch)).setText("书画");
		((EditText)search.findViewById(R.id.etSearch)).setText("");
		waitFor(() -> ended[0]);
		assertNull(groupOf(search.getListView(), "书画院"));
		((EditText)search.findViewById(R.id.etSearch)).setText("书画");
		waitFor(() -> groupOf(search.getListView(), "书画院") != null);
		// frame lets the list rebind its rows before they are read.
		frame();
		((EditText)search.findViewById(R.id.etSearch)).setText("书法");
		waitFor(() -> groupOf(search.getListView(), "书法社") != null);
		frame();
		// the row that showed 书画院's distance now shows 书法社, whose owner has no location
		assertEquals("", ((TextView)search.getListView().getChildAt(positionOf(search.getListView(), Group.class, 
				g -> "书法社".equals(g.getName()))).findViewById(R.id.tv_distance)).getText().toString());
		shot(search, "group_search");
		clickItem(search.getListView(), positionOf(search.getListView(), Group.class, g -> "书法社".equals(g.getName())));
		GroupInfoActivity info = next(search, GroupInfoActivity.class);
		// The apply layout becomes visible only once the group info has loaded for a non-member.
		waitFor(() -> info.findViewById(R.id.layout_apply).getVisibility() == View.VISIBLE);
		shot(info, "group_info_apply");
		info.findViewById(R.id.layout_apply).performClick();
		GroupApplyActivity apply = next(info, GroupApplyActivity.class);
		((EditText)apply.findViewById(R.id.et_apply)).setText("练了十年楷书");
		shot(apply, "group_apply");
		clickTitleRight(apply);
		waitForToast(apply.getString(R.string.group_apply_toast_send_success));
		
		switchTo(mOwner);
		// The owner's notification list must gain a record in status 1 that carries the
		// applicant's text. Its controller button moves it on, so a row in status 2 appears.
		Activity records = open(9, "GroupNotify", "群通知");
		ListView lv = (ListView)records.findViewById(R.id.lv);
		waitFor(() -> rowOf(lv, "1") != null);
		assertEquals("练了十年楷书", ((TextView)rowOf(lv, "1").findViewById(R.id.tv_content)).getText().toString());
		rowOf(lv, "1").findViewById(R.id.btn_controller).performClick();
		waitFor(() -> rowOf(lv, "2") != null);
		shot(records, "group_records_owner");
		
		switchTo(b);
		Activity mine = open(9, "GroupNotify", "群通知");
		ListView mlv = (ListView)mine.findViewById(R.id.lv);
		// The applicant's list must show a status 4 record and none in status 3. Tapping that
		// record opens the group chat.
		waitFor(() -> rowOf(mlv, "4") != null && rowOf(mlv, "3") == null);
		shot(mine, "group_records_applicant");
		clickItem(mlv, mlv.getPositionForView(rowOf(mlv, "4")));
		TXGroupChatActivity chat = next(mine, TXGroupChatActivity.class);
		// The collector is made on the owner's peer connection before sending, so the groupchat
		// message is caught.
		PacketCollector toA = peer(mOwner).createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		assertEquals("大家好", send(chat, "大家好"));
		assertEquals("大家好", ((Message)toA.nextResult(10000)).getBody());
	}
	
	@Test
	public void inviteAndAgree() throws Exception{
		GroupManageActivity manage = ownersPage("登山队");
		StubAccounts c = StubAccounts.register("小孙");
		// The owner follows c, so c is offered in the invite list.
		StubAccounts.post(mOwner, "user/follow", "user_id", c.mId);
		// tapped before the member list is back
		addButton(manage).performClick();
		// The add button gets a tag once the member list is back, and only then does a tap open
		// the invite screen.
		waitFor(() -> addButton(manage).getTag() != null);
		addButton(manage).performClick();
		GroupInviteActivity invite = next(manage, GroupInviteActivity.class);
		ListView lv = invite.getListView();
		waitFor(() -> lv.getCount() > 1);
		// The row at index 1 is checked, which is expected to be c.
		lv.getChildAt(1).findViewById(R.id.cb_user).performClick();
		shot(invite, "group_invite");
		clickTitleRight(invite);
		waitFor(() -> invite.isFinishing());
		
		switchTo(c);
		Activity records = open(9, "GroupNotify", "群通知");
		ListView rlv = (ListView)records.findViewById(R.id.lv);
		// c's list must gain a status 5 record. Agreeing turns it into status 6, and the Store
		// then lists c as a member.
		waitFor(() -> rowOf(rlv, "5") != null);
		rowOf(rlv, "5").findViewById(R.id.btn_controller).performClick();
		waitFor(() -> rowOf(rlv, "6") != null);
		shot(records, "group_records_invitee");
		assertTrue(Store.get().groupMemberIds(mGid).contains(c.mId));
		
		switchTo(mOwner);
		Activity mine = open(9, "GroupNotify", "群通知");
		ListView mlv = (ListView)mine.findViewById(R.id.lv);
		// The owner's list must then hold a status 8 record showing c's name and none in status 7.
		waitFor(() -> rowOf(mlv, "8") != null && rowOf(mlv, "7") == null);
		assertEquals("小孙", ((TextView)rowOf(mlv, "8").findViewById(R.id.tv_user_name)).getText().toString());
	}
	
	@Test
	public void changeInfo() throws Exception{
		GroupManageActivity manage = ownersPage("茶友会");
		
		manage.findViewById(R.id.layout_group_name).performClick();
		ChangeGroupNameActivity name = next(manage, ChangeGroupNameActivity.class);
		((EditText)name.findViewById(R.id.et_groupname)).setText("品茶会");
		clickTitleRight(name);
		waitFor(() -> name.isFinishing());
		manage.findViewById(R.id.layout_group_sign).performClick();
		ChangeGroupSignActivity sign = next(manage, ChangeGroupSignActivity.class);
		((EditText)sign.findViewById(R.id.et_signature)).setText("每周六下午品茶");
		shot(sign, "group_change_sign");
		clickTitleRight(sign);
		waitFor(() -> sign.isFinishing());
		manage.findViewById(R.id.layout_group_tag_p).performClick();
		ChangeGroupTagActivity tag = next(manage, ChangeGroupTagActivity.class);
		ListView tags = tag.getListView();
		waitFor(() -> tags.getCount() > 5);
		// the group's tag comes checked, one tag comes without a colour; then the user picks another
		((Tag)tags.getItemAtPosition(positionOf(tags, Tag.class, t -> "老乡会".equals(t.name)))).has_check = true;
		((Tag)tags.getItemAtPosition(positionOf(tags, Tag.class, t -> "交友".equals(t.name)))).color = "";
		// invalidateViews rebinds the rows, so the altered items are drawn with their new check
		// and colour before the tap.
		tags.invalidateViews();
		frame();
		// The assertion at the end expects the tag in row 6 to be the work tag.
		tags.getChildAt(6).findViewById(R.id.cb_tag).performClick();
		frame();
		clickTitleRight(tag);
		waitFor(() -> tag.isFinishing());
		
		manage.findViewById(R.id.layout_group_pic).performClick();
		// Picking from albums starts an intent. Its result carries a "path" extra naming a picture
		// file in the cache dir.
		text(manage, manage.getString(R.string.choose_from_albums)).performClick();
		Intent album = shadowOf(manage).getNextStartedActivity();
		shadowOf(manage).receiveResult(album, Activity.RESULT_OK, 
				new Intent().putExtra("path", picture(new File(manage.getCacheDir(), "tea.png"))));
		// The next intent is the crop step. Its EXTRA_OUTPUT Uri is handed to picture before the
		// crop result is delivered with no data.
		Intent crop = shadowOf(manage).getNextStartedActivity();
		picture(new File(((Uri)crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(manage).receiveResult(crop, Activity.RESULT_OK, null);
		// The picture counts as applied once the view holds a BitmapDrawable. settle then waits
		// for the progress view to go before the server detail is read.
		waitFor(() -> ((ImageView)manage.findViewById(R.id.img_group_pic)).getDrawable() instanceof BitmapDrawable);
		settle(manage);
		JSONObject g = StubAccounts.post(mOwner, "group/detail", "group_id", mGid);
		assertEquals("品茶会", g.getString("name"));
		assertEquals("每周六下午品茶", g.getString("signature"));
		assertEquals("品茶会", ((TextView)manage.findViewById(R.id.tv_group_name)).getText().toString());
		assertEquals("每周六下午品茶", ((TextView)manage.findViewById(R.id.tv_group_sign)).getText().toString());
		assertEquals("工作", ((TextView)manage.findViewById(R.id.tv_group_tag_name)).getText().toString());
		shot(manage, "group_manage");
	}
	
	@Test
	public void gag() throws Exception{
		GroupManageActivity manage = ownersPage("合唱团");
		manage.findViewById(R.id.tv_group_manage).performClick();
		GroupGagActivity gag = next(manage, GroupGagActivity.class);
		// Toggling the gag switch must change the group's status on the server to "2".
		gag.findViewById(R.id.tb_gag).performClick();
		settle(gag);
		assertEquals("2", StubAccounts.post(mOwner, "group/detail", "group_id", mGid).getString("status"));
		shot(gag, "group_gag");
		
		switchTo(mMember);
		TXGroupChatActivity chat = chat();
		ListView lv = (ListView)chat.findViewById(R.id.lv);
		// The member's chat must show the gag-on prompt. A send is then refused with the gag toast
		// and marked as not sent.
		waitFor(() -> messageOf(lv, chat.getString(R.string.group_manage_gag_open)) != null);
		PacketCollector toA = peer(mOwner).createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		send(chat, "能说话吗");
		waitForToast(chat.getString(R.string.group_gag_toast));
		assertFalse(messageOf(lv, "能说话吗").isSendSuccess());
		shot(chat, "group_gag_member");
		// The owner lifts the gag through the API with type 1. The close prompt must appear, and
		// the next send must reach the owner's connection.
		StubAccounts.post(mOwner, "group/gag", "group_id", mGid, "type", "1");
		waitFor(() -> messageOf(lv, chat.getString(R.string.group_manage_gag_close)) != null);
		send(chat, "终于能说话了");
		assertEquals("终于能说话了", ((Message)toA.nextResult(10000)).getBody());
	}
	
	@Test
	public void kick() throws Exception{
		GroupManageActivity manage = ownersPage("篮球队");
		manage.findViewById(R.id.layout_group_member).performClick();
		GroupMemberInfoActivity members = next(manage, GroupMemberInfoActivity.class);
		ListView lv = members.getListView();
		// The list must hold more than four items before row 4 is used.
		waitFor(() -> lv.getCount() > 4);
		// The title's right button puts the list in edit mode, showing each row's delete icon.
		clickTitleRight(members);
		frame();
		View delete = lv.getChildAt(4).findViewById(R.id.img_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		shot(members, "group_members_edit");
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// Deleting needs the dialog's OK. The member counts as removed once the Store no longer
		// lists them.
		waitFor(() -> !Store.get().groupMemberIds(mGid).contains(mMember.mId));
		
		switchTo(mMember);
		TXGroupChatActivity chat = (TXGroupChatActivity)open(2, mGid, mName);
		ListView clv = (ListView)chat.findViewById(R.id.lv);
		// The removed member's chat must show the removal prompt naming the owner. Sends fail and
		// the title's right button is hidden.
		waitFor(() -> messageOf(clv, chat.getString(R.string.group_prompt_you_been_removed, "老赵")) != null);
		send(chat, "为什么");
		assertFalse(messageOf(clv, "为什么").isSendSuccess());
		assertEquals(View.GONE, titleRight(chat).getVisibility());
		shot(chat, "group_kicked");
	}
	
	@Test
	public void move() throws Exception{
		GroupManageActivity manage = ownersPage("读书会");
		StubAccounts last = null;
		// Sixteen members join through invite and agree, so the move list is long enough to
		// scroll.
		for(int i = 0;i < 16;++i){
			last = StubAccounts.register("书友" + i);
			StubAccounts.post(mOwner, "group/invite", "group_id", mGid, "user_ids", last.mId);
			StubAccounts.post(last, "group/agreeinvite", "group_id", mGid, "user_id", mOwner.mId);
		}
		manage.findViewById(R.id.tv_group_quit).performClick();
		text(manage, manage.getString(R.string.group_item_move)).performClick();
		GroupMoveActivity move = next(manage, GroupMoveActivity.class);
		ListView lv = move.getListView();
		waitFor(() -> lv.getCount() > 16);
		// picks a member down the list, scrolls on and picks the last one instead
		check(lv, "书友7");
		check(lv, "书友15");
		clickTitleRight(move);
		shot(move, "group_move");
		waitFor(() -> move.isFinishing() && manage.isFinishing());
		// The Store's member list must start with the new owner after the move.
		assertEquals(last.mId, Store.get().groupMemberIds(mGid).get(0));
		
		switchTo(last);
		TXGroupChatActivity chat = chat();
		ListView clv = (ListView)chat.findViewById(R.id.lv);
		// The new owner's chat must show the host-change prompt, and its title button must then
		// lead to the manage page.
		waitFor(() -> messageOf(clv, chat.getString(R.string.group_host_change, "老赵", "书友15")) != null);
		clickTitleRight(chat);
		next(chat, GroupManageActivity.class);
	}
	
	@Test
	public void quit() throws Exception{
		group("跑步团");
		login(mMember);
		TXGroupChatActivity chat = chat();
		clickTitleRight(chat);
		GroupInfoActivity info = next(chat, GroupInfoActivity.class);
		// The info page counts as loaded once an add slot is found among the member avatars.
		waitFor(() -> addButton(info) != null);
		// tapped before the member list is back
		addButton(info).performClick();
		shot(info, "group_info_member");
		info.findViewById(R.id.tv_group_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// Quitting must close both the info page and the chat, and the Store must drop the member.
		waitFor(() -> info.isFinishing() && chat.isFinishing());
		assertFalse(Store.get().groupMemberIds(mGid).contains(mMember.mId));
	}
	
	@Test
	public void dissolve() throws Exception{
		GroupManageActivity manage = ownersPage("摄影社");
		manage.findViewById(R.id.tv_group_quit).performClick();
		View delete = text(manage, manage.getString(R.string.group_item_delete));
		shot(manage, "group_manage_sheet");
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(() -> manage.isFinishing());
		// Once dissolved, the Store has no member list for the group.
		assertNull(Store.get().groupMemberIds(mGid));
		
		switchTo(mMember);
		TXGroupChatActivity chat = (TXGroupChatActivity)open(2, mGid, mName);
		ListView clv = (ListView)chat.findViewById(R.id.lv);
		waitFor(() -> messageOf(clv, chat.getString(R.string.group_delete)) != null);
		assertEquals(View.GONE, titleRight(chat).getVisibility());
		// the page of the dissolved group, whose info never comes
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("id", mGid)).setup().get();
		waitFor(() -> !AndroidEventManager.getInstance().hasEventRunning(TXEventCode.HTTP_GetGroupInfo));
		// With no group info loaded, tapping each of these five views must start no activity.
		for(int id : new int[]{R.id.img_group_pic, R.id.layout_group_member, R.id.tv_group_share, R.id.layout_apply, R.id.tv_group_quit}){
			info.findViewById(id).performClick();
		}
		assertNull(shadowOf(info).getNextStartedActivity());
	}
	
	/** waits until the screen's progress view is gone */
	private static void settle(Activity a) throws Exception{
		// The check reads the visibility of the progress view's parent, so the screen must have a
		// view with id pb.
		waitFor(() -> ((View)a.findViewById(R.id.pb).getParent()).getVisibility() == View.GONE);
	}
	
	/** lets the screen draw its next frame, as between two taps */
	private static void frame(){
		// The main looper's clock moves on by 100 ms, and tasks due in that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
	
	/** a group of mOwner with mMember in it, made through the stand-in's API */
	private void group(String name) throws Exception{
		mOwner = StubAccounts.register("老赵");
		mMember = StubAccounts.register("小冯");
		mGid = mOwner.createGroup(name, mMember);
		mName = name;
	}
	
	/** the group chat, once it knows the user's relation to the group */
	private TXGroupChatActivity chat() throws Exception{
		TXGroupChatActivity chat = (TXGroupChatActivity)open(2, mGid, mName);
		waitFor(() -> titleRight(chat).getVisibility() == View.VISIBLE);
		return chat;
	}
	
	/** the owner's page of a new group, reached from its chat */
	private GroupManageActivity ownersPage(String name) throws Exception{
		group(name);
		login(mOwner);
		TXGroupChatActivity chat = chat();
		clickTitleRight(chat);
		GroupManageActivity manage = next(chat, GroupManageActivity.class);
		// The page counts as loaded once it shows the group's name.
		waitFor(() -> mName.equals(((TextView)manage.findViewById(R.id.tv_group_name)).getText().toString()));
		return manage;
	}
	
	/** scrolls the member's row to the top and taps its check box */
	private static void check(ListView lv,String name){
		int i = positionOf(lv, User.class, u -> name.equals(u.getName()));
		lv.setSelection(i);
		frame();
		// The adapter position is turned into a child index by subtracting the first visible
		// position. For example, item 15 with first visible 15 is child 0.
		lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.cb_user).performClick();
		frame();
	}
	
	private static CircleImageView addButton(Activity a){
		// The five member slots are scanned for the first that is an add button. The result is
		// null when none of them is.
		for(int id : new int[]{R.id.img_member_no1, R.id.img_member_no2, R.id.img_member_no3, R.id.img_member_no4, R.id.img_member_no5}){
			CircleImageView v = (CircleImageView)a.findViewById(id);
			if(v.isAdd()){
				return v;
			}
		}
		return null;
	}
	
	/** types text into the chat, sends it and gives back the text of the last message */
	private static String send(Activity chat,String text){
		((EditText)chat.findViewById(R.id.etTalk)).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
		ListView lv = (ListView)chat.findViewById(R.id.lv);
		// The adapter's last item is read right after the tap, without waiting, and it must be an
		// XMessage.
		return ((XMessage)lv.getItemAtPosition(lv.getCount() - 1)).getContent();
	}
	
	/** the position of the first item of that class that p accepts, -1 when there is none */
	private static <T> int positionOf(ListView lv,Class<T> cls,Predicate<T> p){
		for(int i = 0;i < lv.getCount();++i){
			Object o = lv.getItemAtPosition(i);
			if(cls.isInstance(o) && p.test(cls.cast(o))){
				return i;
			}
		}
		return -1;
	}
	
	private static Group groupOf(ListView lv,String name){
		int i = positionOf(lv, Group.class, g -> name.equals(g.getName()));
		// groupOf returns null when no group in the list has that name.
		return i < 0 ? null : (Group)lv.getItemAtPosition(i);
	}
	
	private static XMessage messageOf(ListView lv,String content){
		int i = positionOf(lv, XMessage.class, m -> content.equals(m.getContent()));
		// messageOf returns null when no message in the list has that content.
		return i < 0 ? null : (XMessage)lv.getItemAtPosition(i);
	}
	
	/** the row of the group record in that status */
	private static View rowOf(ListView lv,String status){
		// Every XMessage in the list must carry a GroupHttpInfo, or the cast throws. The result is
		// also null when the matching row is scrolled out of view.
		int i = positionOf(lv, XMessage.class, m -> status.equals(((GroupHttpInfo)m.getExtObj()).getStatus()));
		return i < 0 ? null : lv.getChildAt(i - lv.getFirstVisiblePosition());
	}
	
	private static void clickItem(ListView lv,int i){
		// The adapter position is turned into the child index of the row currently shown.
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, 0);
	}
	
	/** the view showing that text, once shown */
	private static View text(Activity a,String text) throws Exception{
		waitFor(() -> withText(a.getWindow().getDecorView(), text) != null);
		// The search is run again after the wait to return the view that was found.
		return withText(a.getWindow().getDecorView(), text);
	}
}

/*
 * Lists the group notices stored for one conversation, with new messages inserted at the top, and
 * lets the user act on them. Pressing the controller button on a notice with status "1" or "5"
 * sends an agree request carrying the new status "2" or "6". When that request succeeds, the new
 * status is written into the last clicked message, saved, and the list is redrawn. Tapping a
 * notice opens group info, the group chat or the sender's profile, depending on the notice's
 * origin and status. The clear button deletes every message for mId, and the menu view deletes a
 * single one.
 */
package com.garbenor.tongxiang.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenravio.cichu.R;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.tongxiang.activity.group.GroupInfoActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.im.ui.GroupNotifyViewProvider;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class RecordGroupActivity extends BaseChatActivity {

	/**
	 * Set on every view click and row tap; onEventRunEnd writes each successful agree result into
	 * whichever message this holds at that moment.
	 */
	protected XMessage mXMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsShowTime = false;
		super.onCreate(savedInstanceState);
		mListView.removeHeaderView();
		TXUtils.addTextButtonWithImageInTitleRight(this, R.string.btn_clear, R.drawable.nav_trashcan);
		// The local record-change event lets another part of the app swap out or refresh a notice
		// that is shown here.
		addAndManageEventListener(TXEventCode.LOCAL_GroupRecordChanged);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showYesNoDialog(R.string.message_record_group_clear_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					// Runs only on the positive button and deletes all messages stored for this
					// conversation id.
					pushEvent(EventCode.DB_DeleteMessage,mId);
				}
			}
		});
	}

	/**
	 * Puts the conversation id and display name into the extras named "id" and "name".
	 */
	public static void launch(Activity activity, String id, String name) {
		Intent i = new Intent(activity, RecordGroupActivity.class);
		i.putExtra("id", id);
		i.putExtra("name", name);

		activity.startActivity(i);
	}

	@Override
	protected int getFromType() {
		// 2: group chat type
		return 2;
	}

	@Override
	protected boolean isGroupChat() {
		return true;
	}

	@Override
	protected void onAddMessageViewProvider() {
		mMessageAdapter.addIMMessageViewProvider(new GroupNotifyViewProvider());
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		int eventcode = event.getEventCode();
		if (eventcode == TXEventCode.HTTP_Group_AgreeApply
				|| eventcode == TXEventCode.HTTP_Group_AgreeInvite) {
			if (event.isSuccess()) {
				// Parameter 1 is the status string pushed by onViewClicked, "2" or "6", and it is
				// saved with updateDB before the redraw.
				String status = (String) event.getParamAtIndex(1);
				XMessage m = mXMessage;
				GroupHttpInfo groupHttpInfo = (GroupHttpInfo) m.getExtObj();
				groupHttpInfo.setStatus(status);
				m.setExtObj(groupHttpInfo);
				m.updateDB();
				redrawMessage(null);
			}
		} else if (eventcode == TXEventCode.LOCAL_GroupRecordChanged) {
			// Parameter 0 is the message to drop from the list, and the Boolean in parameter 1
			// decides whether to redraw first; a null there would throw when it is unboxed.
			XMessage oldXm = (XMessage)event.getParamAtIndex(0);
			boolean redraw = (Boolean)event.getParamAtIndex(1);
			if(redraw){
				redrawMessage(null);
			}
			
			mMessageAdapter.removeItem(oldXm);
		}
	}
	
	@Override
	public void onViewClicked(XMessage m,int nViewId) {
		mXMessage = m;
		if (nViewId == R.id.btn_controller) {// 答应
			if (m != null) {
				GroupHttpInfo groupHttpInfo = (GroupHttpInfo) m.getExtObj();
				if (groupHttpInfo != null) {
					GroupHttpInfo sendGroupHttpInfo = new GroupHttpInfo();
					sendGroupHttpInfo.setUser_id(m.getUserId());
					sendGroupHttpInfo.setGroup_id(groupHttpInfo.getGroup_id());
					// Status "1" sends an apply-agree with "2", and "5" sends an invite-agree with
					// "6"; any other status sends nothing.
					if (groupHttpInfo.getStatus().equals("1")) {
						pushEvent(TXEventCode.HTTP_Group_AgreeApply,sendGroupHttpInfo,"2");
					} else if (groupHttpInfo.getStatus().equals("5")) {
						pushEvent(TXEventCode.HTTP_Group_AgreeInvite,sendGroupHttpInfo,"6");
					}
				}
			}
		}else if(nViewId == R.id.layout_menu){
			// runEvent deletes the message for this conversation and message id, and only then is
			// the row taken out of the adapter.
			mEventManager.runEvent(EventCode.DB_DeleteMessage, mId,m.getId());
			mMessageAdapter.removeItem(m);
		} else 
			super.onViewClicked(m, nViewId);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof XMessage){
			XMessage xm = (XMessage) item;
			mXMessage = xm;
			GroupHttpInfo groupHttpInfo = (GroupHttpInfo) xm.getExtObj();
			if (groupHttpInfo != null) {
				// For a group-origin notice, status "3" or "5" opens group info and "4" or "6"
				// opens the group chat (type 2) by name, while other statuses do nothing; any
				// other notice opens the sender's profile.
				if (groupHttpInfo.isFromGroup()) {
					if (groupHttpInfo.getStatus().equals("3")
							|| groupHttpInfo.getStatus().equals("5")) {
						SystemUtils.launchIDActivity(this,
								GroupInfoActivity.class,groupHttpInfo.getGroup_id());
					} else if (groupHttpInfo.getStatus().equals("4")
							|| groupHttpInfo.getStatus().equals("6")) {
						ActivityType.launchChatActivity(this,
								2, groupHttpInfo.getGroup_id(),
								groupHttpInfo.getName());
					}
				} else {
					SystemUtils.launchIDActivity(this, UserInfoActivity.class, xm.getUserId());
				}
			}
		}
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Returning true marks every long click as handled and skips super, so long clicks do
		// nothing on this screen.
		return true;
	}

	@Override
	protected void onReceiveMessage(XMessage m) {
		// New messages go to index 0, at the top; a message still unread takes its read flag from
		// mIsReaded.
		mMessageAdapter.addItem(0, m);
		if (!m.isReaded()) {
			m.setReaded(mIsReaded);
		}
	}
	
	@Override
	protected List<XMessage> onLoadOnePageMessage(int nPosition) {
		List<XMessage> messages =  super.onLoadOnePageMessage(nPosition);
		// Each loaded page is reordered with TXUtils.sortMessagesBySendTime before it is shown.
		return TXUtils.sortMessagesBySendTime(messages);
	}
	
	@Override
	protected void onOnePageLoaded(int nCount) {
		super.onOnePageLoaded(nCount);
		// The jump to the first row is posted with a 100 ms delay on the list rather than made
		// during this callback.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.setSelection(0);
			}
		}, 100);
	}
	
}

/*
 * Shows one conversation, named by the id and name extras, paged from the message database 20 rows
 * at a time with the newest page first. A type-0 time row goes before any message that follows a
 * gap of more than five minutes. Pulling down prepends older pages, messages of this conversation
 * that arrive are appended through addMessage, and a whole-conversation delete empties the list.
 * While the screen is resumed, arriving messages count as read and the recent chat unread count is
 * cleared.
 */
package com.garbenor.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个会话的消息列表（extra "id"、"name"），按页从数据库读取，收到的消息加在后面
 */
public abstract class BaseChatActivity extends XBaseActivity implements AdapterView.OnItemClickListener,
															AdapterView.OnItemLongClickListener,
															IMMessageViewProvider.OnViewClickListener,
															XChatListView.OnPullDownListener{
	
	private static final int PAGE_SIZE = 20;
	private static final long TIME_SPACE = 5 * 60 * 1000;
	
	protected boolean mIsShowTime = true;
	
	protected String mId;
	
	protected String mName;
	
	protected XChatListView mListView;
	
	protected IMMessageAdapter mMessageAdapter;
	
	/** 界面在前台，收到的消息即为已读 */
	protected boolean mIsReaded;
	
	private int mLoadedCount;
	
	private XMessage mLastMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mId is read before super.onCreate so it is already set while the base class creates the
		// screen.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		mName = getIntent().getStringExtra("name");
		if(mName == null && !isGroupChat()){
			mName = VCardProvider.getInstance().getCacheName(mId);
		}
		if(mTextViewTitle != null){
			mTextViewTitle.setText(mName);
		}
		mListView = (XChatListView)findViewById(R.id.lv);
		mMessageAdapter = new IMMessageAdapter(this);
		onAddMessageViewProvider();
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnPullDownListener(this);
		addAndManageEventListener(EventCode.IM_ReceiveMessage);
		addAndManageEventListener(EventCode.HandleRecentChat);
		addAndManageEventListener(EventCode.DB_DeleteMessage);
		onPullDownToLoad();
	}
	
	protected abstract int getFromType();
	
	protected abstract boolean isGroupChat();
	
	protected void onAddMessageViewProvider(){
		IMMessageViewProviderFactory f = IMMessageViewProvider.getIMMessageViewProviderFactory();
		if(f != null){
			for(IMMessageViewProvider p : f.createIMMessageViewProviders(this)){
				mMessageAdapter.addIMMessageViewProvider(p);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsReaded = true;
		// Marks loaded unread messages as read and saves each one, then clears the conversation's
		// unread count.
		for(XMessage m : mMessageAdapter.getAllItem()){
			if(!m.isReaded()){
				m.setReaded(true);
				m.updateDB();
			}
		}
		RecentChatManager.getInstance().clearUnreadCount(mId);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsReaded = false;
	}
	
	@Override
	public void onPullDownToLoad() {
		mLoadedCount = 0;
		// The database offset counts only real messages: 20 messages plus 3 time rows give offset
		// 20, so the next read starts at the 21st stored message.
		for(XMessage m : mMessageAdapter.getAllItem()){
			if(m.getType() != 0){// 时间条不在数据库中
				++mLoadedCount;
			}
		}
		List<XMessage> ms = onLoadOnePageMessage(mLoadedCount);
		// A short page means no older messages remain, so the pull-down header is removed.
		if(ms.size() < PAGE_SIZE){
			mListView.removeHeaderView();
		}
		mLoadedCount += ms.size();
		if(mIsShowTime){
			// Time rows are computed within the page only, so the page's first message always gets
			// one.
			ms = addTimeMessages(ms, null);
		}
		mMessageAdapter.addAll(0, ms);
		// Only the first load sets mLastMessage, and the last entry there is the newest real
		// message because time rows come before their message.
		if(mLastMessage == null && !ms.isEmpty()){
			mLastMessage = ms.get(ms.size() - 1);
		}
		onOnePageLoaded(ms.size());
	}
	
	protected List<XMessage> onLoadOnePageMessage(int nPosition){
		return MessageBaseRunner.readMessages(mId, getFromType(), nPosition, PAGE_SIZE);
	}
	
	/**
	 * @param nCount 加在列表前面的条数
	 */
	protected void onOnePageLoaded(int nCount){
		// The first page scrolls to the bottom; later pages keep the old top row in view, e.g. 15
		// added rows and 1 header select position 16.
		mListView.setSelection(mLoadedCount <= PAGE_SIZE ? mListView.getCount() - 1 
				: nCount + mListView.getHeaderViewsCount());
	}
	
	/** 间隔超过5分钟的消息前加一条时间 */
	private List<XMessage> addTimeMessages(List<XMessage> ms,XMessage prev){
		List<XMessage> ret = new ArrayList<XMessage>();
		for(XMessage m : ms){
			// A null prev gives the first message a time row; sends at 10:00, 10:03 and 10:09 get
			// time rows before 10:00 and 10:09 only.
			if(prev == null || m.getSendTime() - prev.getSendTime() > TIME_SPACE){
				XMessage time = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 0);
				time.setSendTime(m.getSendTime());
				ret.add(time);
			}
			ret.add(prev = m);
		}
		return ret;
	}
	
	/** 在列表最后加一条消息 */
	protected void addMessage(XMessage m){
		// Comparing with mLastMessage adds a time row when the list was empty or the new message
		// comes more than five minutes after the previous one.
		mMessageAdapter.addAll(mIsShowTime ? addTimeMessages(Collections.singletonList(m), mLastMessage) 
				: Collections.singletonList(m));
		mLastMessage = m;
		mListView.setSelection(mListView.getCount() - 1);
	}
	
	protected void onReceiveMessage(XMessage m){
		addMessage(m);
		if(!m.isReaded()){
			// Messages that are already read stay read; unread ones become read only while the
			// screen is resumed.
			m.setReaded(mIsReaded);
		}
	}
	
	private boolean isChatMessage(Object o){
		if(o instanceof XMessage){
			XMessage m = (XMessage)o;
			return m.isFromGroup() == isGroupChat() && mId.equals(m.getOtherSideId());
		}
		return false;
	}
	
	protected void redrawMessage(XMessage m){
		mMessageAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		Object o = event.getParamAtIndex(0);
		if(code == EventCode.IM_ReceiveMessage && isChatMessage(o)){
			onReceiveMessage((XMessage)o);
		}else if(code == EventCode.HandleRecentChat && isChatMessage(o)){
			// The contains check stops a message that was already appended on receipt from
			// appearing twice.
			if(!mMessageAdapter.getAllItem().contains(o)){
				// sent from elsewhere (IMKernel.requestSendSimpleMessage: a call record)
				addMessage((XMessage)o);
			}
			// 收到的消息已保存、计入未读后，看到的改为已读（自己的消息保存时已是已读）
			if(!((XMessage)o).isFromSelf() && ((XMessage)o).isReaded() && mIsReaded){
				((XMessage)o).updateDB();
				RecentChatManager.getInstance().clearUnreadCount(mId);
			}
		}else if(code == EventCode.DB_DeleteMessage && mId.equals(o) && event.getParamAtIndex(1) == null){
			mMessageAdapter.clear();
			mLastMessage = null;
		}
	}
	
	@Override
	public void onViewClicked(XMessage msg, int viewId) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}

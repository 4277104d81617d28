/*
 * Chat input bar with a text/voice switch, an emoji panel and a "more" panel of send plugins. Its
 * actions are handed to the hosting ChatActivity, so the view's context must be one. The
 * constructor instantiates each expression provider listed in
 * IMGlobalSetting.editViewExpProviders, and each provider adds a tab and a content page; tapping a
 * tab shows only its page. The emoji and "more" panels exclude each other and the soft keyboard.
 * Holding the talk button records AMR audio to a cache file, and releasing it after at least one
 * second sends it as a voice message.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.media.MediaRecorder;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.RecordCheckListener;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天输入栏（布局chatedit）：文字、表情、按住说话和"更多"（SendPlugin）；结果交给所在的ChatActivity
 */
public class XChatEditView extends LinearLayout implements View.OnClickListener,
														AdapterView.OnItemClickListener,
														View.OnTouchListener{
	
	/**
	 * Receives whether text is present, both at registration and after every text change, so it
	 * can swap the send and add buttons.
	 */
	public interface SendBtnShowHandler{
		public void onShowSendBtn(boolean bShow);
	}
	
	/** 表情页：标签和内容 */
	public interface ExpressionProvider{
		public View getTabView(Context context);
		
		public View getContentView(XChatEditView editView);
	}
	
	/** 有文字时显示发送按钮，否则显示"更多" */
	public static class SimpleSendBtnShowHandler implements SendBtnShowHandler{
		private final View mSendBtn;
		private final View mAddBtn;
		
		public SimpleSendBtnShowHandler(View sendBtn,View addBtn){
			mSendBtn = sendBtn;
			mAddBtn = addBtn;
		}

		@Override
		public void onShowSendBtn(boolean bShow) {
			mSendBtn.setVisibility(bShow ? View.VISIBLE : View.GONE);
			mAddBtn.setVisibility(bShow ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Whether voice mode also hides the emoji button; it is false unless a subclass sets it.
	 */
	protected boolean mIsHideExpressionBtnWhenSwitchVoice;
	
	protected ImageView mBtnSwitch;
	protected View mViewInput;
	protected EditText mEditText;
	protected View mBtnExpression;
	protected View mBtnPressTalk;
	protected View mViewExpressionSet;
	protected View mViewMoreSet;
	
	/**
	 * Reflects only the last show/hideInputMethod call, not the keyboard's real state.
	 */
	protected boolean mInputMethodVisible;
	
	/**
	 * Insertion order makes the first provider the default tab.
	 */
	protected Map<View, ExpressionProvider> mMapTabToExpressionTab = new LinkedHashMap<View, ExpressionProvider>();
	
	/**
	 * Every plugin added so far; the "more" pager adapter is rebuilt from this list on each add.
	 */
	private final List<SendPlugin> mSendPlugins = new ArrayList<SendPlugin>();
	
	private ViewPager mViewPagerMore;
	
	private SendBtnShowHandler mSendBtnShowHandler;
	
	private MediaRecorder mRecorder;
	
	/**
	 * Event time of the press that began recording, in MotionEvent's uptime milliseconds.
	 */
	private long mRecordStartTime;

	public XChatEditView(Context context) {
		this(context, null);
	}
	
	public XChatEditView(Context context,AttributeSet attrs){
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.chatedit, this);
		mBtnSwitch = (ImageView)findViewById(R.id.btnSwitch);
		mViewInput = findViewById(R.id.viewInput);
		mEditText = (EditText)findViewById(R.id.etTalk);
		mBtnExpression = findViewById(R.id.btnExpression);
		mBtnPressTalk = findViewById(R.id.btnPressTalk);
		mViewExpressionSet = findViewById(R.id.viewExpressionSet);
		mViewMoreSet = findViewById(R.id.viewMoreSet);
		mViewPagerMore = (ViewPager)findViewById(R.id.vpMore);
		// All five ids route to onClick; expression tabs are added to the same listener further
		// down.
		for(int id : new int[]{R.id.btnSwitch, R.id.etTalk, R.id.btnExpression, R.id.btnSend, R.id.btnAdd}){
			findViewById(id).setOnClickListener(this);
		}
		mBtnPressTalk.setOnTouchListener(this);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(mSendBtnShowHandler != null){
					mSendBtnShowHandler.onShowSendBtn(s.length() > 0);
				}
			}
		});
		ViewGroup tabs = (ViewGroup)findViewById(R.id.viewExpressionTab);
		ViewGroup contents = (ViewGroup)findViewById(R.id.viewExpressionContent);
		for(Class<?> c : IMGlobalSetting.editViewExpProviders){
			try{
				// Providers need a public no-arg constructor. A provider that fails to build is
				// logged and skipped, and the rest still load.
				ExpressionProvider p = (ExpressionProvider)c.newInstance();
				View tab = p.getTabView(context);
				tab.setOnClickListener(this);
				// Each tab is 48dp wide and as tall as the tab row.
				tabs.addView(tab, SystemUtils.dipToPixel(context, 48), LayoutParams.MATCH_PARENT);
				contents.addView(p.getContentView(this));
				mMapTabToExpressionTab.put(tab, p);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The first provider's tab starts selected; with no providers, nothing is selected.
		if(!mMapTabToExpressionTab.isEmpty()){
			setExpressionCurrentTabInternal(mMapTabToExpressionTab.values().iterator().next());
		}
	}
	
	public void registerSendBtnShowHandler(SendBtnShowHandler handler){
		mSendBtnShowHandler = handler;
		// Called right away so the buttons match any text already present.
		handler.onShowSendBtn(mEditText.length() > 0);
	}
	
	public void addSendPlugin(SendPlugin sp){
		mSendPlugins.add(sp);
		// A new adapter is set on every add, which rebuilds all pages.
		mViewPagerMore.setAdapter(onCreateMorePagerAdapter(mSendPlugins));
	}
	
	protected MorePagerAdapter onCreateMorePagerAdapter(List<SendPlugin> listPlugin){
		return new MorePagerAdapter(listPlugin, this);
	}
	
	public void switchToVoice(){
		mBtnSwitch.setImageResource(R.drawable.msg_bar_text);
		mViewInput.setVisibility(View.GONE);
		mBtnPressTalk.setVisibility(View.VISIBLE);
		mBtnExpression.setVisibility(mIsHideExpressionBtnWhenSwitchVoice ? View.GONE : View.VISIBLE);
		hideInputMethod();
	}
	
	public void switchToTextInput(boolean bShowInputMethod){
		mBtnSwitch.setImageResource(R.drawable.msg_bar_voice);
		mViewInput.setVisibility(View.VISIBLE);
		mBtnPressTalk.setVisibility(View.GONE);
		mBtnExpression.setVisibility(View.VISIBLE);
		if(bShowInputMethod){
			showInputMethod();
		}
	}
	
	protected void onClickSwitchBtn(View v){
		// The visibility of the input view decides which mode is current.
		if(mViewInput.getVisibility() == View.VISIBLE){
			switchToVoice();
		}else{
			switchToTextInput(true);
		}
	}
	
	/**
	 * @param bAnim 本实现没有动画
	 */
	protected void hidePullUpView(View v,boolean bAnim){
		v.setVisibility(View.GONE);
	}
	
	/** 表情和"更多"只显示一个 */
	protected void showPullUpview(View v){
		hideInputMethod();
		// Hides the other panel first so only one panel shows.
		hidePullUpView(v == mViewMoreSet ? mViewExpressionSet : mViewMoreSet, false);
		v.setVisibility(View.VISIBLE);
	}
	
	protected boolean isPullUpViewVisible(View v){
		return v.getVisibility() == View.VISIBLE;
	}
	
	protected void showInputMethod(){
		// Opening the keyboard closes both panels.
		hidePullUpView(mViewExpressionSet, true);
		hidePullUpView(mViewMoreSet, true);
		mEditText.requestFocus();
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 0);
		mInputMethodVisible = true;
	}
	
	protected void hideInputMethod(){
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		mInputMethodVisible = false;
	}
	
	protected void setExpressionCurrentTabInternal(ExpressionProvider provider){
		for(Map.Entry<View, ExpressionProvider> e : mMapTabToExpressionTab.entrySet()){
			e.getKey().setSelected(e.getValue() == provider);
			// getContentView is called on every pass, so a provider must return the same view each
			// time for this to toggle the page added in the constructor.
			e.getValue().getContentView(this).setVisibility(e.getValue() == provider ? View.VISIBLE : View.GONE);
		}
	}
	
	/** 空白的文字不发送 */
	protected void sendText(String text){
		// Whitespace-only text is not sent. Other text is sent untrimmed, and the box is cleared
		// only after sending.
		if(!TextUtils.isEmpty(text.trim())){
			((ChatActivity)getContext()).sendText(text);
			mEditText.setText(null);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnSwitch){
			onClickSwitchBtn(v);
		}else if(id == R.id.etTalk){
			showInputMethod();
		}else if(id == R.id.btnSend){
			sendText(mEditText.getText().toString());
		}else if(id == R.id.btnAdd){
			showPullUpview(mViewMoreSet);
		}else if(v == mBtnExpression){
			showPullUpview(mViewExpressionSet);
		}else{
			// Any other clicked view is treated as an expression tab and looked up in the map.
			setExpressionCurrentTabInternal(mMapTabToExpressionTab.get(v));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The "more" panel closes before the plugin runs.
		hidePullUpView(mViewMoreSet, true);
		((ChatActivity)getContext()).onSendPlugin((SendPlugin)parent.getItemAtPosition(position));
	}
	
	private File getRecordFile(){
		// One fixed file is reused for every recording, so each new press overwrites the last one.
		return new File(SystemUtils.getExternalCachePath(getContext()), "record.amr");
	}
	
	/** 按住录音，松开发送；RecordCheckListener可以不让录 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// If any listener refuses, the press is consumed without recording.
			for(RecordCheckListener l : XApplication.getManagers(RecordCheckListener.class)){
				if(!l.onRecordCheck()){
					return true;
				}
			}
			try{
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(getRecordFile().getAbsolutePath());
				mRecorder.prepare();
				mRecorder.start();
				// The start time is taken only after the recorder has started.
				mRecordStartTime = event.getEventTime();
				v.setPressed(true);
			}catch(Exception e){
				// On any setup failure the recorder is released and nulled, so the matching up
				// event is ignored.
				stopRecord();
				ToastManager.getInstance(getContext()).show(R.string.prompt_record_fail);
			}
		}else if(mRecorder != null && (event.getAction() == MotionEvent.ACTION_UP 
				|| event.getAction() == MotionEvent.ACTION_CANCEL)){
			// Only an up or cancel with a live recorder ends a recording. A 2.7 s press gives
			// seconds = 2 by integer division; a 0.8 s press gives 0 and is refused.
			v.setPressed(false);
			stopRecord();
			int seconds = (int)((event.getEventTime() - mRecordStartTime) / 1000);
			// A cancel deletes the file silently; a press under one second deletes it and shows a
			// toast.
			if(event.getAction() == MotionEvent.ACTION_CANCEL){
				getRecordFile().delete();
			}else if(seconds < 1){
				getRecordFile().delete();
				ToastManager.getInstance(getContext()).show(R.string.prompt_record_fail);
			}else{
				((ChatActivity)getContext()).sendVoice(getRecordFile().getAbsolutePath(), seconds);
			}
		}
		return true;
	}
	
	private void stopRecord(){
		try{
			// stop can throw, for example when almost nothing was recorded; release and clearing
			// still run afterwards.
			mRecorder.stop();
		}catch(Exception e){
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
	}
	
	/** "更多"的各页 */
	public static class MorePagerAdapter extends GridPagerAdapter<SendPlugin>{
		
		public MorePagerAdapter(List<SendPlugin> listPlugin,AdapterView.OnItemClickListener listener){
			// Item clicks go to the given listener, which is the edit view itself, and so reach
			// its onItemClick.
			super(listPlugin, 8, 4, listener);
		}
		
		@Override
		View getItemView(SendPlugin sp, int index, View convertView, ViewGroup parent) {
			// A passed-in row is reused; only its icon and name are refreshed.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_sendplugin);
			}
			((ImageView)convertView.findViewById(R.id.iv)).setImageResource(sp.mIconResId);
			((TextView)convertView.findViewById(R.id.tv)).setText(sp.mName);
			return convertView;
		}
	}
}

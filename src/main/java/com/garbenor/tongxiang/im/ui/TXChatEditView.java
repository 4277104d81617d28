/*
 * Chat input bar that opens in voice mode and switches among voice, keyboard text, the expression
 * panel and the "more" panel. Click handling in onClick routes each control to a mode switch. The
 * mIsTextInputMode flag records which icon the expression button shows and so which way its next
 * click goes. Voice mode hides the expression button and widens the margins around the add button,
 * and text mode narrows them again. The "more" panel's pages are built as three-column plugin
 * grids.
 */
package com.garbenor.tongxiang.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenravio.cichu.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class TXChatEditView extends XChatEditView{

	public TXChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected View mImageButtonAdd;
	
	public TXChatEditView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Runs after the superclass constructor and this class's field initializers, so
	 * mIsTextInputMode is already true here.
	 */
	private void init(){
		mIsHideExpressionBtnWhenSwitchVoice = true;
		// mImageButtonAdd is assigned inside this call, before switchToVoice below uses it in
		// setMarginWide.
		registerSendBtnShowHandler(new SimpleSendBtnShowHandler(findViewById(R.id.btnSend), mImageButtonAdd = findViewById(R.id.btnAdd)));
		switchToVoice();
	}
	
	@Override
	public void switchToVoice() {
		mBtnSwitch.setImageResource(R.drawable.msg_bar_text);
		mViewInput.setVisibility(View.GONE);
		mBtnPressTalk.setVisibility(View.VISIBLE);
		hidePullUpView(mViewExpressionSet, true);
		hidePullUpView(mViewMoreSet, true);
		hideInputMethod();
		
		if(mIsHideExpressionBtnWhenSwitchVoice){
			if(mBtnExpression != null){
				mBtnExpression.setVisibility(View.GONE);
			}
			setMarginWide();
		}
	}
	
	/**
	 * True means the expression button shows the emotion icon and its next click opens the
	 * expression panel. False means the panel is open and the next click returns to the keyboard.
	 */
	protected boolean mIsTextInputMode = true;
	
	/**
	 * Sets 17dp on both sides, used once the expression button is hidden in voice mode. The cast
	 * requires the add button's parent to be a LinearLayout.
	 */
	public void setMarginWide(){
		if(mImageButtonAdd != null){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageButtonAdd.getLayoutParams();
			lp.leftMargin = SystemUtils.dipToPixel(XApplication.getApplication(), 17);
			lp.rightMargin = SystemUtils.dipToPixel(XApplication.getApplication(), 17);
			mImageButtonAdd.setLayoutParams(lp);
		}
	}
	
	/**
	 * Sets 10dp on both sides, used by switchToTextInput when the expression button can be visible
	 * again.
	 */
	public void setMarginNarrow(){
		if(mImageButtonAdd != null){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageButtonAdd.getLayoutParams();
			lp.leftMargin = SystemUtils.dipToPixel(XApplication.getApplication(), 10);
			lp.rightMargin = SystemUtils.dipToPixel(XApplication.getApplication(), 10);
			mImageButtonAdd.setLayoutParams(lp);
		}
	}
	
	public void switchExpressionToTextInput(){
		mBtnExpression.setBackgroundResource(R.drawable.msg_bar_emotion);
		showInputMethod();
		mIsTextInputMode = true;
	}
	
	public void switchTextInputToExpression(){
		mBtnExpression.setBackgroundResource(R.drawable.msg_bar_text);
		hidePullUpView(mViewExpressionSet, true);
		hidePullUpView(mViewMoreSet, true);
		hideInputMethod();
		
		// -1 marks that no selection was captured, so none is restored below.
		int nSelectionStart = -1;
		int nSelectionEnd = -1;
		if(mInputMethodVisible){
			nSelectionStart = mEditText.getSelectionStart();
			nSelectionEnd = mEditText.getSelectionEnd();
		}
		showPullUpview(mViewExpressionSet);
		
		mBtnSwitch.setImageResource(R.drawable.msg_bar_voice);
		mViewInput.setVisibility(View.VISIBLE);
		mBtnPressTalk.setVisibility(View.GONE);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		
		// Restored after requestFocus so the caret keeps its place once the field regains focus.
		if(nSelectionStart != -1){
			mEditText.setSelection(nSelectionStart, nSelectionEnd);
		}
		mIsTextInputMode = false;
	}
	
	@Override
	public void onClick(View v) {
		int nId = v.getId();
		// Matched by reference before the id checks. Any view not matched below is treated as an
		// expression tab and looked up in mMapTabToExpressionTab.
		if(v == mBtnExpression){
			if(mIsTextInputMode){
				switchTextInputToExpression();
			}else{
				switchExpressionToTextInput();
			}
		}else if(nId == R.id.btnSwitch){
			onClickSwitchBtn(v);
		}else if(nId == R.id.etTalk){
			showInputMethod();
		}else if(nId == R.id.btnSend){
			String strMessage = mEditText.getText().toString();
			sendText(strMessage);
		}else if(nId == R.id.btnAdd){
			if(isPullUpViewVisible(mViewMoreSet)){
				hidePullUpView(mViewMoreSet, true);
			}else{
				showPullUpview(mViewMoreSet);
			}
			// Resets the icon and flag so the next expression click opens the expression panel
			// rather than the keyboard.
			mBtnExpression.setBackgroundResource(R.drawable.msg_bar_emotion);
			mIsTextInputMode = true;
		}else{
			setExpressionCurrentTabInternal(mMapTabToExpressionTab.get(v));
		}
	}
	
	@Override
	public void switchToTextInput(boolean bShowInputMethod) {
		super.switchToTextInput(bShowInputMethod);
		mBtnExpression.setBackgroundResource(R.drawable.msg_bar_emotion);
		mIsTextInputMode = true;
		setMarginNarrow();
	}
	
	@Override
	protected MorePagerAdapter onCreateMorePagerAdapter(List<SendPlugin> listPlugin) {
		// The chat view itself is the grid's item click listener.
		return new TXMorePagerAdapter(listPlugin,this);
	}
	
	private static class TXMorePagerAdapter extends MorePagerAdapter{

		public TXMorePagerAdapter(List<SendPlugin> listPlugin,
				AdapterView.OnItemClickListener listener) {
			super(listPlugin, listener);
		}
		
		@Override
		public GridView onCreateGridView(Context context) {
			// With STRETCH_SPACING, width left over after three 100dp columns goes into the gaps
			// between them. The transparent selector removes the press highlight.
			GridView gv_chat_more = new GridView(context);
			int nVSpace = SystemUtils.dipToPixel(context,10);
			gv_chat_more.setColumnWidth(SystemUtils.dipToPixel(context,100));
			gv_chat_more.setNumColumns(3);
			gv_chat_more.setVerticalSpacing(nVSpace);
			gv_chat_more.setCacheColorHint(Color.TRANSPARENT);
			gv_chat_more.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv_chat_more.setStretchMode(GridView.STRETCH_SPACING);
			int nPadding = SystemUtils.dipToPixel(context,10);
			gv_chat_more.setPadding(nPadding, SystemUtils.dipToPixel(context,8), nPadding, 0);
			return gv_chat_more;
		}
		
	}
}

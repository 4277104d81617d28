/*
 * A full-screen user search screen: text typed in the search field drives a pull-to-refresh list
 * of users loaded from a search endpoint. onCreate clears the create-time refresh flag, calls
 * disableRefresh and injects the annotated views. It then registers a SimpleGetListRunner for
 * HTTP_SearchUser and attaches a SimplePullToRefreshPlugin tied to the search field and the shared
 * adapter. Tapping a User opens UserInfoActivity with that user's id, moving a finger over the
 * list hides the keyboard, and the cancel text finishes the activity.
 */
package com.garbenor.tongxiang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.tongxiang.adapter.UserItemListAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.SimpleGetListRunner;
import com.garbenor.tongxiang.view.edit.EditTextDelHelper;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity  extends PullToRefreshActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.etSearch)
	EditText mEditSearch;
	@ViewInject(click = "onClick", id = R.id.tvCancel)
    TextView mTextCancel;
	@ViewInject(id = R.id.ivClean)
	ImageView mImgClean;
	
	private EditTextDelHelper mEditTextDelHelper;
	private UserItemListAdapter mUserItemListAdapter;
	
	public SearchActivity() {
		// Built in the constructor, before onCreate, so the plugin registration and
		// onCreateAdapter hand out the same adapter instance.
		mUserItemListAdapter = new UserItemListAdapter(this,true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		disableRefresh();
		// Must come before registerPlugin and initView, because both read mEditSearch and
		// mImgClean, which stay null until injection.
		FinalActivity.initInjectedView(this);
		
		mEventManager.registerEventRunner(TXEventCode.HTTP_SearchUser, 
				new SimpleGetListRunner("http://api.service.example/tongxiangapi/user/search", User.class));
		// The plugin sends the text of mEditSearch under the "keyword" parameter and loads results
		// with the runner registered just above for the same event code.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mUserItemListAdapter).setLoadEventCode(TXEventCode.HTTP_SearchUser).
				setSearchEditText(mEditSearch).setSearchHttpKey("keyword"));
		
		initView();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}
	
	private void initView(){
		mEditSearch.setHint(R.string.message_menu_search_hint);
		
		mEditTextDelHelper = new EditTextDelHelper(mEditSearch, mImgClean);
		
		getListView().setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Only ACTION_MOVE hides the keyboard, so taps do not. Returning false
							// leaves the event to the list, so scrolling and item clicks still
							// work.
							if (event.getAction() == MotionEvent.ACTION_MOVE) {
								hideInputSoft();
							}
							return false;
						}
					});
		
		mEditSearch.postDelayed(new Runnable() {
					
			@Override
			public void run() {
				showInputMethod(mEditSearch);
			}
		}, 200);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mUserItemListAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Items that are not a User open nothing.
		if(item instanceof User){
			SystemUtils.launchIDActivity(this, UserInfoActivity.class, ((User)item).getId());
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvCancel){
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        mEditTextDelHelper.onDestory();
    }
	
	public void showInputMethod(EditText editText) {
		editText.setFocusableInTouchMode(true);
		// The view is made focusable in touch mode so that requestFocus can succeed; showSoftInput
		// acts on this focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	
	public void hideInputSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The content view's window token is used, so the keyboard hides whichever view in the
		// window holds focus.
		imm.hideSoftInputFromWindow(getWindow().findViewById(android.R.id.content).getWindowToken(), 0);
	}
	
}

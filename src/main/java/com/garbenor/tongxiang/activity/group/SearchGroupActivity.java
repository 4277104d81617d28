/*
 * Searches groups by keyword as the user types and shows the matches in a pageable list. Tapping a
 * match either opens a chat or the group's info screen. Each text change stores the keyword and
 * either pushes a refresh search event or clears the list. buildHttpValues turns the stored
 * keyword into the request parameters for refresh, load-more and re-search alike. Pull-down
 * refresh is turned off, and the search runner is registered on the activity's event manager in
 * onCreate. A successful group quit re-runs the current search.
 */
package com.garbenor.tongxiang.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.tongxiang.adapter.GroupItemListAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.runner.SimpleGetListRunner;
import com.garbenor.tongxiang.view.edit.EditTextDelHelper;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchGroupActivity extends PullToRefreshActivity implements View.OnClickListener,
																		  TextWatcher{
	
	@ViewInject(id = R.id.ivClean)
	ImageView mImgClean;
	@ViewInject(id = R.id.etSearch)
	EditText mEditSearch;
	@ViewInject(click="onClick",id = R.id.tvCancel)
	TextView mTextCancel;
	private EditTextDelHelper mEditTextDelHelper;
	
	private GroupItemListAdapter mGroupItemListAdapter;
	
	/**
	 * Last text seen in the search box, shared by every request built through buildHttpValues.
	 */
	private String mKeyWord;
	
	public SearchGroupActivity(){
		mGroupItemListAdapter = new GroupItemListAdapter(this,false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the base class does not start a search on creation, when
		// the keyword is still empty.
		setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		disableRefresh();
			
		// Must run before initView, which uses the injected views.
		FinalActivity.initInjectedView(this);
		
		// The search runner is registered here, so searches only work after onCreate has run.
		mEventManager.registerEventRunner(TXEventCode.HTTP_SearchGroup, 
				new SimpleGetListRunner("http://api.example/tongxiangapi/group/search", Group.class));
		addAndManageEventListener(TXEventCode.HTTP_Group_Quit);
		
		initView();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_search;
	}
	
	private void initView() {
		mEditSearch.addTextChangedListener(this);
		mEditTextDelHelper = new EditTextDelHelper(mEditSearch,mImgClean);
		// Dragging the list hides the keyboard. Returning false leaves the touch to the list, so
		// it still scrolls.
		getListView().setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==  MotionEvent.ACTION_MOVE){
					hideInputSoft();
				}
				return false;
			}
		});
		// Waits 200 ms before focusing the box and showing the keyboard, giving the window time to
		// attach.
		mEditSearch.postDelayed(new Runnable() {			
			@Override
			public void run() {
				showInputMethod(mEditSearch);
			}
		}, 200);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Paging reuses the current keyword. Results are appended in onBottomLoadEventEnd only on
		// success.
		pushEventLoad(TXEventCode.HTTP_SearchGroup,buildHttpValues());
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mGroupItemListAdapter;
	}

	@Override
	public void onPullDownToRefresh() {

	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Group){
			Group group = (Group) item;
			// Relation "1" or "2" opens a group chat (type 2) with the group's id and name.
			// Relation "3" opens the group info screen. Any other value does nothing. A null
			// relation would throw here.
			if(group.getRelation().equals("1") || group.getRelation().equals("2")){
				ActivityType.launchChatActivity(this,2,group.getId(),group.getName());
			}else if(group.getRelation().equals("3")){
				SystemUtils.launchIDActivity(this, GroupInfoActivity.class, group.getId());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvCancel){
			finish();
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Results are dropped if the box has been emptied since the request. This keeps a late
		// response from refilling a list that onTextChanged already cleared.
		if (event.getEventCode() == TXEventCode.HTTP_SearchGroup && !TextUtils.isEmpty(mKeyWord)) {
			List<Group> list = event.findReturnParam(List.class);
			mGroupItemListAdapter.replaceAll(list);
		}
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_SearchGroup) {
			if(event.isSuccess()){
				List<Group> list = event.findReturnParam(List.class);
				mGroupItemListAdapter.addAll(list);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_Group_Quit) {
			if(event.isSuccess()){
				// Re-runs the search with the current keyword so the results reflect the changed
				// membership.
				requestRefresh();
			}
		}
	}
	
	protected void requestRefresh(){
		pushEventRefresh(TXEventCode.HTTP_SearchGroup,buildHttpValues());
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke pushes a new refresh search. An empty box clears the list instead of
		// searching.
		mKeyWord = s.toString();
		if(!TextUtils.isEmpty(mKeyWord)){
			pushEventRefresh(TXEventCode.HTTP_SearchGroup,buildHttpValues());
		}else{
			mGroupItemListAdapter.clear();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	protected HashMap<String, String> buildHttpValues() {
		HashMap<String, String> httpValues = new HashMap<String, String>();
		httpValues.put("keyword", mKeyWord);
		return httpValues;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper that links the search box to the clean icon.
		mEditTextDelHelper.onDestory();
	}
	
	public void showInputMethod(EditText editText) {
        // Focus must be requested before showSoftInput, which only shows the keyboard for the
        // focused view.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
    public void hideInputSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the content view's window token, so this works whichever view holds focus.
        imm.hideSoftInputFromWindow(getWindow().findViewById(android.R.id.content).getWindowToken(), 0);
    }
}

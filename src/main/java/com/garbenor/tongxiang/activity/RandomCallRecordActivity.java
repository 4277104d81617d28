/*
 * Shows the user's random-call records in a pull-to-refresh list, where a tapped row opens a chat
 * with that record's user and the share bar opens a dialog built from the call totals. onCreate
 * registers a runner that loads the list and a runner that deletes records, then binds both to
 * mAdapter through the pull-to-refresh plugin and a delete handler. A row's delete button pushes
 * the delete event with that record's id, while the title clear button pushes it with no id, which
 * the handler treats as deleting everything. onEventRunEnd then shows or hides the share bar, and
 * after each successful load it stores the totals and drops the cached dialog.
 */
package com.garbenor.tongxiang.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.media.UMImage;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.extention.webrtc.CallMessagePluginConfig;
import com.garbenor.extention.webrtc.RandomCallRecentChatHandler;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.RandomCallRecord;
import com.garbenor.tongxiang.model.ShareInfo;
import com.garbenor.tongxiang.runner.HttpRunner;
import com.garbenor.tongxiang.runner.SimpleGetListRunner;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.dialog.TXShareDialog;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomCallRecordActivity extends PullToRefreshActivity implements View.OnClickListener{
	
	/**
	 * Clicks reach onClick through the injection's click binding, and dealLayout sets the
	 * visibility after each successful load or delete.
	 */
	@ViewInject(id=R.id.layout_share,click="onClick")
	LinearLayout mLayoutShare;
	
	private RandomCallRecordAdapter mAdapter;
	
	private TXShareDialog mDialog;
	
	/**
	 * Both totals come from the list response as strings and stay null until a load succeeds;
	 * createShareInfo adds the share text only when both are non-empty.
	 */
	private String mTotalNum;
	private String mTotalTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, so mLayoutShare stays null until this runs, and dealLayout
		// depends on it.
		FinalActivity.initInjectedView(this);
		
		setNoResultText(TXUtils.buildNoResultByTitle(mTextViewTitle));
		
		mEventManager.registerEventRunner(TXEventCode.HTTP_RandomCallRecordList, 
				new SimpleGetListRunner("http://api.service.example/tongxiangapi/call/index",
						RandomCallRecord.class));
		mEventManager.registerEventRunner(TXEventCode.HTTP_DeleteRandomCallRecord, new DeleteRunner());
		// The plugin and the delete handler both keep the adapter reference, so mAdapter must
		// already be non-null here, and onCreateAdapter is the only place that assigns it.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
		.setLoadEventCode(TXEventCode.HTTP_RandomCallRecordList));
		
		// With delete-all enabled, an event that carries no record id empties the whole adapter,
		// which is the clear-button path.
		registerActivityEventHandlerEx(TXEventCode.HTTP_DeleteRandomCallRecord, 
				new DeleteItemActivityEventHandler(mAdapter).setDeleteAllWhenIdEmpty(true));
		
		TXUtils.addTextButtonWithImageInTitleRight(this, R.string.btn_clear, R.drawable.nav_trashcan);
		
		
		// Without these registrations onEventRunEnd would not receive the load and delete results
		// that keep the share bar and totals up to date.
		addAndManageEventListener(TXEventCode.HTTP_RandomCallRecordList);
		addAndManageEventListener(TXEventCode.HTTP_DeleteRandomCallRecord);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.random_call_record_title;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Keeps the field and the displayed adapter as the same object, so the plugin, the delete
		// handler and dealLayout all work on the list the user sees.
		return mAdapter = new RandomCallRecordAdapter();
	}
	
	/**
	 * The share bar is visible only while the list holds at least one record.
	 */
	protected void dealLayout(){
		if(!mAdapter.isEmpty()){
			mLayoutShare.setVisibility(View.VISIBLE);
		}else{
			mLayoutShare.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showYesNoDialog(R.string.random_call_dialog_clear_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button acts, and it pushes the event with no record id, so the
				// clear-all path runs.
				if(which == DialogInterface.BUTTON_POSITIVE){
					pushEvent(TXEventCode.HTTP_DeleteRandomCallRecord);
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof RandomCallRecord){
			RandomCallRecord r = (RandomCallRecord) item;
			launch(r);
		}
	}

	public void launch(RandomCallRecord r) {
		// 6: random call chat type
		ActivityType.launchChatActivity(this,
				6, r.user_id, null);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tv_delete){
			// getView tags the delete view with its row's record on every bind, so this deletes
			// the row that was pressed.
			RandomCallRecord rc = (RandomCallRecord) v.getTag();
			pushEvent(TXEventCode.HTTP_DeleteRandomCallRecord, rc.getId());
		}else if(id == R.id.layout_share){
			showShareDialog();
		}
	}
	
	private void showShareDialog(){
		// The dialog is built once and reused until a successful load sets mDialog to null, so the
		// dialog built next carries the new totals.
		if(mDialog == null){
			mDialog = new TXShareDialog(this, createShareInfo());
		}
		if(!mDialog.isShowing()){
			mDialog.show();
		}
	}
	
	private ShareInfo createShareInfo(){
		ShareInfo si = new ShareInfo();
		// If either total is missing, the share info carries only the launcher image and the jump
		// URL, with no title or content text.
		if(!TextUtils.isEmpty(mTotalNum) && !TextUtils.isEmpty(mTotalTime)){
			si.setTitle(getString(R.string.share_text_call, 
					mTotalNum, 
					TXUtils.getMunitesFromSeconds(mTotalTime)));
			si.setContent(getString(R.string.app_name));
			si.setContentSina(getString(R.string.share_text_call, 
					mTotalNum, 
					TXUtils.getMunitesFromSeconds(mTotalTime)));
		}
		si.setUmImage(new UMImage(this, R.drawable.ic_launcher));
		si.setJumpUrl("http://www.service.example/");
		return si;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A deletion may leave the list empty, so the share bar is checked again.
		if(event.getEventCode() == TXEventCode.HTTP_DeleteRandomCallRecord){
			if(event.isSuccess()){
				dealLayout();
			}
		}else if(event.getEventCode() == TXEventCode.HTTP_RandomCallRecordList){
			if(event.isSuccess()){
				dealLayout();
				// If total_num is present but total_time is missing, the exception is caught after
				// mTotalNum has changed, so mTotalTime keeps its previous value.
				JSONObject jo = event.findReturnParam(JSONObject.class);
				try {
					mTotalNum = jo.getString("total_num");
					mTotalTime = jo.getString("total_time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 合计已变，分享框按新的合计重建
				mDialog = null;
			}
		}
	}
	
	/**
	 * Posts the record id taken from parameter 0 to the delete endpoint; success is set only if
	 * doPost returns without throwing.
	 */
	private static class DeleteRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String record_id = (String)event.getParamAtIndex(0);
			RequestParams rp = new RequestParams();
			rp.add("record_id", record_id);
			doPost(event, "http://api.service.example/tongxiangapi/call/del", rp);
			event.setSuccess(true);
			
		}
	}
	
	private class RandomCallRecordAdapter extends SetBaseAdapter<RandomCallRecord>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly inflated row gets a holder and the shared click listener; a recycled
			// row reuses both and only its data is bound again.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_randomcallrecord);
				ViewHolder holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				holder.mViewDelete.setOnClickListener(RandomCallRecordActivity.this);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			RandomCallRecord rc = (RandomCallRecord) getItem(position);
			// Recycled rows would otherwise keep the record they showed before, and the delete
			// would hit the wrong item.
			holder.mViewDelete.setTag(rc);
			XApplication.setBitmap(holder.mImageViewAvatar,TXUtils.getThumbPic(rc.avatar), R.drawable.avatar_user);
			holder.mTextViewName.setText(rc.name);
			holder.mTextViewContent.setText(rc.city + " " + rc.district);
			holder.mTextViewCallTime.setText(getString(R.string.message_call_time, 
					CallMessagePluginConfig.formatDurationToHm(rc.duration)));
			// The L suffix keeps the scaling in long arithmetic, so a value of 1500000000 becomes
			// 1500000000000 and does not wrap as an int product would.
			holder.mTextViewTime.setText(RandomCallRecentChatHandler.formatCallTime(rc.time*1000L));
			return convertView;
		}
		
	}
	
	/**
	 * Each field is looked up by id in the inflated row layout through initInjectedView.
	 */
	private static class ViewHolder{
		@ViewInject(id=R.id.img_user_headpic)
		ImageView mImageViewAvatar;
		@ViewInject(id=R.id.tv_user_name)
		TextView mTextViewName;
		@ViewInject(id=R.id.tv_calltime)
		TextView mTextViewCallTime;
		@ViewInject(id=R.id.tv_content)
		TextView mTextViewContent;
		@ViewInject(id=R.id.tv_time)
		TextView mTextViewTime;
		@ViewInject(id=R.id.tv_delete)
		View mViewDelete;
	}

}

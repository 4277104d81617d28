/*
 * Shows a pull-to-refresh list of users that can be filtered by area type and sex. onCreateAdapter
 * stacks a one-row header adapter above the user adapter, and the refresh plugin sends the current
 * mType and mSex as load parameters through buildLoadEventParam. A filter panel
 * (mLayoutSelectHeader) slides down over the header row, and inside it a body (mLayoutBody) of
 * filter buttons can be unfolded separately. Both the panel and the body are opened and closed by
 * taps on the header row, by the arrow, by the confirm button, and by vertical drags that
 * dispatchTouchEvent catches. The confirm button starts a new load with the chosen filters.
 */
package com.garbenor.tongxiang.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.tongxiang.adapter.UserItemListAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.SimpleGetListRunner;
import com.garbenor.tongxiang.utils.AnimaFactory;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

// 用户列表
public class TabContactListActivity extends PullToRefreshActivity
		implements SimplePullToRefreshPlugin.LoadEventParamProvider,View.OnClickListener {

	// 搜索参数
	private String mType = TYPE_NEARBY;
	/**
	 * Area filter values: mType is TYPE_NEARBY or TYPE_HOMETOWN, and mType starts as TYPE_NEARBY.
	 */
	private static final String TYPE_NEARBY = "1";
	private static final String TYPE_HOMETOWN = "2";
	/**
	 * Sex filter value, starting at SEX_BOTH. It is sent as the "sex" load parameter.
	 */
	private String mSex = SEX_BOTH;
	private static final String SEX_BOTH = "0";
	private static final String SEX_MALE = "1";
	private static final String SEX_FEMALE = "2";
	
	/**
	 * Both adapters are created in onCreateAdapter, not here, so they stay null until that
	 * callback has run.
	 */
	private ListHeaderAdapter mListHeaderAdapter;
	private UserItemListAdapter mUserItemListAdapter;
	
	 
	// 注册动画和控件
	@ViewInject(id=R.id.iv_line)
	ImageView mImgLine; 
	@ViewInject(id=R.id.layout_body)
	LinearLayout mLayoutBody;
	@ViewInject(id=R.id.layout_list_header)
	RelativeLayout mLayoutSelectHeader;
	@ViewInject(id=R.id.tv_list_header_arrow)
	TextView mTextArrow;
	
	@ViewInject(id=R.id.btn_sex_both,click="onClick")
	Button mBtnSexBoth;
	@ViewInject(id=R.id.btn_sex_male,click="onClick")
	Button mBtnSexMale;
	@ViewInject(id=R.id.btn_sex_female,click="onClick")
	Button mBtnSexFemale;
	
	@ViewInject(id=R.id.btn_area_nearby,click="onClick")
	Button mBtnAreaNearby;
	@ViewInject(id=R.id.btn_area_hometown,click="onClick")
	Button mBtnAreaHometown;
	
	@ViewInject(id=R.id.btn_select_sure,click="onClick")
	Button mBtnSelectSure;
	
	@ViewInject(id=R.id.layout_list_header_arrow,click="onClick")
	LinearLayout mLayoutArrow;
	
	/**
	 * These animators are built lazily on the first showBody and hideBody call, then reused.
	 */
	private ObjectAnimator mBodySlideDown;
	private ObjectAnimator mBodySlideUp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化注册的View
		FinalActivity.initInjectedView(this);
		// The plugin below is handed mUserItemListAdapter, which is only assigned in
		// onCreateAdapter. This line relies on that callback having run during super.onCreate.
		mEventManager.registerEventRunner(TXEventCode.HTTP_GetUserList,
				new SimpleGetListRunner("http://api.app.example/tongxiangapi/user/index", User.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mUserItemListAdapter)
				.setLoadEventCode(TXEventCode.HTTP_GetUserList)
				.setLoadEventParamProvider(this));

		// 上滑下滑动画
		ViewConfiguration configuration = ViewConfiguration.get(this);
		// This is the distance in pixels that a vertical drag must exceed before
		// dispatchTouchEvent opens or closes the filter panel.
		mTouchSlop = configuration.getScaledTouchSlop();

		// The starting state is the folded body: an unfold arrow and a divider line with no side
		// margins. hideBody restores this same state.
		mTextArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.gen_unfold, 0);
		
		LinearLayout.LayoutParams lparamsLine = (LinearLayout.LayoutParams) mImgLine
				.getLayoutParams();
		lparamsLine.setMargins(0, 0, 0, 0);
		mImgLine.setLayoutParams(lparamsLine);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// This screen has no title bar, and the list header row acts as its top control.
		baseAttribute.mHasTitle = false;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// 本类的回调会针对两个adapter，因此需要设计一个SectionAdapter做集合
		SectionAdapter sectionAdapter = new SectionAdapter();
		// The header goes in first so that it takes position 0 and sits above every user row.
		mListHeaderAdapter = new ListHeaderAdapter();
		sectionAdapter.addSection(mListHeaderAdapter);
		mUserItemListAdapter = new UserItemListAdapter(this,true);
		sectionAdapter.addSection(mUserItemListAdapter);
		return sectionAdapter;
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// A new map is built on each load, so the request carries the filters as they are at that
		// moment. With defaults it is type=1, sex=0.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("type", mType);
		values.put("sex", mSex);
		return values;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object itemObject,
			View itemView) {
		super.onItemClick(parent, itemObject, itemView);
		// The section adapter yields User objects for user rows and the string "menu" for the
		// header row.
		if(itemObject instanceof User){
			SystemUtils.launchIDActivity(this, UserInfoActivity.class, ((User)itemObject).getId());
		}else if(itemObject instanceof String){
			String item = (String)itemObject;
			if("menu".equals(item)){
				// A header tap toggles the panel and the body together, so both open or both
				// close.
				if(isViewMenuShown()){
					hideBody();
					hideMenu();
				}else{
					showBody();
					showMenu();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_sex_both){
			mSex = SEX_BOTH;
			ChangeSexButtonView();
			
		}else if(id == R.id.btn_sex_male){
			mSex = SEX_MALE;
			ChangeSexButtonView();
			
		}else if(id == R.id.btn_sex_female){
			mSex = SEX_FEMALE;
			ChangeSexButtonView();
			
		}else if(id == R.id.btn_area_nearby){
			// Area buttons only repaint on an actual change. Tapping the already selected area
			// does nothing.
			if(mType.equals(TYPE_HOMETOWN)){
				mType = TYPE_NEARBY;
				ChangeAreaButtonView();
			}
		}else if(id == R.id.btn_area_hometown){
			if(mType.equals(TYPE_NEARBY)){
				mType = TYPE_HOMETOWN;
				ChangeAreaButtonView();
			}
		}
		else if(id == R.id.btn_select_sure){
			//点确定按钮的时候，进行后台搜索
			hideBody();
			hideMenu();
			// The filter fields were set by the buttons above, and they become the load parameters
			// of this refresh.
			startRefreshCancelPre();
		}else if(id == R.id.layout_list_header_arrow){
			// The arrow only folds or unfolds the body. The surrounding panel stays as it is.
			if(isViewBodyShown()){
				hideBody();
			}else{
				showBody();
			}
		}
	}
	
	
	/**更改性别搜索筛选按钮*/
	protected void ChangeSexButtonView() {
		// The selected button gets the gen_btn background and white text, and the other two get
		// login_input with black_normal text. A value outside the three constants repaints
		// nothing.
		if(this.mSex.equals(SEX_BOTH)){
			mBtnSexBoth.setBackgroundResource(R.drawable.gen_btn);
			mBtnSexBoth.setTextColor(getResources().getColor(R.color.white));
			mBtnSexMale.setBackgroundResource(R.drawable.login_input);
			mBtnSexMale.setTextColor(getResources().getColor(R.color.black_normal));
			mBtnSexFemale.setBackgroundResource(R.drawable.login_input);
			mBtnSexFemale.setTextColor(getResources().getColor(R.color.black_normal));
		}else if(this.mSex.equals(SEX_MALE)){
			mBtnSexBoth.setBackgroundResource(R.drawable.login_input);
			mBtnSexBoth.setTextColor(getResources().getColor(R.color.black_normal));
			mBtnSexMale.setBackgroundResource(R.drawable.gen_btn);
			mBtnSexMale.setTextColor(getResources().getColor(R.color.white));
			mBtnSexFemale.setBackgroundResource(R.drawable.login_input);
			mBtnSexFemale.setTextColor(getResources().getColor(R.color.black_normal));
		}else if(this.mSex.equals(SEX_FEMALE)){
			mBtnSexBoth.setBackgroundResource(R.drawable.login_input);
			mBtnSexBoth.setTextColor(getResources().getColor(R.color.black_normal));
			mBtnSexMale.setBackgroundResource(R.drawable.login_input);
			mBtnSexMale.setTextColor(getResources().getColor(R.color.black_normal));
			mBtnSexFemale.setBackgroundResource(R.drawable.gen_btn);
			mBtnSexFemale.setTextColor(getResources().getColor(R.color.white));
		}
		
	}
	
	/**更改地区搜索筛选按钮*/
	protected void ChangeAreaButtonView() {
		// This works the same way as ChangeSexButtonView, but for the two area buttons.
		if(this.mType.equals(TYPE_NEARBY)){
			mBtnAreaNearby.setBackgroundResource(R.drawable.gen_btn);
			mBtnAreaNearby.setTextColor(getResources().getColor(R.color.white));
			mBtnAreaHometown.setBackgroundResource(R.drawable.login_input);
			mBtnAreaHometown.setTextColor(getResources().getColor(R.color.black_normal));
		}else if(this.mType.equals(TYPE_HOMETOWN)){
			mBtnAreaNearby.setBackgroundResource(R.drawable.login_input);
			mBtnAreaNearby.setTextColor(getResources().getColor(R.color.black_normal));
			mBtnAreaHometown.setBackgroundResource(R.drawable.gen_btn);
			mBtnAreaHometown.setTextColor(getResources().getColor(R.color.white));
		}
		
	}

	// 按Back键直接退到主屏
	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of closing this activity.
		SystemUtils.launchHome(this);
	}

	private float mDownY;
	private int mTouchSlop;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// The down position is the reference point for every following move in the gesture. It
			// is only reset on the next ACTION_DOWN.
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// For example, with a slop of 16 px and a down point at y=100, a move to y=120 gives
			// diff=20, which opens a closed panel. A move to y=90 gives |diff|=10, which stays
			// below the slop and is passed on.
			float diff = y - this.mDownY;
			float absDiff = Math.abs(diff);
			// 滑动超过阈值时切换菜单，并消费该事件
			if (absDiff > this.mTouchSlop)
				if (diff > 0.0F) {
					if(!isViewMenuShown()){
						showMenu();
						// Returning false without calling super keeps this move from reaching the
						// list. Once the panel is open, later moves fall through to super.
						return false;
					}
				} else {
					if(isViewMenuShown()){
						hideMenu();
						return false;
					}
				}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 注册下滑动画和控件
	protected boolean mbShown;
	/**
	 * Both animations move the panel between -200dp and 0 over 300 ms, and each is built once on
	 * first use.
	 */
	private ObjectAnimator mMenuSlideDown;
	private ObjectAnimator mMenuSlideUp ;
	
	/**显示下滑菜单*/
	protected void showMenu() {
		if (mMenuSlideDown == null)
			mMenuSlideDown = AnimaFactory.createYDown(this.mLayoutSelectHeader, -SystemUtils.dipToPixel(this, 200), 0f).setDuration(300);
		// The panel must be made visible before the slide starts. hideMenu may have left it GONE.
		mLayoutSelectHeader.setVisibility(View.VISIBLE);
		mMenuSlideDown.start();
		mbShown = true;
		// While the panel covers the header, the real header row is hidden so it does not show
		// through. hideMenu shows it again.
		mListHeaderAdapter.getConvertView().setVisibility(View.INVISIBLE);
	}

	/**隐藏下滑菜单*/
	public void hideMenu() {
		if (mMenuSlideUp == null) {
			mMenuSlideUp = AnimaFactory.createYDown(this.mLayoutSelectHeader, 0f, -SystemUtils.dipToPixel(this, 200)).setDuration(300);
			mMenuSlideUp.addListener(new AnimaFactory.ObjectListener() {
				@Override
				public void onAnimationRepeat(Animator animator) {
					super.onAnimationRepeat(animator);
					// A repeat is treated like an end, so the panel still gets hidden.
					onAnimationEnd(animator);
				}
				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					// 收起途中又显示时不隐藏
					if(!mbShown)
						TabContactListActivity.this.mLayoutSelectHeader.setVisibility(View.GONE);
				}
			});
		}
		mMenuSlideUp.start();
		mbShown = false;
		mListHeaderAdapter.getConvertView().setVisibility(View.VISIBLE);
	}
	
	/**判断下滑菜单是否显示*/
	public boolean isViewMenuShown(){
		// All three checks must hold. isShown also needs every ancestor to be visible, and mbShown
		// turns false as soon as hideMenu starts, even while the panel is still sliding.
		return null != mLayoutSelectHeader
				&& mLayoutSelectHeader.isShown()
				&& mbShown;
	}

	// 注册下拉动画
	protected void showBody() {
		if (mBodySlideDown == null){
			mBodySlideDown = AnimaFactory.createYDown(this.mLayoutBody, -SystemUtils.dipToPixel(this, 200), 0f).setDuration(300);
		}
		mLayoutBody.setVisibility(View.VISIBLE);
		mBodySlideDown.start();
			
		// The unfolded state shows a fold arrow and insets the divider line by 25dp on each side.
		mTextArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_fold, 0);
		LinearLayout.LayoutParams lparamsLine = (LinearLayout.LayoutParams) mImgLine.getLayoutParams();
		lparamsLine.setMargins(SystemUtils.dipToPixel(this, 25), 0, SystemUtils.dipToPixel(this, 25), 0);
		mImgLine.setLayoutParams(lparamsLine);
	}

	public void hideBody() {
		if (mBodySlideUp == null) {
			mBodySlideUp = AnimaFactory.createYDown(this.mLayoutBody, 0f, -SystemUtils.dipToPixel(this, 200)).setDuration(300);
			mBodySlideUp.addListener(new AnimaFactory.ObjectListener() {
				@Override
				public void onAnimationRepeat(Animator animator) {
					super.onAnimationRepeat(animator);
					onAnimationEnd(animator);
				}
				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					// Unlike the panel, the body is set to GONE on every end, even if showBody ran
					// while it was sliding up.
					TabContactListActivity.this.mLayoutBody.setVisibility(View.GONE);
				}
			});
		}
		mBodySlideUp.start();
		mTextArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_unfold, 0);
		LinearLayout.LayoutParams lparamsLine = (LinearLayout.LayoutParams) mImgLine.getLayoutParams();
		lparamsLine.setMargins(0, 0, 0, 0);
		mImgLine.setLayoutParams(lparamsLine);
	}


	public boolean isViewBodyShown() {
		return null != this.mLayoutBody && this.mLayoutBody.isShown();
	}
	
	
	
	// 列表头部菜单适配器
	protected class ListHeaderAdapter extends HideableAdapter {

		protected View mConvertView;

		public ListHeaderAdapter() {
			// The header view is inflated once with no parent, and that same instance is used for
			// every row and by showMenu and hideMenu.
			mConvertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.adapter_list_header, null, false);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored, so the list always gets this single header view.
			return mConvertView;
		}

		public View getConvertView() {
			return mConvertView;
		}

		// 返回"menu"，点击时据此识别头部菜单项
		@Override
		public Object getItem(int position) {

			// Every position reports "menu", and onItemClick uses this to recognise the header
			// row.
			return "menu";
		}
	}


}

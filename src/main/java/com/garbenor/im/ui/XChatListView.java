/*
 * A ListView for chat history with a fixed header. A drag that starts while the first row is
 * visible and moves down more than the header height plus a margin calls the pull-down listener
 * when the finger lifts. Every touch still goes on to the normal list handling. Removing the
 * header switches pull detection off for good.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * 聊天消息列表：顶部有更早的消息时，下拉超过头部加载一页
 */
public class XChatListView extends ListView{
	
	public interface OnPullDownListener{
		public void onPullDownToLoad();
	}
	
	private View mViewHeader;
	
	private OnPullDownListener mOnPullDownListener;
	
	/**
	 * -1 means no drag is being tracked.
	 */
	private float mDownY = -1;

	public XChatListView(Context context) {
		this(context, null);
	}
	
	public XChatListView(Context context,AttributeSet attrs){
		super(context, attrs);
		mViewHeader = SystemUtils.inflate(context, R.layout.chatlist_header);
		addHeaderView(mViewHeader, null, false);
	}
	
	/** 在头部高度之外还要下拉的距离 */
	protected int getPullDownBeyondHeight(){
		return SystemUtils.dipToPixel(getContext(), 20);
	}
	
	/**
	 * Once the header is null, onTouchEvent no longer checks for pulls.
	 */
	public void removeHeaderView(){
		if(mViewHeader != null){
			removeHeaderView(mViewHeader);
			mViewHeader = null;
		}
	}
	
	void setOnPullDownListener(OnPullDownListener listener){
		mOnPullDownListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(mViewHeader != null){
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				// Only drags that begin with the top of the list showing are tracked.
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			}else if(ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0){
				// With a 60 px header and the 20 dp margin at 2x density (40 px), the finger must
				// travel more than 100 px downward.
				if(ev.getY() - mDownY > mViewHeader.getHeight() + getPullDownBeyondHeight()){
					mOnPullDownListener.onPullDownToLoad();
				}
				mDownY = -1;
			}
		}
		return super.onTouchEvent(ev);
	}
}

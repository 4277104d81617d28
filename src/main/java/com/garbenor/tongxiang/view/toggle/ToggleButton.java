/*
 * A custom-drawn switch with a default size of 50 by 30 dip. A tap flips mToggleOn, redraws and
 * tells the listener. setToggleOn and setToggleOff change the state silently. onDraw paints a
 * rounded track and a round spot whose side follows the state.
 */
package com.garbenor.tongxiang.view.toggle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenravio.cichu.R;
import com.garbenor.utils.SystemUtils;

/** an on/off switch: a rounded track with a round spot; a tap flips it and tells the listener */
public class ToggleButton extends View implements View.OnClickListener {

	public interface OnToggleChangedListener {
		void onToggle(ToggleButton toggleButton, boolean on);
	}

	private boolean mToggleOn;
	private int mBorderWidth;
	private int mOnColor;
	private int mOffColor;
	private int mOffBorderColor;
	private int mSpotColor;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private OnToggleChangedListener mListener;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
		// The border width defaults to 2dip, and the off ring is this wide.
		mBorderWidth = a.getDimensionPixelSize(R.styleable.ToggleButton_borderWidth, SystemUtils.dipToPixel(context, 2));
		mOnColor = a.getColor(R.styleable.ToggleButton_onColor, Color.parseColor("#4ebb7f"));
		mOffColor = a.getColor(R.styleable.ToggleButton_offColor, Color.WHITE);
		mOffBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, Color.parseColor("#dadbda"));
		mSpotColor = a.getColor(R.styleable.ToggleButton_spotColor, Color.WHITE);
		a.recycle();
		setOnClickListener(this);
	}

	public void setOnToggleChangedListener(OnToggleChangedListener listener) {
		mListener = listener;
	}

	/** shows on without telling the listener */
	public void setToggleOn() {
		mToggleOn = true;
		invalidate();
	}

	/** shows off without telling the listener */
	public void setToggleOff() {
		mToggleOn = false;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// Every click flips the state, and the listener gets the new value.
		mToggleOn = !mToggleOn;
		invalidate();
		if (mListener != null) {
			mListener.onToggle(this, mToggleOn);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 50 by 30 dip is the wanted size, but the parent's spec can override it.
		setMeasuredDimension(resolveSize(SystemUtils.dipToPixel(getContext(), 50), widthMeasureSpec),
				resolveSize(SystemUtils.dipToPixel(getContext(), 30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The corner radius of half the height makes the track a pill, and the spot has the same
		// radius. For 50x30 px, the spot centre is at x 15 when off and 35 when on.
		float radius = getHeight() / 2f;
		float spotX = mToggleOn ? getWidth() - radius : radius;
		mRect.set(0, 0, getWidth(), getHeight());
		// When on, the whole track is filled with the on color; when off, this fill is the border
		// color.
		mPaint.setColor(mToggleOn ? mOnColor : mOffBorderColor);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		if (!mToggleOn) {
			// The off track is filled again, inset by the border width, so only a border-colored
			// edge remains.
			mRect.inset(mBorderWidth, mBorderWidth);
			mPaint.setColor(mOffColor);
			canvas.drawRoundRect(mRect, radius - mBorderWidth, radius - mBorderWidth, mPaint);
			mPaint.setColor(mOffBorderColor);
			// This border-colored disc under the off spot gives the spot its ring.
			canvas.drawCircle(spotX, radius, radius, mPaint);
		}
		mPaint.setColor(mSpotColor);
		// The spot is smaller than the track by the border width, so the on color or the ring
		// shows around it.
		canvas.drawCircle(spotX, radius, radius - mBorderWidth, mPaint);
	}
}

/*
 * Clips the image to the largest circle centred in the view. An optional ring of the themed width
 * and color is then drawn on top, inside that circle. The add flag is stored only for callers to
 * read.
 */
package com.garbenor.tongxiang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenravio.cichu.R;

/** an image cut to a circle with an optional ring; the "add" one stands for the invite slot */
public class CircleImageView extends ImageView {

	private boolean mAdd;
	private int mBorderWidth;
	/**
	 * A stroke paint, so drawCircle draws only a ring.
	 */
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mClipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	public boolean isAdd() {
		return mAdd;
	}

	public void setAdd(boolean add) {
		mAdd = add;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The smaller half-side is used, so the circle fits a non-square view: 100x80 gives radius
		// 40.
		float radius = Math.min(cx, cy);
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		// Clipping happens between save and restore, so the ring drawn afterwards is not cut by
		// the clip.
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// The stroke is centred on its path, so shrinking the radius by half the width keeps
			// the ring inside. With radius 40 and width 4, the ring spans 36 to 40.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}

/*
 * An ImageView whose content is clipped to a rounded rectangle on each draw, with the corner radii
 * read from XML attributes.
 */
package com.garbenor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenravio.cichu.R;

public class RoundAngleImageView extends ImageView{
	
	private float mRoundWidth;
	private float mRoundHeight;
	
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default radius is 5 dp in pixels, for example 7.5 px at density 1.5.
		float def = 5 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		mRoundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, def);
		mRoundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, def);
		a.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt from the current size on every draw, so a resize needs no extra
		// step, and the reused fields avoid allocating in onDraw.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRoundWidth, mRoundHeight, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		// restore removes the clip so that later drawing on the same canvas is not clipped.
		canvas.restore();
	}
}

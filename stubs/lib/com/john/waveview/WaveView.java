// Stand-in for the WaveView library: two waves filling the view up to a fixed level, moving while started.
// It reads no XML attributes.
package com.john.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

	private static final int ABOVE_WAVE_COLOR = 0x9933B5E5;
	private static final int BELOW_WAVE_COLOR = 0x4D33B5E5;
	// level of the water, percent of the height
	private static final int PROGRESS = 50;
	private static final long FRAME_MS = 30;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();
	private float mPhase;
	private boolean mWaving;

	private Runnable mFrame = new Runnable() {

		@Override
		public void run() {
			mPhase += 0.2f;
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startWave() {
		if (!mWaving) {
			mWaving = true;
			post(mFrame);
		}
	}

	public void stopWave() {
		mWaving = false;
		removeCallbacks(mFrame);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopWave();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWave(canvas, BELOW_WAVE_COLOR, mPhase + (float) Math.PI);
		drawWave(canvas, ABOVE_WAVE_COLOR, mPhase);
	}

	private void drawWave(Canvas canvas, int color, float phase) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		float level = height * (100 - PROGRESS) / 100f;
		float amplitude = height / 20f;
		mPath.reset();
		mPath.moveTo(0, height);
		for (int x = 0; x <= width; x += 4) {
			mPath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / width + phase));
		}
		mPath.lineTo(width, height);
		mPath.close();
		mPaint.setColor(color);
		canvas.drawPath(mPath, mPaint);
	}
}

/*
 * Hosts a SurfaceView from XBRTCRendererFactory that a native renderer draws into for the given
 * track and stream ID. The constructor creates the native renderer, then a native callback tied to
 * this view, then starts rendering. Both native handles are kept in final fields for the view's
 * lifetime and are released by dispose.
 */
package com.garbenor.rtcclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class XBRTCRenderView extends ViewGroup{

	public XBRTCRenderView(Context context, AttributeSet attrs, long nativeTrack, int streamID) {
		super(context, attrs);
		
		renderView = XBRTCRendererFactory.CreateRenderer(context, true);
		addView(renderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		nativeRenderer = nativeCreateRenderer(renderView, nativeTrack, streamID);
		// The callback needs the renderer handle, so it is created only after nativeCreateRenderer
		// returns.
		nativeRendererCallback = nativeCreateRendererCallback(nativeRenderer, this);
		startRender();
	}
	
	public void dispose() {
		freeRenderer(nativeRenderer);
		freeRendererCallback(nativeRendererCallback);
	}
	
	public void updateBounds(int width, int height) {
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only re-lays out when bounds changed. The child gets local coordinates, so l=10, r=110
		// gives it a width of 100 starting at 0.
		if (changed) {
			renderView.layout(0, 0, r - l, b - t); // left, top, right, bottom
		}
	}
	
	public void startRender() {
		nativeStartRender(nativeRenderer);
	}
	
	public void stopRender() {
		nativeStopRender(nativeRenderer);
	}
	
	private native long nativeCreateRenderer(SurfaceView renderView, long nativeTrack, int streamID);
	
	private native long nativeCreateRendererCallback(long nativeRenderer, XBRTCRenderView renderer);
	
	private static native void freeRenderer(long renderer);
	
	private static native void freeRendererCallback(long renderer);
	
	private native void nativeStartRender(long nativeRenderer);
	
	private native void nativeStopRender(long nativeRenderer);
	
	private final SurfaceView renderView;
	private final long nativeRenderer;
	private final long nativeRendererCallback;
}

/*
 * Returns an OpenGL ES 2.0 render view when requested and supported, otherwise a plain
 * SurfaceView.
 */
package com.garbenor.rtcclient;

import android.content.Context;
import android.view.SurfaceView;

import org.webrtc.videoengine.ViEAndroidGLES20;

public class XBRTCRendererFactory {

	public static SurfaceView CreateRenderer(Context context, boolean useGLES20) {	
		if (useGLES20 && ViEAndroidGLES20.IsSupported(context))
			return new ViEAndroidGLES20(context);
		else
			return new SurfaceView(context);		
	}
}

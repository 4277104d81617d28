// Stand-in for the OpenGL ES 2.0 video renderer view of WebRTC's video engine: a plain SurfaceView that draws
// nothing itself (the native renderer would draw on its surface). Every device counts as supporting it.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViEAndroidGLES20 extends SurfaceView {

	public ViEAndroidGLES20(Context context) {
		super(context);
	}

	public static boolean IsSupported(Context context) {
		// Always true here; WebRTC checks the device's reqGlEsVersion against OpenGL ES 2.0.
		return true;
	}
}

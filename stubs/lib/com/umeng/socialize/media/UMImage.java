// Stand-in for the share image of the Umeng social SDK (an image URL or a drawable); nothing is uploaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String imageUrl) {
	}

	public UMImage(Context context, int drawableRes) {
	}
}

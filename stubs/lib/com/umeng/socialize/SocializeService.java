// A plain stand-in, under its own names (SocializeService and its listeners are not Umeng's), for the share and
// sign-in service of the Umeng social SDK that the app calls; nothing goes to the network.
// A share is reported done (CODE_SUCCESS); a sign-in gives back the account id in the system property umeng.uid
// (default 1000001). Listeners are called on the main thread.
package com.umeng.socialize;

import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMImage;

public class SocializeService {

	public static final int CODE_SUCCESS = 200;

	public interface ShareListener {
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}

	public interface SignInListener {
		public void onComplete(SHARE_MEDIA platform, String uid);
	}

	public static void share(final SHARE_MEDIA platform, String title, String text, UMImage image, String url,
			final ShareListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(platform, CODE_SUCCESS, new SocializeEntity());
				}
			}
		});
	}

	public static void signIn(final SHARE_MEDIA platform, final SignInListener listener) {
		final String uid = System.getProperty("umeng.uid", "1000001");
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(platform, uid);
			}
		});
	}
}

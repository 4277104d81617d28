/*
 * Shares a ShareInfo to one platform through the Umeng socialize service. When the service reports
 * back, it toasts success or failure. It also tells the listener held in the static field when the
 * share starts and how it ended. Callers reset that field with init and set it with
 * setOnShareListener before calling doShare.
 */
package com.garbenor.tongxiang.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.zenravio.cichu.R;
import com.garbenor.core.ToastManager;
import com.garbenor.tongxiang.model.ShareInfo;
import com.umeng.socialize.SocializeService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/** 通过友盟分享服务把ShareInfo分享到某平台，并提示结果 */
public class ShareUtils {

	public interface OnShareListener {
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);

		void onShare();
	}

	/**
	 * One listener for the whole process: setting a new one replaces the old, and init clears it.
	 */
	private static OnShareListener sListener;

	/** 新的分享界面开始：之前的监听不再通知 */
	public static void init() {
		sListener = null;
	}

	public static void setOnShareListener(OnShareListener listener) {
		sListener = listener;
	}

	public static void doShare(Activity activity, SHARE_MEDIA platform, ShareInfo shareInfo) {
		final ToastManager toastManager = ToastManager.getInstance(activity);
		// The listener is read once here, so a later init or setOnShareListener does not change
		// who hears this share's result.
		final OnShareListener listener = sListener;
		String text = shareInfo.getContent();
		// Sina gets its own text only when one is set; if the Sina text is empty, the general
		// content is used.
		if (platform == SHARE_MEDIA.SINA && !TextUtils.isEmpty(shareInfo.getContentSina())) {
			text = shareInfo.getContentSina();
		}
		if (listener != null) {
			listener.onShare();
		}
		SocializeService.share(platform, shareInfo.getTitle(), text, shareInfo.getUmImage(), shareInfo.getJumpUrl(),
				new SocializeService.ShareListener() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						// The toast is shown for every result, whether or not a listener is set.
						toastManager.show(eCode == SocializeService.CODE_SUCCESS ? R.string.share_success : R.string.share_fail);
						if (listener != null) {
							listener.onComplete(platform, eCode, entity);
						}
					}
				});
	}
}

/*
 * Builds a toast whose content is a custom inflated layout with the message text, centered on
 * screen, for ToastManager through its ToastCreator callback.
 */
package com.garbenor.tongxiang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.cichu.R;
import com.garbenor.core.ToastManager;

public class TXToastCreator implements ToastManager.ToastCreator {

	public TXToastCreator() {
	}

	@SuppressLint("InflateParams")
	@Override
	public Toast createToast(Context context, CharSequence text, int duration) {

		Toast toast = new Toast(context);
		// The layout is inflated with no parent because the toast owns the view once setView is
		// called; the lint suppression above covers this.
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_toast, null);
		// The cast and setText assume view_toast contains a TextView with id tv_toast.
		TextView tv = (TextView) v.findViewById(R.id.tv_toast);
		tv.setText(text);
		toast.setView(v);
		// Zero offsets place the toast exactly in the screen center.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		return toast;
	}

}

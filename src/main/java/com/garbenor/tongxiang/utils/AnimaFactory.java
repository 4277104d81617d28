/*
 * Animation helpers built on nineoldandroids. ObjectListener is an empty AnimatorListenerAdapter
 * subclass, so users override only the callbacks they need.
 */
package com.garbenor.tongxiang.utils;

import android.view.View;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimaFactory {

	/** 视图从一个纵向偏移移到另一个 */
	public static ObjectAnimator createYDown(View target, float from, float to) {
		return ObjectAnimator.ofFloat(target, "translationY", from, to);
	}

	public static class ObjectListener extends AnimatorListenerAdapter {
	}
}

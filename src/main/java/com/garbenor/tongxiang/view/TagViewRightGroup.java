package com.garbenor.tongxiang.view;

import android.content.Context;
import android.util.AttributeSet;

/** a TagViewGroup whose rows end at its right edge */
public class TagViewRightGroup extends TagViewGroup {

	public TagViewRightGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getRowLeft(int freeWidth) {
		return freeWidth;
	}
}

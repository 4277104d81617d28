/*
 * A TextView with centred white 10sp text, set in code because only the Context constructor
 * exists.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class UnreadNumberView extends TextView{

	public UnreadNumberView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	}
}

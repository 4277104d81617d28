/*
 * Turns expression codes in message text into inline images. Each occurrence of the i-th string of
 * the expression_coding array is covered by an image span that shows the drawable named smiley_i,
 * drawn as a size-by-size square. The code array is loaded from resources on first use and kept
 * afterwards.
 */
package com.garbenor.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.library.R;

/**
 * 表情：文字中的表情编码（数组expression_coding的第i项）显示为图片smiley_i
 */
public class ExpressionCoding implements IMGlobalSetting.TextMessageImageCodec{
	
	private String[] mCodes;

	@Override
	public CharSequence decode(Context context, CharSequence text, int size) {
		if(mCodes == null){
			mCodes = context.getResources().getStringArray(R.array.expression_coding);
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		String s = text.toString();
		for(int i = 0;i < mCodes.length;++i){
			// Each search resumes after the end of the last match, so matches never overlap; code
			// "aa" in "aaa" matches only at 0.
			for(int pos = s.indexOf(mCodes[i]);pos >= 0;pos = s.indexOf(mCodes[i], pos + mCodes[i].length())){
				Drawable d = context.getResources().getDrawable(getResId(context, i));
				d.setBounds(0, 0, size, size);
				// Positions come from the unchanged string s and stay valid, because setting spans
				// does not change the text.
				ssb.setSpan(new ImageSpan(d), pos, pos + mCodes[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
	
	private static int getResId(Context context,int index){
		// The drawable is found by name at runtime, so index i must match a smiley_i drawable in
		// the app's package.
		return context.getResources().getIdentifier("smiley_" + index, "drawable", context.getPackageName());
	}
}

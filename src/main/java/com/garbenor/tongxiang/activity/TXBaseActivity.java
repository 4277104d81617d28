/*
 * Adds a text-and-image button at the right of the title bar and forwards its clicks to
 * onTitleRightButtonClicked.
 */
package com.garbenor.tongxiang.activity;

import android.view.View;

import com.garbenor.core.XBaseActivity;
import com.garbenor.tongxiang.TXScreen;

public class TXBaseActivity extends XBaseActivity{

	protected View addTextButtonWithImageInTitleRight(int nStringID,int nImageID){
		// Requires mBaseScreen to be a TXScreen, or the cast fails.
		final View view = ((TXScreen)mBaseScreen).addTextButtonWithImageInTitleRight(nStringID, nImageID);
		view.setOnClickListener(mOnClickListener);
		return view;
	}
	
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onTitleRightButtonClicked(v);
		}
	};
}

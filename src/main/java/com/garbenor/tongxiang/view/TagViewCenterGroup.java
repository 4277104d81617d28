package com.garbenor.tongxiang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TagViewCenterGroup extends TagViewGroup {

	public TagViewCenterGroup(Context context) {
		super(context);
	}
	
	public TagViewCenterGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int measureWidth = getMeasuredWidth();
		int count = getChildCount();
		// indices of the children that start a new row
		ArrayList<Integer> switchCounts = new ArrayList<Integer>();
		int maxWidth = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			if (maxWidth == 0) {
				maxWidth += childWidth;
			} else {
				maxWidth += getDividerWidth() + childWidth;
			}
			if (maxWidth > measureWidth) {
				maxWidth = childWidth;
				switchCounts.add(i);
			}
		}
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (lineWidth == 0) {
				lineWidth += childWidth;
			} else {
				lineWidth += getDividerWidth() + childWidth;
			}
			if (i == 0) {
				if (lineWidth <= measureWidth) {
					lineHeight += childHeight;
				}
			}
			if (lineWidth > measureWidth) {
				lineWidth = childWidth;
				lineHeight += childHeight + getDividerHeight();
				// horizontal offset that centers the wrapped row
				int svalue = 0;
				if(!switchCounts.isEmpty()){
					int index = switchCounts.get(0);
					int childLineWdith = 0;
					for(int k = index;k<count;k++){
						childLineWdith += getChildAt(k).getMeasuredWidth();
					}
					svalue = (measureWidth-childLineWdith-(count-index-1)*getDividerWidth())/2;
				}
				child.layout(lineWidth - childWidth + svalue, lineHeight - childHeight, lineWidth + svalue,
						lineHeight);
			} else {
				// horizontal offset that centers the first row
				int svalue = 0;
				if(!switchCounts.isEmpty()){
					int index = switchCounts.get(0);
					int childLineWdith = 0;
					for(int k = 0;k<index;k++){
						childLineWdith += getChildAt(k).getMeasuredWidth();
					}
					svalue = (measureWidth-childLineWdith-(index-1)*getDividerWidth())/2;
				}else{
					int childLineWdith = 0;
					for(int k = 0;k<count;k++){
						childLineWdith += getChildAt(k).getMeasuredWidth();
					}
					svalue = (measureWidth-childLineWdith-(count-1)*getDividerWidth())/2;
				}
				child.layout(lineWidth - childWidth + svalue, lineHeight - childHeight, 
						lineWidth + svalue, lineHeight);
			}
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = lineHeight;
		setLayoutParams(lp);
	}

}

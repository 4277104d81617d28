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
		// horizontal offset that centers the current row
		int svalue = 0;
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
				// the wrapped row runs from this child to the next break
				if(!switchCounts.isEmpty()){
					int index = i;
					int next = switchCounts.indexOf(index) + 1;
					int end = next < switchCounts.size() ? switchCounts.get(next) : count;
					int childLineWdith = 0;
					for(int k = index;k<end;k++){
						childLineWdith += getChildAt(k).getMeasuredWidth();
					}
					svalue = (measureWidth-childLineWdith-(end-index-1)*getDividerWidth())/2;
				}
				child.layout(lineWidth - childWidth + svalue, lineHeight - childHeight, lineWidth + svalue,
						lineHeight);
			} else {
				// the first row is centered here; a wrapped row keeps the offset of its first child
				if(!switchCounts.isEmpty() && i < switchCounts.get(0)){
					int index = switchCounts.get(0);
					int childLineWdith = 0;
					for(int k = 0;k<index;k++){
						childLineWdith += getChildAt(k).getMeasuredWidth();
					}
					svalue = (measureWidth-childLineWdith-(index-1)*getDividerWidth())/2;
				}else if(switchCounts.isEmpty()){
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

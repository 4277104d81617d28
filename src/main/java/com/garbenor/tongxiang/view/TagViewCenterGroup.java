/*
 * Lays out children as wrapping rows of tags, with each row centered horizontally. onLayout first
 * scans the visible children to record the index where each new row begins. It then walks them
 * again, accumulating row width and height, and uses those recorded breaks to compute a centering
 * offset for each row. Finally it stores the total height it laid out in its own layout params.
 */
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
		ArrayList<Integer> rowStarts = new ArrayList<Integer>();
		int rowWidth = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			if (rowWidth == 0) {
				rowWidth += childWidth;
			} else {
				rowWidth += getDividerWidth() + childWidth;
			}
			// A child that would push the row past the measured width starts a new row, so the row
			// width restarts at that child's own width.
			if (rowWidth > measureWidth) {
				rowWidth = childWidth;
				rowStarts.add(i);
			}
		}
		int lineWidth = 0;
		int lineHeight = 0;
		// horizontal offset that centers the current row
		int rowOffset = 0;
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
			// The first row's height comes from the first child; later rows add the height of the
			// wrapping child plus the divider height, so each row is taken to be as tall as that
			// child.
			if (i == 0) {
				if (lineWidth <= measureWidth) {
					lineHeight += childHeight;
				}
			}
			if (lineWidth > measureWidth) {
				lineWidth = childWidth;
				lineHeight += childHeight + getDividerHeight();
				// the wrapped row runs from this child to the next break
				if(!rowStarts.isEmpty()){
					int index = i;
					// Finds the following break, so the row spans from this child up to, but not
					// including, the next row start, or to the last child.
					int next = rowStarts.indexOf(index) + 1;
					int end = next < rowStarts.size() ? rowStarts.get(next) : count;
					int childLineWidth = 0;
					for(int k = index;k<end;k++){
						childLineWidth += getChildAt(k).getMeasuredWidth();
					}
					// The offset is half the width left after the children and the dividers
					// between them; for example width 300, children 80 and 80 and divider 10 give
					// (300-160-10)/2 = 65, placing them at 65–145 and 155–235.
					rowOffset = (measureWidth-childLineWidth-(end-index-1)*getDividerWidth())/2;
				}
				child.layout(lineWidth - childWidth + rowOffset, lineHeight - childHeight, lineWidth + rowOffset,
						lineHeight);
			} else {
				// the first row is centered here; a wrapped row keeps the offset of its first child
				if(!rowStarts.isEmpty() && i < rowStarts.get(0)){
					int index = rowStarts.get(0);
					int childLineWidth = 0;
					for(int k = 0;k<index;k++){
						childLineWidth += getChildAt(k).getMeasuredWidth();
					}
					rowOffset = (measureWidth-childLineWidth-(index-1)*getDividerWidth())/2;
				}else if(rowStarts.isEmpty()){
					int childLineWidth = 0;
					for(int k = 0;k<count;k++){
						childLineWidth += getChildAt(k).getMeasuredWidth();
					}
					rowOffset = (measureWidth-childLineWidth-(count-1)*getDividerWidth())/2;
				}
				child.layout(lineWidth - childWidth + rowOffset, lineHeight - childHeight, 
						lineWidth + rowOffset, lineHeight);
			}
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = lineHeight;
		setLayoutParams(lp);
	}

}

/*
 * Orders messages newest first: with l = 5 and r = 3 it returns -1, so the later message sorts
 * ahead.
 */
package com.garbenor.tongxiang.model;

import com.garbenor.im.XMessage;

import java.util.Comparator;

public class XMessageTimeComparator implements Comparator<XMessage> {

	@Override
	public int compare(XMessage lhs, XMessage rhs) {
		long l = lhs.getSendTime();
		long r = rhs.getSendTime();
		return l < r ? 1 : (l == r ? 0 : -1);
	}
}

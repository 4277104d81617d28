package com.garbenor.im;

/**
 * 标记接口
 */
public interface Delayable {
	
}

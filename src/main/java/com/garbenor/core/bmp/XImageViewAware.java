/*
 * Wraps an image view but reports a fixed width and height given at construction instead of the
 * view's measured size, so the image loader sizes its decoded images to those values.
 */
package com.garbenor.core.bmp;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class XImageViewAware extends ImageViewAware{

	private final int mWidth;
	private final int mHeight;
	
	public XImageViewAware(ImageView imageView,int width,int height) {
		super(imageView);
		mWidth = width;
		mHeight = height;
	}
	
	@Override
	public int getWidth() {
		return mWidth;
	}
	
	@Override
	public int getHeight() {
		return mHeight;
	}
}

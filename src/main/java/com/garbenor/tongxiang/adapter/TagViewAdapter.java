package com.garbenor.tongxiang.adapter;

import android.widget.BaseAdapter;

/** adapter of the tag views shown by a TagViewGroup */
public abstract class TagViewAdapter extends BaseAdapter {
}

package com.garbenor.tongxiang.adapter;

import android.widget.BaseAdapter;

/** TagViewGroup中标签视图的适配器 */
public abstract class TagViewAdapter extends BaseAdapter {
}

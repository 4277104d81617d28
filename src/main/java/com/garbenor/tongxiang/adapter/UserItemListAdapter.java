/*
 * Binds each User to a list row: avatar, name with a sex icon, distance, second-level area,
 * signature and a wrapped group of tags, plus an optional bottom divider line. Whether the line
 * shows is chosen once for the whole adapter. A row is inflated only when no recycled view is
 * passed in.
 */
package com.garbenor.tongxiang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.view.TagViewGroup;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;

public class UserItemListAdapter extends SetBaseAdapter<User> {

	private Context mContext;
	/* 是否显示下划线 */
	private boolean mShowLine;

	public UserItemListAdapter(Context context, boolean showLine){
		mContext = context;
		mShowLine = showLine;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the row is not attached here; the list adds the
			// returned view itself.
			mView = inflater.inflate(R.layout.adapter_user_item, null, false);
		}

		RoundAngleImageView imgHeadpic = (RoundAngleImageView) mView.findViewById(R.id.img_user_headpic);
		TextView tvName = (TextView) mView.findViewById(R.id.tv_user_name);
		TextView tvDistance = (TextView) mView.findViewById(R.id.tv_distance);
		TextView tvHometown = (TextView) mView.findViewById(R.id.tv_user_hometown);
		TextView tvSign = (TextView) mView.findViewById(R.id.tv_user_sign);
		TagViewGroup tagViewGroup = (TagViewGroup) mView.findViewById(R.id.vg_user_tag);
		ImageView imgLine = (ImageView) mView.findViewById(R.id.img_line);

		final User item = mListObject.get(position);
		XApplication.setBitmap(imgHeadpic, item.getPicUrl(), R.drawable.avatar_user);
		tvName.setText(item.getName());
		// The icon is drawn to the right of the name. Any other sex value sets no drawable.
		if (item.getSex().equals(Sex.MALE)) {
			tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_male, 0);
		} else if (item.getSex().equals(Sex.FEMALE)) {
			tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_female, 0);
		}
		tvDistance.setText(item.getDistance());
		tvHometown.setText(item.getAreaLevel2());
		// An empty or null signature hides the line with GONE, so it takes no space. A recycled
		// row is set back to VISIBLE when a signature exists.
		if (TextUtils.isEmpty(item.getSignature())) {
			tvSign.setVisibility(View.GONE);
		} else {
			tvSign.setVisibility(View.VISIBLE);
			tvSign.setText(item.getSignature());
		}
		// A fresh tag adapter is built on every bind, attached to the group, then filled with this
		// user's tags. The 5 dip gaps are converted to pixels for the screen density.
		XTagViewAdapter adapter = new XTagViewAdapter(mContext);
		tagViewGroup.setDividerWidth(SystemUtils.dipToPixel(mContext, 5));
		tagViewGroup.setDividerHeight(SystemUtils.dipToPixel(mContext, 5));
		tagViewGroup.setAdapter(adapter);

		adapter.replaceAll(item.getTags());

		// Visibility is set in both branches on every bind, so a recycled row keeps no earlier
		// line state.
		if (mShowLine) {
			imgLine.setVisibility(View.VISIBLE);
		} else {
			imgLine.setVisibility(View.GONE);
		}
		return mView;
	}
}

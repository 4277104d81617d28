/*
 * Binds Group rows that show an avatar, name, distance, member count with its leading part in red,
 * an optional signature and an optional tag badge. mShowSign is fixed at construction and decides
 * whether signatures may appear at all. The tag badge is shown whenever the group has a tag.
 */
package com.garbenor.tongxiang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.view.RoundAngleImageView;

public class GroupItemListAdapter extends SetBaseAdapter<Group>{

	private Context mContext;
	/**
	 * When false, every row hides the signature even if the group has one.
	 */
	private boolean mShowSign;
	
	public GroupItemListAdapter(Context context,boolean showSign){
		this.mContext = context;
		mShowSign = showSign;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if(mView==null){
			LayoutInflater sInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = sInflater.inflate(R.layout.adapter_group_item, null,false);
		}

		RoundAngleImageView imgGroupAvatar = (RoundAngleImageView) mView.findViewById(R.id.img_group_pic);
		TextView tvGroupName = (TextView) mView.findViewById(R.id.tv_group_name);
		TextView tvDistance = (TextView) mView.findViewById(R.id.tv_distance);
		TextView tvGroupNumber = (TextView) mView.findViewById(R.id.tv_group_member_num);
		TextView tvGroupSign = (TextView) mView.findViewById(R.id.tv_group_sign);
		LinearLayout layoutGroupTag = (LinearLayout) mView.findViewById(R.id.layout_group_tag);
		ImageView imgGroupTagIcon = (ImageView) mView.findViewById(R.id.img_group_tag_icon);
		TextView tvGroupTagName = (TextView) mView.findViewById(R.id.tv_group_tag_name);

		Group group = mListObject.get(position);
		
		XApplication.setBitmap(imgGroupAvatar, group.getThumbAvatar(), R.drawable.avatar_user);
		tvGroupName.setText(group.getName());
		// An empty or null distance clears the text, so a recycled row does not keep the previous
		// group's distance.
		if(!TextUtils.isEmpty(group.getDistance())){
			tvDistance.setText(group.getDistance());
		}else{
			tvDistance.setText("");
		}
		String memberNum = group.getMembers();
		tvGroupNumber.setText(mContext.getString(R.string.group_search_result_item_tip,memberNum));
		// The formatted string is read back so the span is laid over exactly what the view shows.
		SpannableStringBuilder builder = new SpannableStringBuilder(tvGroupNumber.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Colors characters 0 through memberNum.length() red. For members "25" that is the first
		// three characters. The end must not exceed the formatted string's length, or setSpan
		// throws.
		builder.setSpan(redSpan,0,memberNum.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		tvGroupNumber.setText(builder);
		// The signature shows only when mShowSign is set and the text is non-empty. In every other
		// case it is GONE, which frees its space.
		if(mShowSign){
			if(!TextUtils.isEmpty(group.getSignature()) ){
				tvGroupSign.setVisibility(View.VISIBLE);
				tvGroupSign.setText(group.getSignature());
			}else{
				tvGroupSign.setVisibility(View.GONE);
			}
		}else{
			tvGroupSign.setVisibility(View.GONE);
		}

		if(group.getTag()!=null){
			layoutGroupTag.setVisibility(View.VISIBLE);
			// 每行改自己的底色，不改各行共用的那份
			GradientDrawable gradientDrawable = (GradientDrawable) layoutGroupTag.getBackground().mutate();
			// color must be a string that Color.parseColor accepts, such as "#FF8800", or it
			// throws IllegalArgumentException. When it is empty, the badge keeps its current fill.
			if(!TextUtils.isEmpty(mListObject.get(position).getTag().color)){
				gradientDrawable.setColor(Color.parseColor(mListObject.get(position).getTag().color));
			}
			XApplication.setBitmap(imgGroupTagIcon, mListObject.get(position).getTag().icon, R.drawable.icon_lol);
			tvGroupTagName.setText(mListObject.get(position).getTag().name);
		}else{
			// Hiding the badge keeps a recycled row from showing another group's tag.
			layoutGroupTag.setVisibility(View.GONE);
		}

		return mView;
	}

}

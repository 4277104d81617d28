/*
 * Shows groups in a list, filling each new or recycled row with avatar, name, member count and
 * signature. The member count is formatted into a string resource and then coloured red over its
 * leading characters.
 */
package com.garbenor.tongxiang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.view.RoundAngleImageView;

public class MyGroupsAdapter extends SetBaseAdapter<Group>{
	
	private Context mContext;
	
	
	public MyGroupsAdapter(Context context){
		mContext = context;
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
		TextView tvGroupNumber = (TextView) mView.findViewById(R.id.tv_group_member_num);
		TextView tvGroupSign = (TextView) mView.findViewById(R.id.tv_group_sign);

		Group group = mListObject.get(position);
		
		// No avatar means no setBitmap call, so the image view keeps whatever it showed before.
		if(group.getAvatar()!=null){
			XApplication.setBitmap(imgGroupAvatar, group.getAvatar().getThumb(), R.drawable.avatar_user);
		}
		tvGroupName.setText(group.getName());
		String memberNum = group.getMembers();
		tvGroupNumber.setText(mContext.getString(R.string.group_search_result_item_tip,memberNum));
		// Rebuilt from the formatted text so a span can be laid over it.
		SpannableStringBuilder builder = new SpannableStringBuilder(tvGroupNumber.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// The red span runs from 0 up to the member count's length plus one, exclusive. With
		// members "12" it covers the first three characters of the formatted text. Its end must
		// not pass the text's length, or setSpan throws.
		builder.setSpan(redSpan,0,memberNum.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		tvGroupNumber.setText(builder);
		tvGroupSign.setText(group.getSignature());

		return mView;
	}

}

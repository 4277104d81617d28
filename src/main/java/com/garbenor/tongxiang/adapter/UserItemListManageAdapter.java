/*
 * Binds User rows for a group member management list. Each row shows the avatar, the name with a
 * sex icon, the area, the signature and a strip of tags built with XTagViewAdapter. The delete
 * icon opens a yes/no dialog. Confirming it removes the user from the list, records the id and
 * pushes a kick-out event carrying the user id and the group id. Callers switch delete mode with
 * setShowDelete, which redraws the rows, and read or reset the collected ids through
 * getSelectedIds and clearSelectedIds.
 */
package com.garbenor.tongxiang.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.TagViewGroup;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;

import java.util.ArrayList;

public class UserItemListManageAdapter extends
		SetBaseAdapter<User> {
	private Context mContext;
	/* 是否显示下划线 */
	private boolean mShowLine;

	private boolean mShowDelete;
	/**
	 * Sent as the second argument of every kick-out event.
	 */
	private String mGroupId;

	/**
	 * Ids of users confirmed for removal; they build up across dialogs until clearSelectedIds is
	 * called.
	 */
	private ArrayList<String> mSelectedIds = new ArrayList<String>();

	public UserItemListManageAdapter(Context context, boolean showLine, String groupId) {
		mContext = context;
		mShowLine = showLine;
		mGroupId = groupId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.adapter_user_item_manage, null, false);
		}

		ImageView imgDelete = (ImageView) mView.findViewById(R.id.img_delete);
		RoundAngleImageView imgHeadpic = (RoundAngleImageView) mView
				.findViewById(R.id.img_user_headpic);
		TextView tvName = (TextView) mView.findViewById(R.id.tv_user_name);
		TextView tvHometown = (TextView) mView
				.findViewById(R.id.tv_user_hometown);
		TextView tvSign = (TextView) mView.findViewById(R.id.tv_user_sign);
		TagViewGroup tagViewGroup = (TagViewGroup) mView
				.findViewById(R.id.vg_user_tag);
		ImageView imgLine = (ImageView) mView.findViewById(R.id.img_line);

		final User item = mListObject.get(position);

		// The delete icon's visibility is set only when mShowLine is true; otherwise it keeps
		// whatever visibility the inflated or recycled row already had.
		if (mShowDelete) {
			if (mShowLine) {
				imgDelete.setVisibility(View.VISIBLE);
			}
		} else {
			if (mShowLine) {
				imgDelete.setVisibility(View.GONE);
			}
		}
		imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user is read by the row position at click time, when the dialog is opened.
				final User u = mListObject.get(position);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button acts; cancel or dismiss leaves the list and the
						// ids unchanged.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							removeItem(u);
							mSelectedIds.add(u.getId());
							AndroidEventManager.getInstance().pushEvent(TXEventCode.HTTP_Group_KickOut,
									u.getId(), mGroupId);
						}
					}
				};
				Dialog d = TXUtils.createYesNoDialog(mContext, 
						mContext.getString(R.string.ok), mContext.getString(R.string.cancel),
						mContext.getString(R.string.group_kick_toast, u.getName()), listener);
				d.show();
			}
		});
		// A user without an avatar passes a null URL, so the avatar_user placeholder is shown.
		if (item.getAvatar() != null) {
			XApplication.setBitmap(imgHeadpic, item.getAvatar().getThumb(),
					R.drawable.avatar_user);
		} else {
			XApplication.setBitmap(imgHeadpic, null, R.drawable.avatar_user);
		}

		tvName.setText(item.getName());
		// The icon is placed at the right of the name; sex values other than MALE and FEMALE set
		// no icon.
		if (item.getSex().equals(Sex.MALE)) {
			tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_male, 0);
		} else if (item.getSex().equals(Sex.FEMALE)) {
			tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_female, 0);
		}
		tvHometown.setText(item.getAreaLevel2());
		if (TextUtils.isEmpty(item.getSignature())) {
			tvSign.setVisibility(View.GONE);
		} else {
			tvSign.setVisibility(View.VISIBLE);
			tvSign.setText(item.getSignature());
		}
		
		// A new tag adapter is created on every bind, with 5dp spacing between tags both across
		// and down.
		XTagViewAdapter adapter = new XTagViewAdapter(mContext);
		tagViewGroup.setDividerWidth(SystemUtils.dipToPixel(mContext, 5));
		tagViewGroup.setDividerHeight(SystemUtils.dipToPixel(mContext, 5));
		tagViewGroup.setAdapter(adapter);

		// A null tag collection leaves the strip empty, because replaceAll skips null.
		adapter.replaceAll(item.getTags());

		// The same flag that gates the delete icon also shows or hides the row divider.
		if (mShowLine) {
			imgLine.setVisibility(View.VISIBLE);
		} else {
			imgLine.setVisibility(View.GONE);
		}
		return mView;
	}

	public void setShowDelete(boolean show) {
		mShowDelete = show;
		// Redraws every visible row so each one picks up the new delete state.
		notifyDataSetChanged();
	}

	public boolean isShowDelete() {
		return mShowDelete;
	}

	/**
	 * Returns the live list rather than a copy, so callers see later additions and clears.
	 */
	public ArrayList<String> getSelectedIds() {
		return mSelectedIds;
	}
	
	public void clearSelectedIds() {
		mSelectedIds.clear();
	}
}

/*
 * Shows a sheet of buttons as a fragment whose real view is laid over the activity's decor view
 * rather than placed in a container. Builder fills the fields, and show adds the fragment with a
 * back stack entry. dismiss, a back press or a tap pops it. onDestroyView then removes the overlay
 * and tells the listener whether the sheet was cancelled. onClick routes every tap: tagged buttons
 * report their index, while the cancel button, and the dim area when allowed, only close the
 * sheet.
 */
package com.garbenor.tongxiang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.utils.SystemUtils;

/**
 * a sheet of buttons rising from the bottom of the window over a dimmed screen, styled by the
 * activity theme's ActionSheet attributes; with hasTitle(true) the first button is a plain title
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/**
	 * The fragment manager the sheet was added to; dismiss pops its back stack to remove the
	 * sheet.
	 */
	private FragmentManager mFragmentManager;
	private String mCancelButtonTitle;
	private String[] mOtherButtonTitles;
	private boolean mCancelableOnTouchOutside;
	private ActionSheetListener mListener;
	private boolean mHasTitle;
	/**
	 * Set once the sheet is closing, so repeated dismiss calls pop the back stack only once.
	 */
	private boolean mDismissed;
	/**
	 * Stays true unless an other button is clicked, so closing by back press, cancel button or
	 * outside tap reports isCancel true.
	 */
	private boolean mCancel = true;
	/**
	 * The root overlay; onDestroyView needs this reference to take it off the decor view.
	 */
	private View mView;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public boolean isDismissed() {
		return mDismissed;
	}

	/**
	 * Read only when createView builds the buttons, so it has an effect only if set before the
	 * view is created.
	 */
	public void hasTitle(boolean hasTitle) {
		mHasTitle = hasTitle;
	}

	/**
	 * Popping the back stack removes the fragment, and its onDestroyView does the cleanup and the
	 * listener call.
	 */
	public void dismiss() {
		if (!mDismissed) {
			mDismissed = true;
			mFragmentManager.popBackStack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The sheet is attached to the decor view so it covers the whole window, whatever
		// container the fragment has; the fragment's own view comes from the base class.
		mView = createView();
		((ViewGroup) getActivity().getWindow().getDecorView()).addView(mView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		((ViewGroup) getActivity().getWindow().getDecorView()).removeView(mView);
		super.onDestroyView();
		mDismissed = true;
		if (mListener != null) {
			mListener.onDismiss(this, mCancel);
		}
	}

	@Override
	public void onClick(View v) {
		// Only other buttons carry an Integer tag, which is their index in mOtherButtonTitles.
		// With a title, the first clickable button therefore reports 1, not 0.
		if (v.getTag() instanceof Integer) {
			mCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, (Integer) v.getTag());
			}
			dismiss();
		} else if (v != mView || mCancelableOnTouchOutside) {
			dismiss();
		}
	}

	private View createView() {
		Context context = getActivity();
		// Styles come from the activity theme, not from layout attributes; the array is recycled
		// once all buttons are built.
		TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.ActionSheet);
		FrameLayout root = new FrameLayout(context);
		// A half-transparent black fills the window behind the panel.
		root.setBackgroundColor(0x88000000);
		root.setOnClickListener(this);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// A clickable panel consumes taps on its padding and spacing, so they do not reach the
		// root and count as an outside touch.
		panel.setClickable(true);
		panel.setBackgroundDrawable(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
		panel.setPadding(padding, padding, padding, padding);
		float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, SystemUtils.dipToPixel(context, 16));
		// setOtherButtonTitles must have been called, since its length is read here.
		int count = mOtherButtonTitles.length;
		// The index of the first real button: 1 when the first title is a plain title, else 0.
		int first = mHasTitle ? 1 : 0;
		for (int i = 0; i < count; i++) {
			TextView button;
			if (i < first) {
				button = createButton(mOtherButtonTitles[i], a, R.styleable.ActionSheet_titleButtonTopBackground,
						R.styleable.ActionSheet_titleButtonTextColor,
						a.getDimension(R.styleable.ActionSheet_titleButtonTextSize, textSize));
			} else {
				int background = R.styleable.ActionSheet_otherButtonMiddleBackground;
				// Backgrounds follow the button's place among the real buttons. For titles A, B, C
				// with no title, A gets top, B middle and C bottom. For "T", "X" with a title, X
				// is the only real button and gets single.
				if (count - first == 1) {
					background = R.styleable.ActionSheet_otherButtonSingleBackground;
				} else if (i == first) {
					background = R.styleable.ActionSheet_otherButtonTopBackground;
				} else if (i == count - 1) {
					background = R.styleable.ActionSheet_otherButtonBottomBackground;
				}
				button = createButton(mOtherButtonTitles[i], a, background, R.styleable.ActionSheet_otherButtonTextColor, textSize);
				button.setTag(i);
				button.setOnClickListener(this);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Spacing goes between stacked buttons only, never above the first.
			if (i > 0) {
				lp.topMargin = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);
			}
			panel.addView(button, lp);
		}
		TextView cancel = createButton(mCancelButtonTitle, a, R.styleable.ActionSheet_cancelButtonBackground,
				R.styleable.ActionSheet_cancelButtonTextColor, textSize);
		cancel.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The cancel button is kept apart from the others by its own top margin.
		lp.topMargin = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 0);
		panel.addView(cancel, lp);
		a.recycle();
		// Full width and wrapped height, gravity bottom: the panel sits at the bottom edge of the
		// dim root.
		root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	private TextView createButton(String text, TypedArray a, int backgroundIndex, int colorIndex, float textSize) {
		TextView button = new TextView(getActivity());
		// Every button gets 12dip padding, whatever the theme says.
		int padding = SystemUtils.dipToPixel(getActivity(), 12);
		button.setPadding(padding, padding, padding, padding);
		button.setGravity(Gravity.CENTER);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Black is used when the theme gives no color for this index.
		button.setTextColor(a.getColor(colorIndex, Color.BLACK));
		button.setBackgroundDrawable(a.getDrawable(backgroundIndex));
		return button;
	}

	public static class Builder {

		private Context mContext;
		private ActionSheet mActionSheet = new ActionSheet();

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			// The builder writes straight into the sheet it will return, so each builder makes
			// exactly one sheet.
			mActionSheet.mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(int resId) {
			mActionSheet.mCancelButtonTitle = mContext.getString(resId);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mActionSheet.mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mActionSheet.mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mActionSheet.mListener = listener;
			return this;
		}

		public ActionSheet show() {
			// Added with the "actionSheet" tag and a back stack entry, so a back press or dismiss
			// pops it. The commit runs later, not during this call.
			mActionSheet.mFragmentManager.beginTransaction().add(mActionSheet, "actionSheet").addToBackStack(null)
					.commit();
			return mActionSheet;
		}
	}
}

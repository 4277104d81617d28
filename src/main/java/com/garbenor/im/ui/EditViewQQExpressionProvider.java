/*
 * Supplies the expression tab of the chat input bar: a tab icon plus a pager of expression grids,
 * built on first request, with 21 codes per page in 7 columns. Each grid sends its clicks back to
 * this object. The click handler looks up the clicked code and passes it through every registered
 * TextMessageImageCodec so it can display as an image. It then writes the result over the current
 * selection of the edit view's text field. getContentView must run before any click, because it is
 * what sets mEditText.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.util.Arrays;

/**
 * 输入栏的QQ表情页：点一个表情，在光标处插入它的编码（数组expression_coding），显示为图片
 */
public class EditViewQQExpressionProvider implements XChatEditView.ExpressionProvider,AdapterView.OnItemClickListener{
	
	/**
	 * Built once on first request and returned unchanged afterwards.
	 */
	private View mContentView;
	
	/**
	 * Taken from the editView given on the first getContentView call; clicks write into this
	 * field.
	 */
	private EditText mEditText;
	
	@Override
	public View getTabView(Context context) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.smiley_0);
		return iv;
	}

	@Override
	public View getContentView(XChatEditView editView) {
		// Later calls return the cached view even when passed a different editView.
		if(mContentView == null){
			mEditText = editView.mEditText;
			String[] codes = editView.getResources().getStringArray(R.array.expression_coding);
			mContentView = SystemUtils.inflate(editView.getContext(), R.layout.editview_qqexpression);
			((ViewPager)mContentView.findViewById(R.id.vpExpression)).setAdapter(
					new GridPagerAdapter<String>(Arrays.asList(codes), 21, 7, this) {
				@Override
				View getItemView(String code, int index, View convertView, ViewGroup parent) {
					ImageView iv = convertView == null ? new ImageView(parent.getContext()) : (ImageView)convertView;
					int size = SystemUtils.dipToPixel(parent.getContext(), 40);
					iv.setLayoutParams(new AdapterView.LayoutParams(size, size));
					iv.setPadding(size / 5, size / 5, size / 5, size / 5);
					// index is the position in the whole code array, so code i shows drawable
					// smiley_i; on page 2, cell 3 that is 2*21+3 = 45.
					iv.setImageResource(parent.getResources().getIdentifier("smiley_" + index, 
							"drawable", parent.getContext().getPackageName()));
					return iv;
				}
			});
		}
		return mContentView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CharSequence code = (CharSequence)parent.getItemAtPosition(position);
		// Each codec receives the previous codec's output, in list order; line height sizes the
		// images to match the text.
		for(IMGlobalSetting.TextMessageImageCodec c : IMGlobalSetting.textMsgImageCodeces){
			code = c.decode(mEditText.getContext(), code, mEditText.getLineHeight());
		}
		Editable e = mEditText.getText();
		// Replacing from selection start to selection end inserts at the cursor when nothing is
		// selected and overwrites the selection otherwise.
		e.replace(mEditText.getSelectionStart(), mEditText.getSelectionEnd(), code);
	}
}

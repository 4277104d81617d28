package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.activity.my.ChangeSignActivity;
import com.zenravio.cichu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

// a first-commit screen that sets no layout: its layout is found by its class name, its title bar built by TXScreen
public class BaseActivityTest extends TXTestCase {

	@Test
	public void layoutByClassNameAndTitleBarFromTXScreen() throws Exception{
		ChangeSignActivity a = Robolectric.buildActivity(ChangeSignActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.et_signature));
		assertEquals(a.getString(R.string.my_info_sign_title), a.mTextViewTitle.getText().toString());
		TextView back = (TextView)a.getBaseScreen().getButtonBack();
		assertEquals(a.getString(R.string.back), back.getText().toString());
		shot(a, "changesign");
		back.performClick();
		assertTrue(a.isFinishing());
	}
}

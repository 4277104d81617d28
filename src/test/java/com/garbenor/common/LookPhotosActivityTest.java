package com.garbenor.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.zenravio.cichu.R;
import com.garbenor.tongxiang.TXApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

// a screen that sets no layout gets activity_<name> (here activity_lookphotos)
@RunWith(RobolectricTestRunner.class)
@Config(application = TXApplication.class)
public class LookPhotosActivityTest {

	@Test
	public void opensItsLayoutFoundByNameAtTheChosenPhoto(){
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		LookPhotosActivity.launch(from, "http://api.service.example/b.jpg", 
				Arrays.asList("http://api.service.example/a.jpg", "http://api.service.example/b.jpg"));
		LookPhotosActivity a = Robolectric.buildActivity(LookPhotosActivity.class, 
				shadowOf(from).getNextStartedActivity()).setup().get();
		ViewPager vp = (ViewPager)a.findViewById(R.id.vp);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
	}
}

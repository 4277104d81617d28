/*
 * Reads the asset file once into a tree of areas, then keeps three NumberPickers in step with it.
 * A change of province refills the city and district wheels, and a change of city refills the
 * district wheel. Each picker value is an index into a child list, which getProvince and getCity
 * follow. OK reports the three chosen names to the listener, and either button closes the dialog.
 */
package com.garbenor.tongxiang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenravio.cichu.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * hometown picker: three wheels (province, city, district), each filled from the choice of the one before;
 * the areas are read from assets/area.txt, one line a city: "province city district district ..."
 */
public class TXAreaDialog extends Dialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {

	public interface OnAreaChooseEndListener {
		void onAreaChooseEnd(String province, String city, String district);
	}

	private TextView mTextViewTitle;
	private TextView mBtnPositive;
	private TextView mBtnNegative;
	private NumberPicker mPickerProvince;
	private NumberPicker mPickerCity;
	private NumberPicker mPickerDistrict;
	private Area mAreas;
	private OnAreaChooseEndListener mListener;

	public TXAreaDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.xdialog_area);
		mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnPositive = (TextView) findViewById(R.id.btnOK);
		mBtnNegative = (TextView) findViewById(R.id.btnCancel);
		mPickerProvince = (NumberPicker) findViewById(R.id.wv_province);
		mPickerCity = (NumberPicker) findViewById(R.id.wv_city);
		mPickerDistrict = (NumberPicker) findViewById(R.id.wv_district);
		mBtnPositive.setOnClickListener(this);
		mBtnNegative.setOnClickListener(this);
		mPickerProvince.setOnValueChangedListener(this);
		// The district picker gets no listener, since nothing depends on it.
		mPickerCity.setOnValueChangedListener(this);
		mAreas = loadAreas(context);
		fill(mPickerProvince, mAreas);
		// This fills the city and district wheels for the first province, as if the province had
		// just been picked.
		onValueChange(mPickerProvince, 0, 0);
	}

	public void setPositiveButton(String text) {
		mBtnPositive.setText(text);
	}

	public void setNegativeButton(String text) {
		mBtnNegative.setText(text);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}

	public void setOnAreaChooseEndListener(OnAreaChooseEndListener listener) {
		mListener = listener;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// A city change leaves the city wheel alone and refills only the districts.
		if (picker == mPickerProvince) {
			fill(mPickerCity, getProvince());
		}
		fill(mPickerDistrict, getCity());
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, and for either button.
		dismiss();
		if (v == mBtnPositive && mListener != null) {
			// Every city has at least one district, because loadAreas skips lines with fewer than
			// three names.
			mListener.onAreaChooseEnd(getProvince().mName, getCity().mName,
					getCity().mChildren.get(mPickerDistrict.getValue()).mName);
		}
	}

	private Area getProvince() {
		return mAreas.mChildren.get(mPickerProvince.getValue());
	}

	private Area getCity() {
		return getProvince().mChildren.get(mPickerCity.getValue());
	}

	private static void fill(NumberPicker picker, Area parent) {
		String[] names = new String[parent.mChildren.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = parent.mChildren.get(i).mName;
		}
		// The old names are cleared first so the range can change while it no longer matches their
		// length; the new names are set once min and max fit them.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		// Each refill starts again at the first entry.
		picker.setValue(0);
	}

	private static Area loadAreas(Context context) {
		Area areas = new Area(null);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Names are split on runs of spaces after trimming, so extra spaces do not make
				// empty names.
				String[] names = line.trim().split(" +");
				if (names.length < 3) {
					continue;
				}
				// child only reuses the last child, so all of a province's cities must be on
				// consecutive lines; otherwise the province appears twice.
				Area city = areas.child(names[0]).child(names[1]);
				for (int i = 2; i < names.length; i++) {
					city.mChildren.add(new Area(names[i]));
				}
			}
			reader.close();
		} catch (IOException e) {
			// On a read error the areas read so far are kept and returned.
			e.printStackTrace();
		}
		return areas;
	}

	/**
	 * One tree node: the root has a null name, its children are provinces, then cities, then
	 * districts.
	 */
	private static class Area {

		String mName;
		List<Area> mChildren = new ArrayList<Area>();

		Area(String name) {
			mName = name;
		}

		/** the last child if it has this name, else a new last child */
		Area child(String name) {
			if (mChildren.isEmpty() || !mChildren.get(mChildren.size() - 1).mName.equals(name)) {
				mChildren.add(new Area(name));
			}
			return mChildren.get(mChildren.size() - 1);
		}
	}
}

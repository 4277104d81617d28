/*
 * Shows every image in the device's external media store in a grid and returns the tapped image to
 * the caller. The media store query runs on a background thread while a progress dialog is shown.
 * The rows are posted back through the main-thread handler, which closes the dialog and fills the
 * adapter. A tap puts the image's file path and display name into the result intent and finishes
 * the activity. The adapter also keeps a set of chosen pictures and marks chosen cells, though the
 * click handler here does not change that set.
 */
package com.garbenor.im.ui.simpleimpl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.bmp.XImageViewAware;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ChooseAlbumActivity extends XBaseActivity implements AdapterView.OnItemClickListener{

	public static final String EXTRA_RETURN_PICS = "pics";
	
	protected GridView mGridView;
	protected ChoosePictureAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the flag already holds false while the base class's
		// onCreate runs.
		mIsShowChatRoomBar = false;
		super.onCreate(savedInstanceState);
		mGridView = (GridView)findViewById(R.id.gv);
		mAdapter = new ChoosePictureAdapter();
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		
		// The dialog stays up until the runnable posted from the loader thread dismisses it.
		showXProgressDialog();
		
		// The query runs off the main thread, and the adapter is only updated inside the runnable
		// posted to the main-thread handler.
		new Thread(){
			public void run() {
				String[] proj = new String[]{MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME};
				Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						proj, null, null, null);
				List<NameObject> datas = null;
				// A null or empty cursor leaves datas null. The grid then stays as it was, but the
				// dialog is still dismissed.
				if(cursor != null && cursor.moveToFirst()){
					datas = new ArrayList<NameObject>();
					do{
						// The NameObject id holds the file path from the DATA column, and getView
						// and onItemClick both read it as the image location.
						NameObject no = new NameObject(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
						no.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
						datas.add(no);
					}while(cursor.moveToNext());
				}
				// Copied into a final local so the anonymous Runnable can capture it.
				final List<NameObject> result = datas;
				XApplication.getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						dismissXProgressDialog();
						if(result != null){
							mAdapter.replaceAll(result);
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.choose_from_albums;
		attribute.mActivityLayoutId = R.layout.activity_choosepicturex;
	}
	
	/**
	 * The caller gets the "path" and "displayName" extras back in onActivityResult under request
	 * code req.
	 */
	public static void launchForResult(Activity activity,int req) {
		Intent it = new Intent(activity,ChooseAlbumActivity.class);
		activity.startActivityForResult(it, req);
	}

	
	/**
	 * Thumbnails are cached in memory only and decoded as RGB_565, which takes 2 bytes per pixel
	 * instead of 4 for ARGB_8888.
	 */
	protected static DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.showImageOnLoading(R.drawable.default_pic)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new SimpleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
	protected static class ChoosePictureAdapter extends SetBaseAdapter<NameObject>{
		
		/**
		 * Each key maps to itself, so the map works as a set of chosen items keyed by NameObject
		 * equality.
		 */
		public HashMap<NameObject, NameObject> mMapChoosePic = new HashMap<NameObject, NameObject>();
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choosepicture, null);
			}
			ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
			View viewChoose = convertView.findViewById(R.id.ivChoose);
			NameObject no = (NameObject)getItem(position);
			String uri = no.getId();
			// Each image is decoded for a square target a third of the screen width on each side,
			// for example 360x360 on a 1080-pixel-wide screen.
			XApplication.getImageLoader().displayImage(uri, new XImageViewAware(ivPic, 
					XApplication.getScreenWidth() / 3, XApplication.getScreenWidth() / 3)
				,mDisplayOptions, null);
			
			// The marker's visibility is set in both branches because recycled cells could
			// otherwise keep a marker from an earlier item.
			if(mMapChoosePic.containsKey(no)){
				viewChoose.setVisibility(View.VISIBLE);
			}else{
				viewChoose.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		public int getChooseCount(){
			return mMapChoosePic.size();
		}
		
		public boolean isChoosed(NameObject no){
			return mMapChoosePic.containsKey(no);
		}
		
		/**
		 * Returns the map's live key view, so later changes to the selection show through it.
		 */
		public Collection<NameObject> getChoosePictures(){
			return mMapChoosePic.keySet();
		}
		
		/**
		 * Toggles the item: a chosen item is removed and an unchosen one is added. The grid is
		 * then redrawn so the markers update.
		 */
		public void changeChoose(NameObject no){
			if(mMapChoosePic.containsKey(no)){
				mMapChoosePic.remove(no);
			}else{
				mMapChoosePic.put(no, no);
			}
			notifyDataSetChanged();
		}
		
		public void addChoose(NameObject no){
			mMapChoosePic.put(no, no);
			notifyDataSetChanged();
		}
		
		public void removeChoose(NameObject no){
			mMapChoosePic.remove(no);	
			notifyDataSetChanged();
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// The instanceof test alone already rejects null.
		if(item != null && item instanceof NameObject){
			NameObject no = (NameObject)item;
			Intent data = new Intent();
			data.putExtra("path", no.getId());
			data.putExtra("displayName", no.getName());
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
}

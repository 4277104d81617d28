/*
 * Renders the voice icon of an incoming voice message. A progress bar replaces the icon while the
 * message downloads. Otherwise the icon is the playing animation, the played image, or the
 * unplayed image, and a warning is shown when the file is gone but was downloaded before.
 * onSetViewHolder gives the icon view a rotation matrix that stays in place as onUpdateView swaps
 * drawables.
 */
package com.garbenor.tongxiang.im.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zenravio.cichu.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.voice.VoiceViewLeftProvider;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;

public class TXVoiceViewLeftProvider extends VoiceViewLeftProvider{

	public TXVoiceViewLeftProvider(Context context) {
		super(context);
	}
	
	@Override
	protected void onUpdateView(VoiceViewHolder holder, XMessage msg) {
		
		if(msg.isDownloading()){//下载时
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mImageViewVoice.setVisibility(View.GONE);
		}else{
			ImageView imgv_voice = holder.mImageViewVoice;
			holder.mProgressBar.setVisibility(View.GONE);
			imgv_voice.setVisibility(View.VISIBLE);
			
			if(VoicePlayProcessor.getInstance().isPlaying(msg)){
				imgv_voice.setImageResource(R.drawable.animlist_play_voice_left);
				// The cast relies on the animation-list resource inflating to an
				// AnimationDrawable, and start is needed for its frames to run.
				AnimationDrawable ad = (AnimationDrawable) imgv_voice.getDrawable();
				ad.start();
			}else if(msg.isPlayed()){
				imgv_voice.setImageResource(R.drawable.voice_played);
			}else{
				// All three branches set the same unplayed image. They differ only in whether the
				// warning view is shown.
				if(msg.isFileExists()){//文件存在
					imgv_voice.setImageResource(R.drawable.voice_playing_unplay_left);
				}else{
					if(msg.isDownloaded()){//下载过
						imgv_voice.setImageResource(R.drawable.voice_playing_unplay_left);
						setShowWarningView(holder.mViewWarning, true);
					}else{
						imgv_voice.setImageResource(R.drawable.voice_playing_unplay_left);
					}
				}
			}
		}
		
		showSeconds(holder.mTextViewVoice, msg);
	}

	@Override
	protected void onSetViewHolder(View convertView, VoiceViewHolder holder,
			XMessage msg) {
		super.onSetViewHolder(convertView, holder, msg);
		// MATRIX scale type is needed for setImageMatrix to take effect.
		holder.mImageViewVoice.setScaleType(ImageView.ScaleType.MATRIX);
		holder.mImageViewVoice.setImageResource(R.drawable.voice_playing_unplay_left);
		// The pivot is the centre of the unplayed image, e.g. 40x60 px gives a 180° turn about
		// (20, 30). Drawables of another size set later turn about this same point.
		int nWidth = holder.mImageViewVoice.getDrawable().getIntrinsicWidth(); 
	    int nHeight = holder.mImageViewVoice.getDrawable().getIntrinsicHeight(); //获取图片的实际高度
	    Matrix matrix = new Matrix();  
	    matrix.setRotate(180,nWidth/2f,nHeight/2f);
	    holder.mImageViewVoice.setImageMatrix(matrix);
	}
	
}

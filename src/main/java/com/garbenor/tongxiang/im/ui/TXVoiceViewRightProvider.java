/*
 * Message view provider for messages the local user sent, reusing the voice provider's view update
 * and then swapping in right-side playback images.
 */
package com.garbenor.tongxiang.im.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.zenravio.cichu.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.voice.VoiceViewLeftProvider;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;

/**
 * 自己发的语音消息，文件在本地
 */
public class TXVoiceViewRightProvider extends VoiceViewLeftProvider{

	public TXVoiceViewRightProvider(Context context) {
		super(context);
	}
	
	@Override
	public boolean acceptHandle(XMessage msg) {
		// Accepts only messages of type 2 that are from self.
		return msg.getType() == 2 && msg.isFromSelf();
	}
	
	@Override
	protected void onUpdateView(VoiceViewHolder holder, XMessage msg) {
		super.onUpdateView(holder, msg);
		// While this message is playing, the right-side animation list is set and started;
		// otherwise a static image is set, so a rebind after playback stops resets the view.
		if(VoicePlayProcessor.getInstance().isPlaying(msg)){
			holder.mImageViewVoice.setImageResource(R.drawable.animlist_play_voice_right);
			((AnimationDrawable)holder.mImageViewVoice.getDrawable()).start();
		}else{
			holder.mImageViewVoice.setImageResource(R.drawable.voice_playing_unplay_right);
		}
	}
}

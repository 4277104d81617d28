/*
 * Plays one voice message at a time through a single MediaPlayer. play stops any current playback,
 * then starts the local file; if the file is absent, it pushes a download and plays once that
 * succeeds. stop, completion and the download end each redraw the adapter given to the latest play
 * call.
 */
package com.garbenor.im.messageprocessor;

import android.media.MediaPlayer;
import android.widget.BaseAdapter;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.XMessage;

/**
 * 播放语音消息，本地没有文件时先下载（EventCode.HTTP_Download）；下载结束、开始和停止播放时重画显示它的列表
 */
public class VoicePlayProcessor implements MediaPlayer.OnCompletionListener{
	
	private static VoicePlayProcessor sInstance;
	
	public static synchronized VoicePlayProcessor getInstance(){
		if(sInstance == null){
			sInstance = new VoicePlayProcessor();
		}
		return sInstance;
	}
	
	private MediaPlayer mPlayer;
	
	private XMessage mPlayingMessage;
	
	private BaseAdapter mAdapter;
	
	public boolean isPlaying(XMessage msg){
		return msg.equals(mPlayingMessage);
	}
	
	public void play(final XMessage msg,BaseAdapter adapter){
		// stop runs before mAdapter is replaced so its redraw refreshes the list that showed the
		// previous message.
		stop();
		mAdapter = adapter;
		if(msg.isFileExists()){
			start(msg);
		}else if(!msg.isDownloading()){
			msg.setDownloading(true);
			AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_Download, new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					msg.setDownloading(false);
					if(event.isSuccess()){
						msg.setDownloaded(true);
						start(msg);
					}
					redraw();
				}
			}, msg.getUrl(), msg.getFilePath());
		}
	}
	
	private void start(XMessage msg){
		try{
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(msg.getFilePath());
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
			// Set only after start succeeds, so isPlaying stays false when preparing fails.
			mPlayingMessage = msg;
			msg.setPlayed(true);
		}catch(Exception e){
			e.printStackTrace();
			stop();
		}
		// Runs on success and failure alike, saving the played flag when it was set.
		msg.updateDB();
	}
	
	public void stop(){
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
		mPlayingMessage = null;
		redraw();
	}
	
	private void redraw(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}
}

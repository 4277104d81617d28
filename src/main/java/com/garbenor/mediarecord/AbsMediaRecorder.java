/*
 * Base class that stores an output file path and leaves starting, stopping, pausing, resuming and
 * releasing to subclasses. Callers can ask pauseSupport before calling pauseRecord or
 * resumeRecord.
 */
package com.garbenor.mediarecord;

/**
 * 录制的封装，编码方式和录制对象由子类实现
 *
 */
public abstract class AbsMediaRecorder {

	/**
	 * Stored as given with no checking; subclasses read it when they record.
	 */
	protected String mFilePathOutput;
	public void setFilePathOutput(String strFilePath){
		mFilePathOutput = strFilePath;
	}
	
	public String getFilePathOutput() {
		return mFilePathOutput;
	}
	
	/**
	 * 开始录制
	 */
	public abstract void startRecord();
	
	/**
	 * 停止录制
	 */
	public abstract void stopRecord();
	
	/**
	 * 是否支持暂停录制
	 */
	public abstract boolean pauseSupport();
	
	/**
	 * 暂停录制
	 */
	public abstract void pauseRecord();
	
	/**
	 * 继续录制
	 */
	public abstract void resumeRecord();
	
	/**
	 * 释放录制
	 */
	public abstract void release();
}

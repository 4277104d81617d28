/*
 * Runs a download event: the url is parameter 0 and the target path parameter 1, or the url cache
 * path when that is null. Data is written to a ".temp" file, which is renamed onto the target only
 * after the whole body is read, and only then is the event marked successful. Progress is reported
 * as a whole percentage when the length is known, and cancellation is checked between reads.
 */
package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String url = (String)event.getParamAtIndex(0);
		String path = (String)event.getParamAtIndex(1);
		if(path == null){
			path = FilePaths.getUrlFileCachePath(url);
		}
		File file = new File(path);
		File temp = new File(path + ".temp");
		temp.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		InputStream is = null;
		OutputStream os = null;
		try{
			// Any status other than 200 fails the event with an IOException whose message holds
			// the status code.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
				throw new IOException("http " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			long read = 0;
			is = conn.getInputStream();
			os = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			int n;
			while((n = is.read(buf)) != -1){
				if(event.isCancel()){
					// Returning on cancel leaves success false, so the finally block deletes the
					// partial temp file.
					return;
				}
				os.write(buf, 0, n);
				read += n;
				// Progress is set only when the whole percentage changes; with total 2000 and 1000
				// read it becomes 50. An unknown length of -1 reports no progress.
				if(total > 0 && read * 100 / total != event.getProgress()){
					event.setProgress((int)(read * 100 / total));
				}
			}
			os.close();
			os = null;
			if(file.exists()){
				file.delete();
			}
			// If the rename fails, success stays false and the finally block deletes the temp
			// file.
			if(temp.renameTo(file)){
				event.setSuccess(true);
			}
		}finally{
			if(is != null){
				is.close();
			}
			if(os != null){
				os.close();
			}
			if(!event.isSuccess()){
				temp.delete();
			}
			conn.disconnect();
		}
	}
}

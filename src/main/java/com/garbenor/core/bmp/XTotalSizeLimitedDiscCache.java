/*
 * Keeps only keys starting with "http" in the library's size-limited disc cache, with files named
 * by MD5. Any other key is read as a local file path and is never stored.
 */
package com.garbenor.core.bmp;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

public class XTotalSizeLimitedDiscCache extends TotalSizeLimitedDiscCache{

	public XTotalSizeLimitedDiscCache(File cacheDir, int maxCacheSize) {
		super(cacheDir, new Md5FileNameGenerator(), maxCacheSize);
	}

	@Override
	public File get(String key) {
		File file;
		if(key.startsWith("http")){
			file = super.get(key);
		}else{
			file = new File(key);
			if(file.exists() == false){
				// A missing local path yields a FileWare, whose exists() always returns false,
				// even if the file appears later.
				file = new FileWare(key);
			}
		}
        return file;
	}
	
	@Override
	public void put(String key, File file) {
		if(key.startsWith("http")){
			super.put(key, file);
		}
	}
	
	private static class FileWare extends File{
		private static final long serialVersionUID = 1L;

		public FileWare(String path) {
			super(path);
		}
		
		@Override
		public boolean exists() {
			return false;
		}
	}
	
}

/*
 * Deletes one file, or a folder tree depth-first so each directory is emptied before its own
 * delete; failed deletes are ignored.
 */
package com.garbenor.utils;

import java.io.File;

public class FileHelper {

	public static void deleteFile(String path){
		new File(path).delete();
	}
	
	public static void deleteFolder(String path){
		delete(new File(path));
	}
	
	private static void delete(File f){
		File[] children = f.listFiles();
		if(children != null){
			for(File child : children){
				delete(child);
			}
		}
		f.delete();
	}
}

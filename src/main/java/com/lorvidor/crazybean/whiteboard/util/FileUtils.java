/*
 * Deletes the files directly inside the four whiteboard folders taken from Config, and cuts a path
 * down to its last component.
 */
package com.lorvidor.crazybean.whiteboard.util;

import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.util.StringUtils;

import java.io.File;

public class FileUtils {
	
	/**
	 * delete all answer files
	 */
	public static void clearAnswerFiles(){
		clearFilesUnderFolder(Config.whiteBoardDataPath);
		clearFilesUnderFolder(Config.whiteBoardPicPath);
		clearFilesUnderFolder(Config.whiteBoardSoundPath);
		clearFilesUnderFolder(Config.whiteBoardAskPicPath);
		
	}
	/**
	 * When the folder is missing, listFiles returns null and the resulting exception is swallowed
	 * by the catch, so nothing is deleted; files inside subfolders are not touched.
	 */
	public static void clearFilesUnderFolder(String folderPath) {
		try{
               File folderfile = new File(folderPath);
               File[] files = folderfile.listFiles();
               for (int i = 0; i < files.length; i++) {
                   File childrenfile = files[i];
                   if (childrenfile.exists()) {
                       childrenfile.delete();
                   }
               }
   			
   		}catch(Exception e){
           	
   		}
		
	}
	 
	 
	/**
	 * get file name
	 */
	public static String getFileName(String filePath){
		 
		if (StringUtils.isEmpty(filePath)){
			return "";
		}
		
		 // With "/" as separator, "a/b/c.png" gives "c.png"; a path with no separator has
		 // lastIndexOf -1 and comes back whole.
		 return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	
	

}

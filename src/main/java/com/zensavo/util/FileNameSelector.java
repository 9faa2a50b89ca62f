/*
 * Filters file names by extension; in mode zero a name must also contain the substring "sm_"
 * somewhere.
 */
package com.zensavo.util;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameSelector implements FilenameFilter {

	String extension  = ".";
	int mode = 0;

	public FileNameSelector(String fileExtensionNoDot, int mode){
	   //extension is used by the method accept
	   //to select files 
		 extension = extension + fileExtensionNoDot;
	     this.mode = mode;
   	}
   
	public boolean accept(File dir, String name) {
		// Any mode other than zero drops the "sm_" check and matches on extension alone.
		if(mode == 0){
		       return name.endsWith(extension) && name.indexOf("sm_") > -1;
		}else{
			 return name.endsWith(extension);
		}
	}
	
}

/*
 * Accepts directory entries whose names end with the given extension, a case-sensitive suffix test
 * on the name alone.
 */
package com.cyvelio.smartscopeprofessional.presenter.file;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilter implements FilenameFilter{
	String mExtension = null;
	
	public FileFilter(String extension) {
		mExtension = extension;
	}
	 
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(mExtension);
	}
	
}

package com.cyvelio.smartscopeprofessional.presenter.file;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyvelio.smartscopeprofessional.model.file.FileControl;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class FilePresenter {
	
	private final String TAG = FilePresenter.class.getSimpleName();
	/**
	 * Fourteen zero-padded digits, year through second, so names sort by time. Two calls in the
	 * same second give the same name.
	 */
	public final String TIME_TYPE_FILE_NAME = "%04d%02d%02d%02d%02d%02d"; //interval 없는 타입( file name에 사용 )  
	
	private FileControl mFileControl = null;
	
	public FilePresenter() {
		mFileControl = new FileControl();
	}
	
	public String getFileNameTimeFormat() {
		
		Calendar today = Calendar.getInstance();
		int y = today.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based.
		int m = today.get(Calendar.MONTH) + 1;
		int d = today.get(Calendar.DAY_OF_MONTH);
		
		int hour = today.get(Calendar.HOUR_OF_DAY);
		int min = today.get(Calendar.MINUTE);
		int sec = today.get(Calendar.SECOND);
		
		// The digits follow the default locale's number symbols.
		return String.format(Locale.getDefault(), TIME_TYPE_FILE_NAME, y,m,d, hour, min, sec);
	}

	/*
	 * function name: existFile
	 * input param	: file path
	 * return value : file object. if return value is 'null', that is no file
	 * */
	public File existFile(String filePath) {
		return mFileControl.existFile(filePath);
	}
	/*
	 * function name: deleteFile
	 * input param	: file path
	 * return value	: true/false, false, have error 
	 * */
	public boolean deleteFile(String filePath) {
		return mFileControl.deleteFile(filePath);
	}
	/*
	 * function name: deleteFolder
	 * input param	: folder path
	 * */
	public void deleteFolder(String folderPath) {
		mFileControl.deleteFolder(folderPath);
	}
	
	/*
	 * function name: checkFolderExistAndMake
	 * input param	: folder path
	 * return value : have error, return value isn't 'true'
	 * */
	public boolean checkFolderExistAndMake(String folderPath) {
		return mFileControl.checkFolderExistAndMake(folderPath); 
	}
	
	/*
	 * function name: copyAndRenameToCalendar
	 * input param	: org file path, new file name
	 * describe 	: src file copy to dest(new path), and rename to dest file 
	 * return value	: dest file path
	 * */
	public String copyAndRenameToCalendar(String srcFilePath, String newFileName) {
		
		if (srcFilePath == null)
			return null;
		
		int pos = srcFilePath.lastIndexOf(".");
		if (pos == -1)
			return null;
		
		// The extension keeps its dot. Example: "a/b.jpg" with "img_" gives "img_" + timestamp +
		// ".jpg".
		String extensionStr = srcFilePath.substring(pos);
		
		// saved file name
		String fileName = newFileName + getFileNameTimeFormat() + extensionStr;

		return mFileControl.copyAndRenameFile(srcFilePath, fileName);
	}
	
	public String renameFile(String filePath, String folderPath, String newName) {
		 return mFileControl.renameFile(filePath, folderPath, newName);
	 }
	
	public String saveCalendarNamedImageFile(String path, Bitmap bitmap, String saveFormat) {
		
		// saveFormat is appended as given, so it supplies the extension.
		String fullPath = path + File.separator + getFileNameTimeFormat() + saveFormat;
		return mFileControl.saveImageFile(fullPath, bitmap, saveFormat);
	}
	
	public void recycleImageViewBitmap(ImageView img) {
		mFileControl.recycleImageViewBitmap(img);
	}
	
	/**
	 * Returns false when the path does not exist. Children are deleted first because a directory
	 * must be empty to be deleted. Only the top-level result is returned, and child failures are
	 * ignored.
	 */
	public boolean removeFile(String path) {
		File file = new File(path);
		
		if(!file.exists()) {
			return false;
		}
		
		if(file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files == null) return false;
			for (File f : files) {
				if(f.isDirectory())
					removeFile(f.getPath());					
				else
					f.delete();
			}
			return file.delete();
		}
		else {
			return file.delete();
		}
	}	
}

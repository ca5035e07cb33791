/*
 * Static helpers that turn bitmaps into PNG bytes and back, free bitmap memory, find an attached
 * USB device by vendor id, and build collision-free file names for captured images. They also
 * prune a diagnosis directory by file modification time, decode image files at a reduced sample
 * size, copy files and directory trees through FileChannel transfers, and run a command while
 * logging its output. Methods share no mutable state; only the TAG log label is common. The
 * save-path builders all avoid overwriting by appending digits to the base name until no file
 * exists at the candidate path, though each uses its own digit scheme and extension.
 */
package com.cyvelio.smartscopeprofessional.model.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Every helper is static except deleteDir, which can only be called on an instance.
 */
public class Utility {

	/**
	 * Log tag for this class; the decode-size message in getBitmapDecode logs under its own tag
	 * instead.
	 */
	private final static String TAG = Utility.class.getCanonicalName();
	
	// 이미지 정보를 byte 형태로 변환
	public static byte[] getBytes(Bitmap bitmap) {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // A null bitmap leaves the stream empty, so the caller gets a zero-length array rather
	    // than null.
	    if (bitmap != null){
	    	// PNG is lossless, so compress ignores the quality argument of 0.
	    	bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);	
	    }
	    byte[] resBufferB = stream.toByteArray();
	    
		byte[] resBuffer = resBufferB.clone();
	    
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    return resBuffer;
	}
	
	public static Bitmap getPhoto(byte[] byteData){
		if(byteData == null){
			return null;
		}
		// Returns null for null input, and BitmapFactory also returns null when the bytes cannot
		// be decoded.
		return BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
	}
	
	public static void recycleBitmap(Bitmap bm){
		if(bm == null) return ;
		
		// Recycling is skipped for an already recycled bitmap; once recycled, the bitmap must not
		// be drawn or read again.
		if ( !bm.isRecycled() ){
			bm.recycle();
		}
		
	}
	
	public static void recycleBitmap(ImageView iv){
		if(iv==null) return ;
		
		Drawable bd = iv.getDrawable();
		if ( bd != null ){
			// Only a BitmapDrawable exposes a bitmap to recycle; other drawable types are left as
			// they are, but still lose their callback below.
			if ( bd instanceof BitmapDrawable){
				
				Bitmap bm = ((BitmapDrawable)bd).getBitmap();
				if ( bm!=null && !bm.isRecycled() ){
					bm.recycle();
				}
			}
			// Clearing the callback stops the drawable from referring back to the view.
			bd.setCallback(null);
		}
		
	}
	
	public static UsbDevice getUsbConnected(Context context){
		UsbDevice usbDevice = null;
		UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		UsbDevice device = null;
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		// Every attached device is scanned, so if several match the vendor id the last one in
		// HashMap iteration order is returned, and that order is unspecified; null means no match.
		while(deviceIterator.hasNext()){
			device = deviceIterator.next();
			int vid = device.getVendorId();
			if ( vid == 2522 ) {
				usbDevice = device;
			}
		}
		
		if ( usbDevice == null ){
			return null;
		}
		else {
			return usbDevice;
		}
		
	}
	
	private static String converterString(int val){
		String ret = "";
		// Pads to two digits for the timestamp name: 7 becomes "07", 12 stays "12".
		if ( val < 10 )
		{
			String ret_tmp = String.valueOf(val);
			ret = "0" + ret_tmp;
		}
		else
		{
			ret = String.valueOf(val);
		}
		return ret;
	}
	
	public static String saveBitmap(Context context, String path, Bitmap bitmap){
		
		// getParent is null for a bare name with no directory, and new File(null) then throws
		// NullPointerException.
		File file = new File(path);
		String dir = file.getParent();
		String fileName = "";
		
		File savedir = new File(dir);
		if ( !savedir.exists() )
		{
			savedir.mkdirs();
		}
		// 파일 있는지 확인, 있으면 파일명 뒤에 0을 추가
		while(new File(path).exists()){
			// Each collision strips the extension, adds "0" and forces ".png": if dir/a.png exists
			// try dir/a0.png, then dir/a00.png. A name with no dot makes lastIndexOf return -1 and
			// substring throw.
			fileName = file.getName();
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			path = dir + File.separator + fileName + "0" + ".png";
			file = new File(path);
		}
		
		FileOutputStream outStream = null;
		try{
			outStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			// The path is returned only after the finally block has closed the stream.
			return path;
		}
		catch ( IOException e ){
			e.printStackTrace();
			Log.e(TAG, "saveBitmap::bitmap compress fail:"+ e.toString());
		}
		finally{
			try{
				if ( outStream != null ){
					outStream.close();
				}
			}
			catch( IOException e ){
				e.printStackTrace();
				Log.e(TAG, "saveBitmap::close outStream close:" + e.toString());
			}
		}
		
		// Reached only when opening or writing the stream throws IOException.
		return null;
		
	}
	
	public static void clearDiagnosisTemp(Context context){
		
		String path = Common.getDiagnosisDir(context);
		File directory = new File(path);
		
		Date today = new Date(System.currentTimeMillis());
		// Only equality of the formatted day is compared, so the literal text in the pattern does
		// not affect which files are kept.
		DateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
		
		if ( directory.exists() )
		{
			File[] files = directory.listFiles();
			if (files != null ){
				for ( File file : files ){
					// Files are grouped by calendar day in the default time zone: a file modified
					// at 23:59 yesterday is deleted, one from 00:01 today is kept. A non-empty
					// subdirectory is not removed by delete.
					if ( sdf.format( new Date(file.lastModified()) ).equals(sdf.format(today)) ){
						continue;
					}
					else {
						file.delete();
					}
				}
			}
		}
	}
	
	public static void deleteMaxOverDiagnosisTemp(Context context){
		String path = Common.getDiagnosisDir(context);
		File directory = new File(path);
		
		if ( directory.exists() )
		{
			File[] files = directory.listFiles();
			// At most one file is deleted per call, and only when the count exceeds the limit, so
			// a directory several files over the limit needs several calls to get back to it.
			if ( files != null && files.length > Const.TEMP_IMAGE_MAX_COUNT){
				// 마지막 수정시간 가장 오래된 것 삭제
				int k = -1;
				for ( int i = 0; i < files.length; i++ ){
					Date newD = new Date(files[i].lastModified());
					// Because ties pass the not-after test, the last of several equally old files
					// wins: times 5, 3, 3 leave k at 2.
					if ( k == -1 || !newD.after(new Date(files[k].lastModified())) ){
						k = i;
					}
				}
				if ( k != -1 ){
					files[k].delete();
				}
			}
			
		}
	}

	/**
	 * 진단 이미지 저장에 사용될 파일 경로를 생성한다. 예: "capture_" + 년월일시분초 + 확장자
	 */
	public static String GetDiagnosisSavePath(Context context, String ext){
		String rootPath;
		
		rootPath = Common.getDiagnosisDir(context);
		
		// All six fields come from one Calendar snapshot, so the stamp cannot mix two different
		// seconds.
		Calendar currTime = Calendar.getInstance();
		int year = currTime.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1.
		int month = currTime.get(Calendar.MONTH)+1;
		int day = currTime.get(Calendar.DAY_OF_MONTH);
		int hour = currTime.get(Calendar.HOUR_OF_DAY);
		int minute = currTime.get(Calendar.MINUTE);
		int second = currTime.get(Calendar.SECOND);
		
		// 진단 이미지 저장 경로가 없으면 디렉토리 생성
		File file = new File(rootPath);
		if(!file.exists()){
			// mkdir creates only the last directory level, so the parent of the diagnosis
			// directory must already exist.
			file.mkdir();
		}
		
		String month_str = converterString(month);
		String day_str = converterString(day);
		String hour_str = converterString(hour);
		String minute_str = converterString(minute);
		String second_str = converterString(second);
		// ext is appended directly, so it must carry its own dot, e.g. ".png"; a capture at
		// 09:05:07 ends in "090507.png".
		String image_name = rootPath + "/" + "capture_" + year + month_str + day_str + hour_str + minute_str + second_str + ext;
		
		// On a collision "0" is inserted before the extension: ...090507.png becomes
		// ...0905070.png and so on until the name is free.
		while(new File(image_name).exists()){
			image_name = image_name.substring(0, image_name.length() - ext.length()) + "0" + ext;
		}
		
		Log.d(TAG, "Utility::SaveBitmapToDiagnosis::path=" + image_name);
		
		return image_name;
	}
	
	/**
	 * 지정한 경로의 파일을 원하는 크기(reqWidth, reqHeight)로 디코딩 한다.
	 * @param bitmapFileName	원본 비트맵 파일 전체 경로
	 * @param reqWidth	원하는 가로 크기
	 * @param reqHeight	원하는 세로 크기
	 * @return	추출한 비트맵 객체
	 */
	public static Bitmap getBitmapDecode(String bitmapFileName, int reqWidth, int reqHeight){
		
		File bitmapFile = new File(bitmapFileName);
		
		if(bitmapFile.exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image dimensions into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bitmapFileName, options);
			int scaleF = 0;
			// For landscape sources the width is divided by reqWidth, for portrait sources by
			// reqHeight, so the long side is always compared with reqWidth. 4000x3000 at 800x600
			// gives min(5, 5) = 5. A zero request size throws ArithmeticException.
			if(options.outWidth > options.outHeight){
				scaleF = Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight);
			}
			else{
				scaleF = Math.min(options.outWidth / reqHeight, options.outHeight / reqWidth);
			}
			// A source smaller than the request divides to 0 and becomes 1, meaning full size. An
			// undecodable file reports -1 dimensions, which also gives 0 and then 1, and the
			// second decode returns null.
			if(scaleF == 0){
				scaleF = 1;
			}
			Log.i("decodeSize", "w : " + options.outWidth + " h :" + options.outHeight + " scaleF :" + scaleF);
			options.inJustDecodeBounds = false;
			// The decoder rounds inSampleSize down to a power of two, so a factor of 5 decodes at
			// one quarter of each side.
			options.inSampleSize = scaleF;
			options.inPurgeable = true;
			return BitmapFactory.decodeFile(bitmapFileName, options);
			
		}
		else{
			return null;
		}
	}

	/**
	 * 지정한 경로의 파일을 Thumbnail 용으로 디코딩 한다.
	 * @param bitmapFileName	원본 비트맵 파일 전체 경로
	 * @return	추출한 비트맵 객체
	 */
	public static Bitmap getBitmapThmubnailDecode(String bitmapFileName){
    	
    	// 150픽셀을 기준으로 샘플링 비율을 정한다.(가로, 세로 중 비율이 작은 것을 기준으로 한다.)
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitmapFileName, options);
		// Targets about 150 pixels on the shorter side: 1920x1080 gives min(12, 7) = 7, which
		// decodes as 4. A missing file reports -1 dimensions, so the factor becomes 1 and the
		// final decode returns null.
		int scaleF = Math.min(options.outWidth / 150, options.outHeight / 150);
		if(scaleF == 0){
			scaleF = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleF;
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(bitmapFileName, options);
	}

	/**
	 * 지정한 경로의 파일을 내보내기 경로로 복사한다.
	 * @param org	원본 파일 경로
	 * @return		복사된 파일 경로, 실패시 null
	 */
	public static String makeExportFile(String org){
		String exportPath = null;
		
		String export_dir = Common.getExportDir();
		// mkdirs creates any missing parent directories as well.
		new File(export_dir).mkdirs();
		
		try {
			File src_file = new File(org);
			File exportFile;
			
			exportFile = new File(export_dir + File.separator + src_file.getName());
			
			// An existing export file of the same name is replaced.
			if ( exportFile.exists() ){
				exportFile.delete();
			}
			
			// Try-with-resources closes the channels and streams in reverse order even when the
			// transfer throws.
			try (FileInputStream inputStream = new FileInputStream(src_file);
			FileChannel inChannel = inputStream.getChannel();
			FileOutputStream outputStream = new FileOutputStream(new File(export_dir + File.separator + src_file.getName()));
			FileChannel outChannel = outputStream.getChannel()) {
			
            inChannel.transferTo(0, inChannel.size(), outChannel);
			}
			// The export path is set only after the copy has finished; any IOException leaves it
			// null.
			exportPath = export_dir + File.separator + src_file.getName();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		
		return exportPath;
	}
	
	/**
	 * 지정한 경로의 파일들을 내보내기 경로로 복사한다.
	 * @param files	복사할 파일들의 리스트
	 * @return	복사된 파일들의 리스트
	 */
	public static ArrayList<String> makeExportFile(ArrayList<String> files){
		ArrayList<String> exportFiles = new ArrayList<String>();
		
		String export_dir = Common.getExportDir();
		new File(export_dir).mkdirs();
		
		// A file that fails to copy is logged and skipped, so the result can be shorter than the
		// input and its positions need not match. An empty list returns an empty list.
		for(String file : files){
			try {
				File src_file = new File(file);
				File exportFile;
				
				exportFile = new File(export_dir + File.separator + src_file.getName());
				
				if ( exportFile.exists() ){
					exportFile.delete();
				}
				
				try (FileInputStream inputStream = new FileInputStream(src_file);
				FileChannel inChannel = inputStream.getChannel();
				FileOutputStream outputStream = new FileOutputStream(new File(export_dir + File.separator + src_file.getName()));
				FileChannel outChannel = outputStream.getChannel()) {
				
	            inChannel.transferTo(0, inChannel.size(), outChannel);
				}
				exportFiles.add(export_dir + File.separator + src_file.getName());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
		}
		return exportFiles;
	}
	
	/**
	 * 지정한 위치에 인자로 입력한 파일을 복사한다. (파일 복사)
	 * @param src					원본 파일
	 * @param copyToFile			위치
	 * @throws IOException
	 */
	public static void copyFile(File src, File copyToFile) throws IOException{
		// Null arguments are logged and return quietly without throwing.
		if(src == null || copyToFile == null){
			Log.e(TAG, "copyFile fail::File is null");
			return;
		}
		
		// A missing source is only logged; execution continues, and opening the input stream then
		// throws FileNotFoundException to the caller.
		if(src.exists() == false){
			Log.e(TAG, "copyFile fail::File is not exist:" + src.getAbsolutePath());
		}
		
		if(copyToFile.getParentFile().exists() == false){
			copyToFile.getParentFile().mkdirs();
		}
		
		// An existing destination file is overwritten.
		try (FileInputStream inputStream = new FileInputStream(src);
		FileChannel inChannel = inputStream.getChannel();
		FileOutputStream outputStream = new FileOutputStream(copyToFile);
		FileChannel outChannel = outputStream.getChannel()) {
		
        inChannel.transferTo(0, inChannel.size(), outChannel);
		}
	}

	/**
	 * 지정한 위치에 인자로 입력한 디렉터리를 복사한다. (파일 복사)
	 * @param src					원본 디렉터리
	 * @param destDirectory			위치
	 * @throws IOException
	 */
	public static void copyDirectory(File src, File destDirectory)throws IOException{
		
		// A missing source returns quietly instead of throwing.
		if(src.exists() == false){
			Log.e(TAG, "copyDirectory fail::File is not exist:" + src.getAbsolutePath());
			return;
		}
		
		if(src.isDirectory()){
			// mkdir creates one level only, so each directory is created before the recursion
			// descends into its children.
			if(destDirectory.exists() == false){
				destDirectory.mkdir();
			}
			// Each child goes to the same name under the destination, so a tree a/b/c.txt is
			// mirrored as dest/b/c.txt. list returns null for an unreadable directory, which makes
			// the loop throw.
			String[] children = src.list();
			for (int i=0; i<children.length; i++) {
				copyDirectory(new File(src, children[i]),new File(destDirectory, children[i]));
			}
		}
		else {   
			// For a plain file, destDirectory is the target file path itself, not a directory.
			try (FileInputStream inputStream = new FileInputStream(src);
			FileChannel inChannel = inputStream.getChannel();
			FileOutputStream outputStream = new FileOutputStream(destDirectory);
			FileChannel outChannel = outputStream.getChannel()) {
			
            inChannel.transferTo(0, inChannel.size(), outChannel);
			}
			}
	}

	/**
	 * 지정한 디렉터리를 재귀적으로 지운다.
	 * @param dir	지울 디렉터리
	 */
	public void deleteDir(String dir) {

		File folder = new File(dir);
		// listFiles returns null when dir is not a readable directory; then nothing is deleted.
		File[] file_list = folder.listFiles();		// 내부 디렉토리 File을 담는다
		if (file_list == null) return;

		for (File tempFile : file_list){
			
			if (tempFile.isDirectory()){
				deleteDir(tempFile.getAbsolutePath());	// 재귀함수 호출
			} 
			else {
				tempFile.delete();	//파일 삭제
			}
		}

		// Children are removed first because delete fails on a non-empty folder; failed deletes
		// are not reported.
		folder.delete();		//대상폴더 삭제
	
	}

	public static String getValidFileName(Context context, String fileName){

        File file = new File(fileName);
        String dir = file.getParent();
        String filename = file.getName();
        // A file name without a dot makes lastIndexOf return -1, and substring then throws.
        String baseName = filename.substring(0, filename.lastIndexOf("."));


        File saveDir = new File(dir);
        if ( !saveDir.exists() )
        {
            saveDir.mkdirs();
        }
        int count = 0;
        // Suffixes count up from 0 and the extension is forced to ".jpg": with dir/a.jpg and
        // dir/a0.jpg present, the result is dir/a1.jpg. The name is only checked and not reserved,
        // so a file created afterwards can still take it.
        while(new File(fileName).exists()){
            fileName = dir + File.separator + baseName + count + ".jpg";
            count++;
        }


        return fileName;
    }

	/**
	 * 지정한 파일명으로 데이터를 저장한다.
	 * @param context	Context 객체
	 * @param fileName	저장할 파일의 이름
	 * @param data		저장할 데이터
	 * @param len		데이터 길이 (사용하지 않음)
	 * @return			저장한 파일명, 실패시 null
	 */
	public static String saveData(Context context, String fileName, final byte[] data, int len) {
		
		File file = new File(fileName);
        String dir = file.getParent();
        String filename = file.getName();
        String baseName = filename.substring(0, filename.lastIndexOf("."));


        File saveDir = new File(dir);
        if ( !saveDir.exists() )
        {
            saveDir.mkdirs();
        }
        int count = 0;
        // Same naming rule as getValidFileName.
        while(new File(fileName).exists()){
            fileName = dir + File.separator + baseName + count + ".jpg";
            count++;
        }

        FileOutputStream outStream = null;
        try{
            outStream = new FileOutputStream(fileName);
            // A null data array throws NullPointerException, which is not caught here.
            outStream.write(data);
            outStream.flush();
            // sync forces the bytes to the storage device before the name is returned.
            outStream.getFD().sync();
            return fileName;
        }
        catch ( IOException e ){
            e.printStackTrace();
            Log.e(TAG, "saveBitmap::bitmap compress fail:"+ e.toString());
        }
        finally{
            try{
                if ( outStream != null ){
                    outStream.close();
                }
            }
            catch( IOException e ){
                e.printStackTrace();
                Log.e(TAG, "saveBitmap::close outStream close:" + e.toString());
            }
        }
        return null;
    }
	
	/**
	 * 시스템 명령을 수행한다. 명령을 수행할 권한이 있으면 동작한다.
	 * @param cmd 수행할 명령(실행 파일의 경로 포함)
	 * @return	성공시 true, 실패시 false
	 */
	public static boolean shellCommand(String cmd){
		Process process;
		try {
			Log.d(TAG, "cmd : " + cmd);
			// stderr is merged into stdout, so the one loop below drains both and neither pipe fills.
			process = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader (process.getInputStream()));
			String line ;
			while ((line = reader.readLine()) != null )
				Log.i (TAG, line);

			reader.close() ;
			
			BufferedReader errReader = new BufferedReader( new InputStreamReader(process.getErrorStream()));
			while ((line = errReader.readLine()) != null )
				Log.i (TAG, "err : " + line);

			errReader.close() ;
			// The exit status is read only after the output has been read to its end, so waitFor
			// returns once the process has finished.
			if (process.waitFor() != 0) return false;
		} catch ( Exception e) {
			Log.d(TAG, "shellCommand exception : " + e.getMessage());
			// Any exception, including an interrupted wait or a missing executable, is logged and
			// reported as false.
			return false;
		}
		// true means the command ran, was read to the end and exited with status 0.
		return true;
	}
	
	
}

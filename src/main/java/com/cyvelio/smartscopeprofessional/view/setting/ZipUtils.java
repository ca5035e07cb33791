/*
 * Packs a file or directory tree into a zip archive, and extracts an archive into a directory.
 * Each file handled is reported to one static CallbackEvent listener. zip walks the tree
 * recursively through zipEntry and stores each file under its path relative to the source. unzip
 * reads entries in order and passes each file entry to unzipEntry, which copies bytes until that
 * entry ends. The listener and both counters are static, so every call shares them, and the
 * listener is only read while files are being processed.
 */
package com.cyvelio.smartscopeprofessional.view.setting;

import android.util.Log;

import com.cyvelio.smartscopeprofessional.view.callback.CallbackEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	private static final String TAG = "ZipUtils";
	/**
	 * Deflate level on the usual 0 to 9 scale.
	 */
	private static final int COMPRESSION_LEVEL = 8;
	private static final int BUFFER_SIZE = 1024 * 2;

	static CallbackEvent mListener;

	/**
	 * Running indexes passed to the listener; each public entry point resets its own counter to 0,
	 * so the first file reported gets index 0.
	 */
	private static int zipCount = 0;
	private static int unZipCount = 0;

	public static void setMyEventListener(CallbackEvent listener) {
		mListener = listener;
	}

	public static void zip(final String sourcePath, final String destPath) throws Exception {
		zipCount = 0;
		File sourceFile = new File(sourcePath);
		// A path that is neither a file nor a directory, such as one that does not exist, fails
		// here before the destination file is created.
		if (!sourceFile.isFile() && !sourceFile.isDirectory()) {
			throw new Exception("압축 대상의 파일을 찾을 수가 없습니다.");
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;

		try {
			fos = new FileOutputStream(destPath);
			bos = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bos);
			zos.setLevel(COMPRESSION_LEVEL);

			zipEntry(sourceFile, sourcePath, zos);
			zos.finish();
		} finally {
			if (zos != null) {
				zos.close();
			}
			if (bos != null) {
				bos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	private static void zipEntry(final File sourceFile, final String sourcePath, final ZipOutputStream zos)
			throws Exception {
		// Directories produce no entries of their own, only their files do, so an empty directory
		// is not stored in the archive.
		if (sourceFile.isDirectory()) {
			// The name match ignores case and applies at any depth, so the whole subtree under
			// such a directory is left out.
			if (sourceFile.getName().equalsIgnoreCase(".metadata")) { // 디렉터리가 .metadata 면 압축을 취소한다.
				return;
			}

			File[] fileArray = sourceFile.listFiles();

			for (int i = 0; i < fileArray.length; i++) {
				zipEntry(fileArray[i], sourcePath, zos);
			}
		} else { // 파일일 경우
			BufferedInputStream bis = null;

			// Reported before the file is read, so the listener sees the name even if copying it
			// then fails.
			if (mListener != null)
				mListener.callbackMethod(sourceFile.getName(), zipCount++);

			try {
				String sFilePath = sourceFile.getPath();
				Log.i(TAG, sFilePath);
				// Entry name is the path relative to sourcePath; the +1 drops the separator, so
				// "/a/b" and "/a/b/c/d.txt" give "c/d.txt".
				// A single file as sourcePath is stored under its own name.
				String zipEntryName = sFilePath.equals(sourcePath) ? sourceFile.getName() : sFilePath.substring(sourcePath.length() + 1, sFilePath.length());

				bis = new BufferedInputStream(new FileInputStream(sourceFile));

				ZipEntry zentry = new ZipEntry(zipEntryName);
				zentry.setTime(sourceFile.lastModified());
				zos.putNextEntry(zentry);

				byte[] buffer = new byte[BUFFER_SIZE];
				int cnt = 0;

				// Copies in 2048-byte chunks until end of file; only cnt bytes of the last,
				// possibly partial, chunk are written.
				while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
					zos.write(buffer, 0, cnt);
				}

				zos.closeEntry();
			} finally {
				if (bis != null) {
					bis.close();
				}
			}
		}
	}

	/**
	 * With lowerCaseNames every entry name is lowercased, so all extracted paths are lowercase.
	 */
	public static void unzip(final String fileName, final String destPath, boolean lowerCaseNames) throws Exception {

		unZipCount = 0;

		FileInputStream fis = null;
		ZipInputStream zis = null;

		ZipEntry zentry = null;

		try {
			fis = new FileInputStream(fileName);
			zis = new ZipInputStream(fis);

			while ((zentry = zis.getNextEntry()) != null) {
				String entryName = zentry.getName();

				// Lowercasing happens before the path is built, so the containment check below
				// sees the lowercased name.
				if (lowerCaseNames)
					entryName = entryName.toLowerCase();

				File file = new File(destPath, entryName);

				// skip entries that would be written outside the destination directory
				if (!file.getCanonicalPath().startsWith(new File(destPath).getCanonicalPath() + File.separator)) {
					continue;
				}

				// Directory entries only create folders. File entries first create their parent
				// folder, since an archive may list a file before its directory entry, or without
				// one.
				if (zentry.isDirectory()) {
					new File(file.getAbsolutePath()).mkdirs();
				} else {
					new File(file.getParent()).mkdirs();
					unzipEntry(zis, file);

					// Reported only after the file has been fully written.
					if (mListener != null)
						mListener.callbackMethod(file.getName(), unZipCount++);
				}
			}
		} finally {

			if (zis != null) {
				zis.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Reads the current entry until read returns -1 at that entry's end, and leaves zis open so
	 * the caller can move to the next entry. An existing file at the path is overwritten, and the
	 * same File is returned.
	 */
	protected static File unzipEntry(final ZipInputStream zis, final File file) throws Exception {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);

			byte[] buffer = new byte[BUFFER_SIZE];
			int size = 0;

			while ((size = zis.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
		}

		return file;

	}

}

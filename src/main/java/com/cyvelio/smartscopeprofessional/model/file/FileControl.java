package com.cyvelio.smartscopeprofessional.model.file;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.cyvelio.smartscopeprofessional.model.util.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * 파일 조작용 논리 객체
 */
public class FileControl
{
    private final String	TAG = FileControl.class.getSimpleName();
    /*
     * 파일이 존재하는지 확인 후 파일 객체 반환
     * @param  inPath 파일 경로
     * @return         성공시 파일 객체, 실패시 null
     */
    public File existFile( String inPath)
    {
        if( inPath == null ) return null;

        File    tempFile = new File( inPath);
        // A file that exists but is empty counts as absent, so callers that check this result
        // treat a zero-byte output as a failed copy or save.
        if( tempFile.exists() && tempFile.length() > 0 )
            return tempFile;
        return null;
    }

    /*
     * 파일을 삭제한다
     * @param  path 삭제할 파일 경로
     * @return        성공시 true, 실패시 false
     */
    public boolean deleteFile( String path)
    {
        File tempFile = new File( path);

        // A path that does not exist counts as already deleted and returns true.
        if( tempFile.exists() == false ) return true;

        boolean result = true;
        if( !tempFile.delete() )
        {
            Log.e( TAG, "Cannot delete file : " + path );
            result = false;
        }
        return result;
    }

    /*
     * 폴더를 삭제한다
     * @param  inPath  폴더 경로
     */
    public void deleteFolder( String inPath)
    {
        File folder = new File( inPath);

        // Contents are removed depth-first because File.delete only removes an empty directory. A
        // plain file skips the loop and is deleted directly.
        if( folder.isDirectory() )
        {
            File[] fileArray = folder.listFiles();
            if( fileArray == null ) return;
            for( File tempFile : fileArray )
                deleteFolder( tempFile.getAbsolutePath() );
        }
        folder.delete();
    }

    /*
     * 폴더가 존재하는지 확인 후 없다면 생성한다
     * @param  inPath 폴더 경로
     * @return         성공시 true, 실패시 false
     */
    public boolean checkFolderExistAndMake( String inPath)
    {
        boolean result = false;

        File tempFile = new File( inPath);
        // The folder is found by cutting the file name off the end of the string, which keeps the
        // trailing separator. For example, "/a/b/c.png" gives "/a/b/". The argument must therefore
        // name a file, not a folder.
        String folderInPath = inPath.substring( 0, inPath.length() - tempFile.getName().length() );

        Log.i( TAG, "checkFolderExistAndMake::folderPath="+ folderInPath );
        tempFile = new File( folderInPath);

        // An existing folder counts as success. Otherwise, success depends on mkdirs creating the
        // whole chain.
        if( !tempFile.exists() )
        {
            if( !tempFile.mkdirs() )
                Log.e(TAG, "checkFolderExistAndMake::Could not create directories! : " + folderInPath );
            else
                result = true;
        }
        else
            result = true;

        return result;
    }

    /*
     * 파일을 복사한다
     * @param  inFileName  복사할 파일
     * @param  outFileName 복사될 파일
     * @return              성공시 복사된 파일 이름, 실패시 null
     */
    public String copyAndRenameFile( String inFileName, String outFileName)
    {
        Log.i( TAG, "copyAndRenameFile::srcFile="+ inFileName +",dstFile="+ outFileName );
        if( inFileName == null || outFileName == null )
        {
            Log.e( TAG, "Copy fail. File name is null." );
            return null;
        }

        // The source is checked before any folder is created, so a missing source leaves no new
        // directories behind.
        if( existFile( inFileName ) == null )
        {
            Log.e( TAG, "Copy fail. File not found:" + inFileName );
            return null;
        }

        if( !checkFolderExistAndMake( outFileName ) )
        {
            Log.e( TAG, "Copy fail. Folder not found:" + outFileName );
            return null;
        }

        if( !makeFileByFilestream( inFileName, outFileName ) )
            return null;

        return outFileName;
    }

    /*
     * File Stream을 이용하여 파일을 복사한다
     * @param  inFileName 복사할 파일
     * @param  outFileName 복사될 파일
     * @return                 성공 여부
     */
    private boolean makeFileByFilestream( String inFileName, String outFileName)
    {
        Log.i( TAG, "makeFileByFilestream::srcFile="+ inFileName +",dstFile="+ outFileName );

        boolean         success = false;
        // The file is copied in 1024-byte chunks. Only the count returned by read is written, so a
        // final read of 300 bytes writes exactly 300.
        byte[]          buffer = new byte[1024];
        int             readCount = 0;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try
        {
            inStream = new FileInputStream( inFileName );
            outStream = new FileOutputStream( outFileName );

            while( (readCount = inStream.read( buffer, 0, 1024 )) != -1 )
            {
                outStream.write( buffer, 0, readCount );
            }
            // This flag is true only when the whole loop finishes without an exception.
            success = true;
        }
        catch( IOException e )
        {
            Log.e( TAG, "makeFileByFilestream::"+ e.toString() );
            e.printStackTrace();
        }
        finally
        {
            // Both streams are closed on every path. Errors while closing are only printed and do
            // not change the result.
            if(inStream != null) try{ inStream.close(); } catch( IOException e ){ e.printStackTrace(); }
            if(outStream != null) try{ outStream.close(); } catch( IOException e ){ e.printStackTrace(); }
        }

        return success;
    }

    /*
     * 파일명을 변경한다
     * @param  inFileName 변경할 파일 명
     * @param  inFolderPath 변경 후 파일이 위치할 폴더 경로
     * @param  inAfterName 변경 후 파일 명
     * @return                  성공시 변경된 파일 이름, 실패시 null
     */
    public String renameFile( String inFileName, String inFolderPath, String inAfterName)
    {
        File tempFile = new File( inFileName );
        if( tempFile.exists() && tempFile.length() > 0 )
        {
            // The target is folder + separator + name + ".png", so inAfterName is given without an
            // extension, and the result always ends in .png.
            String outputFile = inFolderPath + File.separator + inAfterName + Const.EXTENSION_PNG;
            // The result is not checked here. A missing folder shows up as renameTo returning
            // false.
            checkFolderExistAndMake( outputFile );
            if( tempFile.renameTo( new File( outputFile ) ))
                return outputFile;
        }
        return null;
    }

    /*
     * 이미지 파일로 저장한다
     * @param  inFileName 저장할 파일 이름
     * @param  outWriteBitmap 저장할 비트맵
     * @param  extention 확장자
     * @return                   성공시 저장된 파일 명, 실패시 null
     */
    public String saveImageFile( String inFileName, Bitmap outWriteBitmap, String extention)
    {
        if( checkFolderExistAndMake( inFileName ) == false ) return null;
        FileOutputStream    fos = null;
        try
        {
            fos = new FileOutputStream( inFileName );
            // Any extension other than Const.EXTENSION_JPG, compared case-insensitively, is
            // written as PNG. PNG ignores the quality value.
            if( extention.equalsIgnoreCase( Const.EXTENSION_JPG ) )
                outWriteBitmap.compress( Bitmap.CompressFormat.JPEG, 100, fos );
            else
                outWriteBitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
            fos.flush();
            fos.close();
            // The bitmap is recycled only after a write that raised no exception. After that, the
            // caller must not draw or reuse it.
            if( outWriteBitmap != null ) outWriteBitmap.recycle();
            System.gc();
        }
        catch( FileNotFoundException e )
        {
            Log.e( TAG, e.toString() );
            e.printStackTrace();
        }
        catch( IOException e )
        {
            Log.e( TAG, e.toString() );
            e.printStackTrace();
            return null;
        }
        catch( Exception ex )
        {
            Log.e( TAG, ex.toString() );
        }
        finally
        {
            if( fos != null ) try{ fos.close(); } catch( IOException e ){ e.printStackTrace(); }
        }
        // After any other exception, success is judged by a non-empty file on disk.
        if( existFile( inFileName ) != null )
            return inFileName;

        Log.e( TAG, "Save fail." );
        return null;
    }

    /*
     * 이미지뷰의 비트맵을 해제한다
     * @param  view  해제할 이미지 뷰
     */
    public void recycleImageViewBitmap( ImageView view)
    {
        if( view == null ) return;

        Drawable    drawTemp = view.getDrawable();
        if( drawTemp != null )
        {
            // Only a BitmapDrawable has its bitmap recycled. Any other drawable is only detached
            // from its callback, and the view still holds it.
            if( drawTemp instanceof BitmapDrawable )
                ((BitmapDrawable)drawTemp).getBitmap().recycle();
            drawTemp.setCallback( null );
        }
    }
}

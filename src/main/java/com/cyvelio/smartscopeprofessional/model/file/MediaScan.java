package com.cyvelio.smartscopeprofessional.model.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;

/*
 * 미디어 스캔용 논리 객체
 */
public class MediaScan implements MediaScannerConnection.MediaScannerConnectionClient
{
    private MediaScannerConnection  mMediaScan;
    /**
     * Holds its own copy of the paths, so changes the caller later makes to its list do not change
     * how many completions are awaited.
     */
    private ArrayList<String> mFileNameList;
    /**
     * Compared against mFileNameList.size() on each completion, so it must start at zero for each
     * connection.
     */
    private int mScanned = 0;

    public MediaScan( Context context, String fileName)
    {
        mMediaScan = new MediaScannerConnection( context, this );
        mFileNameList = new ArrayList<String>();
        if( fileName != null )
            mFileNameList.add( fileName );
        mMediaScan.connect();
    }

    public MediaScan( Context context, ArrayList<String> fileList)
    {
        mMediaScan = new MediaScannerConnection( context, this );
        mFileNameList = new ArrayList<String>();
        if( fileList != null )
        {
            for( int i = 0; i < fileList.size(); i++ )
                mFileNameList.add( fileList.get( i ) );
        }
        mMediaScan.connect();
    }

    @Override
    public void onMediaScannerConnected()
    {
        if( mFileNameList != null )
        {
            for( int i = 0; i < mFileNameList.size(); i++ )
                mMediaScan.scanFile( mFileNameList.get( i ), "image/*" );
        }
        // With no paths there will be no onScanCompleted callback, so the connection is closed
        // here or it would stay open.
        if( mFileNameList.isEmpty() )
            mMediaScan.disconnect();
    }

    @Override
    public void onScanCompleted( String path, Uri uri)
    {
        // The connection is closed once every queued path has completed.
        if( ++mScanned == mFileNameList.size() )
            mMediaScan.disconnect();
    }

}

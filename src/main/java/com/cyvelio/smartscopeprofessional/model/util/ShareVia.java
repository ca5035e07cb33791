/*
 * Builds a share chooser for image files. getOutputUriResult passes the paths through
 * Utility.makeExportFile and turns each path it returns into a Uri: a FileProvider Uri from
 * Android N on, a file Uri before. sendShareVia picks SEND for one file or SEND_MULTIPLE for more.
 * Before the Uris are attached, the multiple case trims them to the share limit.
 */
package com.cyvelio.smartscopeprofessional.model.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;

import java.io.File;
import java.util.ArrayList;

public class ShareVia {
    private final Context mContext;

    public ShareVia(Context context) {
        mContext = context;
    }

    /*
     * 선택한 파일을 다른 어플리케이션으로 전송할 수 있다
     * @param  fileNames 전송할 이미지 파일
     */
    public void sendShareVia(ArrayList<String> fileNames) {

        Intent shareViaIntent = null;
        // A null input gives a null list. No intent is then built and no chooser appears.
        ArrayList<Uri> shareUriList = getOutputUriResult(mContext, fileNames);

        if (shareUriList != null) {
            // Whether to send one or many is decided by the number of input names, not by the
            // number of Uris returned.
            if (fileNames.size() > 1) {
                shareViaIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // Trims shareUriList in place, so the Uri list attached next is already limited.
                sendShareViaConvert2UrisMultiple(fileNames, shareUriList);
                shareViaIntent.putExtra(Intent.EXTRA_STREAM, shareUriList);
            } else {
                shareViaIntent = new Intent(Intent.ACTION_SEND);
                Uri shareUri = shareUriList.get(0);
                shareViaIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            }
        }

        if (shareViaIntent != null) {
            shareViaIntent.setType("image/*");
            shareViaIntent.putExtra("theme", 2);
            shareViaIntent.addCategory(Intent.CATEGORY_DEFAULT);
            String shareViaViewTitle = mContext.getResources().getString(R.string.str_share_via);
            mContext.startActivity(Intent.createChooser(shareViaIntent, shareViaViewTitle));
        }
    }

    /*
     * 이미지 파일을 저장할 수 있게 외부 저장공간에 복사한 후 경로를 리턴한다
     * @param  context  컨텍스트
     * @param  inputArray   선택된 파일 이름
     * @return               복사된 파일 경로
     */
    private ArrayList<Uri> getOutputUriResult(Context context, ArrayList<String> inputArray) {
        if(inputArray == null)
            return null;

        ArrayList<String> exportList = Utility.makeExportFile(inputArray);

        ArrayList<Uri> list = new ArrayList<Uri>();

        for (String pathTemp : exportList) {
            // From Android N on, file Uris cannot be handed to other apps, so a content Uri is
            // made through the FileProvider authority instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                list.add(FileProvider.getUriForFile(context, "com.cyvelio.smartscopeprofessional.fileprovider", new File(pathTemp)));
            else
                list.add(Uri.fromFile(new File(pathTemp)));
        }

        return list;
    }

    /*
     * 다른 앱으로 이미지 전송 시 전송 개수 확인한다
     * @param  filenames   선택된 파일 이름
     * @param  shareUris    이미지 전송할 Uri 리스트
     */
    private void sendShareViaConvert2UrisMultiple(ArrayList<String> filenames, ArrayList<Uri> shareUris){
        // Removes from the front, so the last items are kept. For example, 130 files give 30
        // removals at index 0, leaving the final 100 Uris.
        if(filenames.size() > Const.SHAREVIA_MAXIMUM_IMAGES_COUNT) {
            int remaining = filenames.size() - Const.SHAREVIA_MAXIMUM_IMAGES_COUNT;
            for(int i = 0; i < remaining; i++)
                shareUris.remove(0);
            Toast.makeText(mContext, mContext.getString(R.string.str_the_maximum_number_of_images_exceeded, Const.SHAREVIA_MAXIMUM_IMAGES_COUNT), Toast.LENGTH_LONG).show();
        }
    }
}

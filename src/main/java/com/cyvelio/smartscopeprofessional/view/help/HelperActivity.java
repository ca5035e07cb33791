/*
 * Shows the bundled HTML help in a zoomable WebView under a custom action bar whose Up button
 * closes the screen. The help folder is picked from the device locale's language: Korean, Chinese,
 * or the default folder. Analytics is set up in onCreate, then started and stopped with the
 * activity's visible lifetime.
 */
package com.cyvelio.smartscopeprofessional.view.help;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.googleanalytisc.GoogleAnalyticsUtil;

public class HelperActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);

        /* Begin Custom Action Bar */
        ActionBar actionBar = getActionBar();
        // The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes this
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7A9800")));
        getActionBar().setTitle(R.string.str_helper);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);
        /* End Custom Action Bar*/

        WebView webView = (WebView)findViewById(R.id.webViewHelper);
        WebSettings webSettings = webView.getSettings();
        // A wide viewport plus overview mode lays the page out at full width and zooms it out to
        // fit the screen on load.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setScrollbarFadingEnabled(false);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // Only the language code is compared, so ko_KR or any other Korean region picks help_ko.
        // Every language other than ko and zh, en included, falls back to help.
        if(getResources().getConfiguration().locale.getLanguage().equals("ko"))
            webView.loadUrl("file:///android_asset/help_ko/index.htm");
        else if(getResources().getConfiguration().locale.getLanguage().equals("zh"))
            webView.loadUrl("file:///android_asset/help_zh/index.htm");
        else
            webView.loadUrl("file:///android_asset/help/index.htm");

        GoogleAnalyticsUtil.init(this, "HelperActivity");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleAnalyticsUtil.start(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalyticsUtil.stop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // After finish() the item is still passed to the superclass, and its result is
                // returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

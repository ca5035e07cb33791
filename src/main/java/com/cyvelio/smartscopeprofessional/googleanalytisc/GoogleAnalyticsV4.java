package com.cyvelio.smartscopeprofessional.googleanalytisc;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.cyvelio.smartscopeprofessional.R;

import java.util.HashMap;

/**
 * Must be declared as the app's Application class, because GoogleAnalyticsUtil casts
 * getApplication() to this type.
 */
public class GoogleAnalyticsV4 extends Application {
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0"; //추적 ID 입력

    public static int GENERAL_TRACKER; //전송 트랙킹 값


    //전송 종류 설정
    //App tracker: 어플리케이션에 대한 정보
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>(); // 설정값을 얻을 해쉬맵선언

 //종류별 Tracker를 한 번만 생성해 재사용
    synchronized public Tracker getTracker(TrackerName trackerId) {
        // Each tracker kind is created once, cached in mTrackers, and reused. The method is
        // synchronized so that two callers cannot each create a tracker for the same kind.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);


            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) { // Tracker가 App tarcker일 경우 설정값을 PROPERTY_ID로 설정
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) { // Global Tracker의 경우 global_tracker 설정 파일로 생성
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                // Any kind other than APP_TRACKER and GLOBAL_TRACKER lands here. A new enum value
                // would therefore get the ecommerce configuration.
                t = analytics.newTracker(R.xml.ecommerce_tracker);// Ecommerce Tracker의 경우 ecommerce_tracker 설정 파일로 생성
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}

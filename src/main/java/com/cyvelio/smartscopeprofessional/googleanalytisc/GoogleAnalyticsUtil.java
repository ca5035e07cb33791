package com.cyvelio.smartscopeprofessional.googleanalytisc;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsUtil {//Google Analytics 계측추적을 위한 메소드 선언

    /**
     * This casts the application to GoogleAnalyticsV4, so it throws ClassCastException unless that
     * class is the app's Application. The screen name is set before the send because the tracker
     * keeps it and attaches it to this hit and later hits.
     */
    public static void init(Activity activity,String strActivityName) {//분석 화면 별 초기화 설정
        // Get tracker.
		/*현재 적용되는 추적기(Tracker)를 얻습니다. 
		 * 여기서는 우리가 등록한 App tracker를 사용합니다. */
        Tracker t = ((GoogleAnalyticsV4)activity.getApplication())
                .getTracker(
                        GoogleAnalyticsV4.TrackerName.APP_TRACKER);
        // Set screen name.
        /*트랙킹 값을 전송하는 화면을 확인하기 위해 화면의 이름을 설정합니다.
         * 액티비티에 전송되는 값은 해당 이름으로 세팅됩니다.*/
        t.setScreenName(strActivityName);
        // Send a screen view.
        /*스크린 뷰를 전송합니다.*/
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    /**
     * Pair this with stop: call start from onStart and stop from onStop so the library sees each
     * activity's visible period.
     */
    public static void start(Activity activity) {//전환 seesion 시작
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }
    public static void stop(Activity activity) {//전환 seesion 종료
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }
    /**
     * Same cast rule as init. The event also carries whatever screen name init last set on the
     * shared app tracker.
     */
    public static void trackEvent(Activity activity, String category, String action, String label) {//이벤트값 페이지 전송
        ((GoogleAnalyticsV4)activity.getApplication())
                .getTracker(GoogleAnalyticsV4.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label).build());
    }
}

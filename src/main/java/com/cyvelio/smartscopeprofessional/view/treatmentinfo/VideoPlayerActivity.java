/*
 * Plays one video file, whose path arrives as an intent extra, in a VideoView with play/pause,
 * one-second back and forward buttons, a seek bar and position/duration labels. The seek bar works
 * in whole seconds while the player reports milliseconds, so every crossing between them
 * multiplies or divides by 1000. While the video plays, a main-thread Runnable polls the position
 * every 200 ms and pushes it into the seek bar, whose change listener formats the label as
 * h:mm:ss. Preparation sets the bar's range and shows the controls, completion closes the
 * activity, and taps on the video or background toggle the control bar.
 */
package com.cyvelio.smartscopeprofessional.view.treatmentinfo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.cyvelio.smartscopeprofessional.R;

public class VideoPlayerActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    public static final String INTENT_VIDEO_PATH = "INTENT_VIDEO_PATH";
    public static final String TAG = "MainActivity";


    private VideoView mVideoView;

    private RelativeLayout mLayoutRoot;
    private LinearLayout mLayoutControl;
    private SeekBar mSeekBar;
    private Button mButtonFront, mButtonBack;
    private ToggleButton mToggleButtonPlay;
    private TextView mTextViewCurrentPos, mTextViewDuration;

    private boolean isPrepared = false;
    /**
     * Main-thread handler that schedules mSeekRunnable; onDestroy removes its pending callbacks
     * and then sets it to null.
     */
    private Handler mMainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // A missing extra ends the activity here, before the handler, views or listeners are set
        // up.
        String videoPath = getIntent().getStringExtra(INTENT_VIDEO_PATH);
        if (videoPath == null) {
            Toast.makeText(
                    getApplicationContext(), getString(R.string.string_not_found_media), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mMainHandler = new Handler();

        mLayoutRoot = (RelativeLayout) findViewById(R.id.layout_root);
        mLayoutControl = (LinearLayout) findViewById(R.id.layout_control);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        mTextViewCurrentPos = (TextView) findViewById(R.id.textview_current_pos);
        mTextViewDuration = (TextView) findViewById(R.id.textview_duration);
        mToggleButtonPlay = (ToggleButton) findViewById(R.id.togglebutton_play);
        mButtonBack = (Button) findViewById(R.id.button_back);
        mButtonFront = (Button) findViewById(R.id.button_front);

        mToggleButtonPlay.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mButtonFront.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mLayoutRoot.setOnTouchListener(this);
        mVideoView.setOnTouchListener(this);
        mVideoView.setOnPreparedListener(mPreparedListener);
        mVideoView.setOnErrorListener(mErrorListener);
        mVideoView.setOnCompletionListener(mCompletionListener);

        mTextViewCurrentPos.setText("00:00:00");
        mTextViewDuration.setText("00:00:00");
        mVideoView.setVideoPath(videoPath);

        // VideoView remembers this start request and begins playback once the file is prepared, so
        // calling it right after setVideoPath is allowed.
        mVideoView.start();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.togglebutton_play: {
                // A ToggleButton flips its checked state before the click listener runs, so
                // checked here means the user has just switched to paused; onPrepared starts it
                // unchecked to match playback.
                if (mToggleButtonPlay.isChecked()) {
                    pauseVideo();
                } else {
                    startVideo();
                }
                break;
            }
            case R.id.button_back: {
                seekVideoToBack(1);
                break;
            }
            case R.id.button_front: {
                seekVideoToFront(1);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startVideo() {
        // Removing first keeps a single poll chain alive even when play is pressed repeatedly; the
        // 200 ms delay matches the poll interval.
        mMainHandler.removeCallbacks(mSeekRunnable);
        mMainHandler.postDelayed(mSeekRunnable, 200);
        mVideoView.start();

    }

    private void pauseVideo() {
        mMainHandler.removeCallbacks(mSeekRunnable);
        if (mVideoView != null)
        mVideoView.pause();
    }

    /**
     * 주어진 초만큼 비디오 탐색
     *
     * @param time - 탐색할 시간. 음수 설정 시 현재 위치보다 앞으로 탐색
     */
    private void seekVideoToBack(int time) {
        if (time == 0) {
            return;
        }

        // Example: at 500 ms a one-second back skip gives -500, which is clamped to 0 so the seek
        // never goes before the start.
        int destTime = mVideoView.getCurrentPosition() - time * 1000;
        if (destTime < 0) destTime = 0;
        mVideoView.seekTo(destTime);
        mSeekBar.setProgress(destTime / 1000);
    }

    private void seekVideoToFront(int time) {
        if (time == 0) {
            return;
        }

        int destTime = mVideoView.getCurrentPosition() + (time * 1000);
        // Example: at 59,500 ms in a 60,000 ms video a forward skip targets 60,500, which is past
        // the end, so the call returns without moving anything.
        if (destTime >= mVideoView.getDuration()) {
            return;
        }
        mVideoView.seekTo(destTime);
        mSeekBar.setProgress(destTime / 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(mSeekRunnable);
            mMainHandler = null;
        }
    }

    MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            Log.d(TAG, "info : " + what + " " + extra);
            return false;
        }
    };

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "prepared : video");

            // The bar counts whole seconds, so its maximum is the duration truncated to seconds; a
            // 3,725,400 ms video gives 3725.
            int maxSec = mp.getDuration() / 1000;
            int maxHour, maxMin, maxSecond;
            mSeekBar.setMax(maxSec);

            mTextViewCurrentPos.setText(String.format("%d:%02d:%02d", 0, 0, 0));

            // Peels seconds, then minutes, then hours off the total: 3725 gives 5 seconds and 62
            // minutes, which splits into 2 minutes and 1 hour, shown as 1:02:05.
            maxSecond = maxSec % 60;
            maxSec /= 60;
            maxMin = maxSec % 60;
            maxSec /= 60;
            maxHour = maxSec;
            mTextViewDuration.setText(String.format("%d:%02d:%02d", maxHour, maxMin, maxSecond));

            mToggleButtonPlay.setChecked(false);
            isPrepared = true;
            mLayoutControl.setVisibility(View.VISIBLE);
            mMainHandler.removeCallbacks(mSeekRunnable);
            mMainHandler.postDelayed(mSeekRunnable, 200);
        }
    };

    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.d(TAG, "complete : video");
            mToggleButtonPlay.setChecked(false);
            mMainHandler.removeCallbacks(mSeekRunnable);
            finish();
        }
    };

    /**
     * Only logs; returning false leaves the error to VideoView's default handling.
     */
    MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            Log.d(TAG, "err : " + what + " " + extra);
            return false;
        }
    };

    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is in seconds, so the same hour/minute/second split as onPrepared turns 125
            // into 0:02:05.
            int posSec = progress;
            int posHour, posMin, posSecond;
            posSecond = posSec % 60;
            posSec /= 60;
            posMin = posSec % 60;
            posSec /= 60;
            posHour = posSec;
            mTextViewCurrentPos.setText(String.format("%d:%02d:%02d", posHour, posMin, posSecond));

            // Only user drags (fromUser) seek the video. The poller's own setProgress calls just
            // refresh the label, so they never feed back into a seek.
            if (fromUser) {
                // Converts the chosen second back to milliseconds; the poll is restarted so it
                // resumes from the new position after 200 ms.
                mVideoView.seekTo(progress * 1000);
                mMainHandler.removeCallbacks(mSeekRunnable);
                mMainHandler.postDelayed(mSeekRunnable, 200);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    Runnable mControlLayoutHide = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) mLayoutControl.setVisibility(View.GONE);
        }
    };

    Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            // Integer division truncates, so 4,999 ms still shows as 4 seconds.
            int curr = mVideoView.getCurrentPosition() / 1000;
            Log.d(TAG, "pos : " + mVideoView.getCurrentPosition() + " sec : " + curr);
            // Set from code, so the listener sees fromUser as false and only refreshes the label.
            mSeekBar.setProgress(curr);
            // Rescheduling only while playing ends the loop on pause or completion; startVideo,
            // onPrepared or a user drag must post it again.
            if (mVideoView.isPlaying()) {
                mMainHandler.postDelayed(mSeekRunnable, 200);
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.layout_root:
            case R.id.videoview: {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Any ACTION_DOWN on the root or the video flips the control bar between
                    // visible and gone; other actions leave it unchanged.
                    if (mLayoutControl.getVisibility() != View.VISIBLE) {
                        mLayoutControl.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutControl.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
        // The event is consumed, so a tap on the video does not reach the root layout and toggle
        // the controls back; only ACTION_DOWN toggles them.
        return true;
    }
}

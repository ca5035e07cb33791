/*
 * Shows an image through a matrix the view owns, fitting and centring it on the first layout and
 * whenever the image changes, and lets the user drag, pinch-zoom and double-tap zoom it. Every
 * touch event and every animation frame ends in matrixTurning, which clamps translation to the
 * view edges, caps scale at ZOOM_MAX, restores a minimum fit scale and centres any axis narrower
 * than the view. The static allowEvent flag, written during touch handling, tells ViewPagerEx when
 * a drag has hit a horizontal edge so the pager may take over the gesture.
 */
package com.cyvelio.smartscopeprofessional.view.extandview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.cyvelio.smartscopeprofessional.model.util.Compat;

public class ImageViewEx extends ImageView implements View.OnTouchListener, GestureDetector.OnDoubleTapListener {
    private static final int NONE = 0;// 初始状态
    private static final int DRAG = 1;// 拖动
    private static final int ZOOM = 2;// 缩放
    /**
     * Shared by every instance; set true on a single-finger drag move when matrixTurning reports a
     * horizontal clamp (or finds no drawable), and read by ViewPagerEx to decide whether paging
     * may start.
     */
    public static boolean allowEvent;
    /**
     * 动画的时间
     */
    private static final int ZOOM_DURATION = 200;
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;
    // 加速减速插值器，让缩放先加速后减速
    private static final Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
    private static final String TAG = "ViewTouchImage";
    private static final boolean D = false;
    /**
     * Upper bound on the matrix scale: matrixTurning caps scale here, and a double tap below it
     * animates up to it.
     */
    private final float ZOOM_MAX = 10;
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot taken on ACTION_DOWN and on pinch start; each move re-applies its whole offset or
     * ratio to this snapshot, so changes don't pile up across events.
     */
    private final Matrix savedMatrix = new Matrix();
    /**
     * Last matrix accepted by matrixTurning; when a scale passes ZOOM_MAX, translation falls back
     * to this one.
     */
    private final Matrix savedMatrix2 = new Matrix();
    // 第一个按下的手指的点
    private final PointF start = new PointF();
    // 两个按下的手指的触摸点的中点
    private final PointF mid = new PointF();
    private final GestureDetector mGestureDetector;
    private int mode = NONE;
    // 初始的两个手指按下的触摸点的距离
    private float oldDist = 1f;
    /**
     * False until the first layout has fitted the image, because getWidth and getHeight are still
     * 0 before that.
     */
    private boolean isInit = false;

    public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnTouchListener(this);
        this.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
        // onDoubleTap returns true, so the detector reports handled on the second tap's down
        // event, and onTouch then runs the double-tap zoom instead of the drag and pinch switch.
        mGestureDetector.setOnDoubleTapListener(this);
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewEx(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isInit) {
            init();
            isInit = true;
        }

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Resetting isInit makes the next layout fit again if the view has not been measured yet
        // and this fit used zero sizes.
        isInit = false;
        init();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        isInit = false;
        init();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        isInit = false;
        init();
    }

    protected void init() {
        // A layout's source image is set by the base constructor, before these fields exist; the
        // first layout fits it then.
        if (matrix == null) return;
        // Clamping first also refreshes savedMatrix2, so a later over-zoom reverts to this state.
        matrixTurning(matrix, this);
        // 设置ImageView的Matrix
        this.setImageMatrix(matrix);
        // 设置此条高度图时初始位置居中
        setImagePit();
    }

    /**
     * 初始位置居中
     */
    public void setImagePit() {
        // Rebuilds scale and translation from scratch, keeping only the matrix's skew entries: it
        // picks a fit scale, then centres each axis the scaled image doesn't fill.
        float[] values = new float[9];
        matrix.getValues(values);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
//        获取你图片的宽和高
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int mImageWidth = drawable.getIntrinsicWidth();
        int mImageHeight = drawable.getIntrinsicHeight();

        float scaleWidth = values[Matrix.MSCALE_X];
        float scaleHeight = values[Matrix.MSCALE_Y];

        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;
        // A small image grows until it meets the view's shorter side; for a 1080x1920 view and a
        // 200x100 image the scale is 1080/200 = 5.4, giving 1080x540.
        if (mImageWidth <= viewWidth && mImageHeight <= viewHeight) {//如果 图片本身真实的宽和高的都小于控件
            float minScaleAuto = 1;
            if (viewWidth > viewHeight) {
                minScaleAuto = (float) viewHeight / (float) (mImageHeight);
            } else {
                minScaleAuto = (float) viewWidth / (float) (mImageWidth);
            }
            values[Matrix.MSCALE_X] = minScaleAuto;
            values[Matrix.MSCALE_Y] = minScaleAuto;
        } else {//如果图片本身真实的宽和高的某一个大于控件

            int orientation;

            // A larger image is fitted by its own longer side, then shrunk if the other side still
            // overflows; for an 1000x800 view and a 2000x1900 image, 0.5 gives a height of 950,
            // which is above 800, so the scale becomes 800/1900 ≈ 0.42.
            if (mImageWidth < mImageHeight) {//长图
                orientation = HEIGHT;
            } else {//宽图
                orientation = WIDTH;
            }

            if (orientation == WIDTH) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewWidth / (float) mImageWidth;// 设置初始缩放比例
            }
            if (orientation == HEIGHT) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewHeight / (float) mImageHeight;// 设置初始缩放比例
            }

            int mImageWidth02 = (int) (values[Matrix.MSCALE_X] * mImageWidth);
            int mImageHeight02 = (int) (values[Matrix.MSCALE_Y] * mImageHeight);

            if (mImageWidth02 > viewWidth) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewWidth / (float) mImageWidth;// 设置初始缩放比例
            }
            if (mImageHeight02 > viewHeight) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewHeight / (float) mImageHeight;// 设置初始缩放比例
            }
        }

        int mImageWidth_real = (int) (mImageWidth * values[Matrix.MSCALE_X]);
        int mImageHeight_real = (int) (mImageHeight * values[Matrix.MSCALE_Y]);

        // Centring example: an image scaled to 1000x500 in a 1000x800 view keeps transX 0 and gets
        // transY = 400 - 250 = 150.
        if (mImageWidth_real < viewWidth) {
            values[Matrix.MTRANS_X] = (float) viewWidth / 2 - (float) mImageWidth_real / 2;
        }

        if (mImageHeight_real < viewHeight) {
            values[Matrix.MTRANS_Y] = (float) viewHeight / 2 - (float) mImageHeight_real / 2;
        }
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // The detector sees every event first; it returns true only for the double tap, and that
        // event skips the drag and pinch handling and the allowEvent update.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            Log.e(TAG, "DoubleTap");
            start.set(event.getX(), event.getY());
            float[] values = new float[9];
            matrix.getValues(values);
            float curScale = values[Matrix.MSCALE_X];
            float targetZoom = 1;
            // Below the cap, the zoom animates up to ZOOM_MAX around the tap point; at the cap or
            // above it, it animates back to the scale that fits the view's shorter side.
            if (curScale < ZOOM_MAX) {
                targetZoom = ZOOM_MAX;
                view.post(new AnimatedZoomRunnable(view, curScale, targetZoom, start.x, start.y));
            } else {
                int viewWidth = getWidth();
                int viewHeight = getHeight();

                Drawable drawable = getDrawable();
                if (drawable == null) {
                    return true;
                }

                int mImageWidth = drawable.getIntrinsicWidth();
                int mImageHeight = drawable.getIntrinsicHeight();

                float minScaleAuto = 1;
                if (viewWidth > viewHeight) {
                    minScaleAuto = (float) viewHeight / (float) (mImageHeight);
                } else {
                    minScaleAuto = (float) viewWidth / (float) (mImageWidth);
                }
                targetZoom = minScaleAuto;
                view.post(new AnimatedZoomRunnable(view, curScale, targetZoom, start.x, start.y));
            }


        } else {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The pinch starts only when the fingers are more than 10 px apart, which
                    // keeps the later newDist / oldDist ratio from growing very large.
                    oldDist = spacing(event);
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends both drag and pinch; the finger still down does not drag
                // again until a new ACTION_DOWN.
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        matrix.set(savedMatrix);

                        float move_x = event.getX() - start.x;
                        float move_y = event.getY() - start.y;
                        matrix.postTranslate(move_x, move_y);

                    } else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // For example, fingers that move from 200 px to 300 px apart give a
                            // scale of 1.5 around the saved midpoint.
                            float tScale = newDist / oldDist;
                            matrix.postScale(tScale, tScale, mid.x, mid.y);
                        }
                    }
                    break;
            }

            // Runs for every action, including down and up, so the matrix shown is always the
            // clamped one.
            boolean turn = matrixTurning(matrix, this);
            setImageMatrix(matrix);

            // 拖到边缘时才允许父控件处理事件，取消事件时保持原状态
            if (mode == DRAG && action == MotionEvent.ACTION_MOVE && turn) {
                allowEvent = true;
            } else if (action != MotionEvent.ACTION_CANCEL) {
                allowEvent = false;
            }
        }
        return true;
    }

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1 only; callers use it just after a second pointer is down or while
        // in ZOOM mode, which ends as soon as a pointer lifts.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Corrects the matrix in place and returns true if horizontal translation had to be clamped,
     * or if there is no drawable. Translation bounds use the scale as it was before correction;
     * scale limits come next, then centring, and the result is stored in savedMatrix2.
     */
    public boolean matrixTurning(Matrix matrix, ImageView imageView) {

        float[] values = new float[9];
        matrix.getValues(values);

        float[] values2 = new float[9];
        savedMatrix2.getValues(values2);

        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();

        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return true;
        }

        int mImageWidth = drawable.getIntrinsicWidth();
        int mImageHeight = drawable.getIntrinsicHeight();

        int mImageWidth2 = (int) (values[Matrix.MSCALE_X] * mImageWidth);
        int mImageHeight2 = (int) (values[Matrix.MSCALE_Y] * mImageHeight);

        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        boolean endPoint = false;

        //最小值
        float maxY = viewHeight - mImageHeight2;
        // The image's right edge may not pass left of the view's right edge; a 3000 px wide image
        // in a 1000 px view allows transX down to -2000. Only the X clamps set endPoint, so only
        // horizontal edges release the pager.
        if (transX < viewWidth - mImageWidth2) {//左边
            values[Matrix.MTRANS_X] = viewWidth - mImageWidth2;
            endPoint = true;
        }
        if (transY < maxY) {//上面
            values[Matrix.MTRANS_Y] = maxY;
        }
        //最大值
        if (values[Matrix.MTRANS_X] > 0) {
            values[Matrix.MTRANS_X] = 0;
            endPoint = true;
        }
        if (values[Matrix.MTRANS_Y] > 0) {
            values[Matrix.MTRANS_Y] = 0;
        }
        // Past the cap, scale is pinned to ZOOM_MAX and translation is taken from savedMatrix2,
        // which undoes this event's move.
        if (values[Matrix.MSCALE_X] > ZOOM_MAX || values[Matrix.MSCALE_Y] > ZOOM_MAX) {
            values[Matrix.MSCALE_X] = ZOOM_MAX;
            values[Matrix.MSCALE_Y] = ZOOM_MAX;
            values[Matrix.MTRANS_X] = values2[Matrix.MTRANS_X];
            values[Matrix.MTRANS_Y] = values2[Matrix.MTRANS_Y];
        }

        // A small image may not shrink below the same fit scale that setImagePit uses.
        if (mImageWidth <= viewWidth && mImageHeight <= viewHeight) {//如果 图片本身真实的宽和高的都小于控件
            float minScaleAuto = 1;
            if (viewWidth > viewHeight) {
                minScaleAuto = (float) viewHeight / (float) (mImageHeight);
            } else {
                minScaleAuto = (float) viewWidth / (float) (mImageWidth);
            }
            if (values[Matrix.MSCALE_X] < minScaleAuto) {
                values[Matrix.MSCALE_X] = minScaleAuto;
            }
            if (values[Matrix.MSCALE_Y] < minScaleAuto) {
                values[Matrix.MSCALE_Y] = minScaleAuto;
            }
        } else if (mImageWidth2 < viewWidth && mImageHeight2 < viewHeight) {//纠正缩放

            // A large image zoomed out until both sides are smaller than the view snaps back to
            // setImagePit's fit scale.
            int orientation;
            if (mImageWidth < mImageHeight) {//长图
                orientation = HEIGHT;
            } else {//宽图
                orientation = WIDTH;
            }

            if (orientation == WIDTH) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewWidth / (float) mImageWidth;// 设置初始缩放比例
            }
            if (orientation == HEIGHT) {
                // 设置初始缩放比例
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewHeight / (float) mImageHeight;
            }

            int mImageWidth02 = (int) (values[Matrix.MSCALE_X] * mImageWidth);
            int mImageHeight02 = (int) (values[Matrix.MSCALE_Y] * mImageHeight);

            if (mImageWidth02 > viewWidth) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewWidth / (float) mImageWidth;// 设置初始缩放比例
            }

            if (mImageHeight02 > viewHeight) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewHeight / (float) mImageHeight;// 设置初始缩放比例
            }
        }
        //纠正居中
        int mImageWidth_real = (int) (mImageWidth * values[Matrix.MSCALE_X]);
        int mImageHeight_real = (int) (mImageHeight * values[Matrix.MSCALE_Y]);

        // An axis narrower than the view is centred, which overrides the edge clamps above, but
        // endPoint keeps any value the X clamps set.
        if (mImageWidth_real < viewWidth) {
            values[Matrix.MTRANS_X] = (float) viewWidth / 2 - (float) mImageWidth_real / 2;
        }

        if (mImageHeight_real < viewHeight) {
            values[Matrix.MTRANS_Y] = (float) viewHeight / 2 - (float) mImageHeight_real / 2;
        }

        Log.e(TAG, values[Matrix.MSCALE_X] + ":");
        matrix.setValues(values);
        savedMatrix2.set(matrix);
        return endPoint;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.i(TAG, "onSingleTapConfirmed()" + e);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.e(TAG, "onDoubleTap()");
        // Returning true here is what makes the detector report the double tap to onTouch.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Animates one double-tap zoom from mZoomStart to mZoomEnd over ZOOM_DURATION ms around the
     * tap point, posting itself again each frame until the eased progress reaches 1.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final ImageView imageView;
        private final float mZoomStart, mZoomEnd;
        private final float mFocalX, mFocalY;
        private final long mStartTime;
        /**
         * Reused on each frame to read the current matrix values.
         */
        float[] val;

        public AnimatedZoomRunnable(ImageView imageView, final float currentZoom, final float targetZoom,
                                    final float focalX, final float focalY) {
            mFocalX = focalX;
            mFocalY = focalY;
            mStartTime = System.currentTimeMillis();
            mZoomEnd = targetZoom;
            this.imageView = imageView;
            val = new float[9];
            mZoomStart = currentZoom;
        }

        @Override
        public void run() {
            Log.e(TAG, "ZoomRunnable()");
            matrix.getValues(val);
            //终止
            Log.e(TAG, val[Matrix.MSCALE_X] + ":" + mZoomEnd);
            // Stops early once the scale has reached or passed the target in the direction of
            // travel, for example after matrixTurning has capped it at ZOOM_MAX.
            if (mZoomStart > mZoomEnd && val[Matrix.MSCALE_X] <= mZoomEnd) {
                return;
            }
            if (mZoomStart < mZoomEnd && val[Matrix.MSCALE_X] >= mZoomEnd) {
                return;
            }

            float t = interpolate();//时间
            float deltaScale = mZoomStart + (mZoomEnd - mZoomStart) * t;

            // Divides the wanted absolute scale by the current one, found as sqrt(scaleX² +
            // skewY²), so the postScale multiplies its way to it; a current scale of 2 and a
            // wanted 3 give 1.5.
            float scale02 = deltaScale / (float) Math.sqrt((float) Math.pow(val[Matrix.MSCALE_X], 2) + (float) Math.pow(val[Matrix.MSKEW_Y], 2));

            // 缩放
            matrix.postScale(scale02, scale02, mFocalX, mFocalY);

            //纠正
            Log.e(TAG, matrixTurning(matrix, imageView) + "");

            // The clamp runs inside the argument of the log call above, so that call has to stay
            // in place.
            setImageMatrix(matrix);
            // 表示动画其实时间段还没完成
            if (t < 1f) {
                // Posts this same runnable again through Compat while progress is below 1.
                Compat.postOnAnimation(imageView, this);
            }
        }

        /**
         * 根据当前动画的执行进度，计算插值后的进度
         */
        private float interpolate() {
            // Elapsed time over 200 ms, capped at 1 and then eased; 100 ms gives 0.5, which the
            // accelerate-decelerate curve maps to 0.5.
            float t = 1f * (System.currentTimeMillis() - mStartTime) / ZOOM_DURATION;
            t = Math.min(1f, t);
            t = sInterpolator.getInterpolation(t);
            return t;
        }

    }

}

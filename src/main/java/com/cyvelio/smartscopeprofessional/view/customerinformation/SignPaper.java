/*
 * Signature pad view that collects finger strokes into one Path and redraws it as a 3-pixel black
 * line on every touch. The first move marks the pad as signed, and each move also notifies the
 * registered OnSignedListener.
 */
package com.cyvelio.smartscopeprofessional.view.customerinformation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignPaper extends View {
	
	public SignPaper(Context context) {
		super(context);
	}

	public SignPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public interface OnSignedListener{
		void OnSignDraw();
	}
	
	private OnSignedListener mListener = null;
	
	public void setOnSignedListener(OnSignedListener listener) { 
		mListener = listener;
	}
	
	private boolean isSigned = false;
	
	Paint paint = new Paint();
	Path path = new Path();
	
	/**
	 * Latest touch coordinates, taken from each event.
	 */
	float x,y;
	
	
	@Override
	protected void onDraw(Canvas canvas) {

		paint.setStrokeWidth(3);
		paint.setColor(Color.BLACK );
		paint.setStyle(Paint.Style.STROKE);
	
		canvas.drawPath(path, paint);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x=event.getX();
		y=event.getY();
		
		switch(event.getAction())
		{
		// Down only starts a new subpath; a tap with no move draws nothing and leaves the pad
		// unsigned.
		case MotionEvent.ACTION_DOWN:		
			path.moveTo(x,y);
			break;

		case MotionEvent.ACTION_MOVE:			
			x=event.getX();
			y=event.getY();		
			path.lineTo(x,y);
			isSigned = true;
			// Called on every move event, so the listener must be set before the user can touch
			// the pad.
			mListener.OnSignDraw();
			break;

		case MotionEvent.ACTION_UP:		
			break;
		}

		// Redraws after each event; returning true keeps the later move and up events coming to
		// this view.
		invalidate();
		return true;
	}
	
	public boolean isSigned() {
		return isSigned;
	}
}

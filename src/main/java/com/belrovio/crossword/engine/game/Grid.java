/*
 * An ImageView subclass that shows its drawable through a Matrix, pans it with one finger,
 * pinch-zooms it with two, and turns short taps into clicks given in drawable coordinates. Each
 * touch event goes first to a ScaleGestureDetector and then to the action switch in init; the
 * shared state field decides whether an up event counts as a tap. Every matrix change passes
 * through onMatrixChanged, which clamps the translation against the view size (set in onMeasure)
 * and the unscaled content size (set in setImageDrawable or centerGrid). Subclasses supply
 * onScaleFinished and may override onClick.
 */
package com.belrovio.crossword.engine.game;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public abstract class Grid extends ImageView {
	/**
	 * Single drawable-to-view transform; translate, zoom, pinch and centerGrid all change it, and
	 * localToGlobalCartesian inverts it.
	 */
	private Matrix matrix;
	
	/**
	 * DRAG runs from finger down until up or cancel; a pinch switches to ZOOM, which stops the
	 * later up event from counting as a tap.
	 */
	private static enum State {
		NONE, DRAG, ZOOM
	}
	private State state;
	
	/**
	 * Reused buffer for Matrix.getValues in correctTranslation, so no array is allocated on each
	 * change.
	 */
	private float[] values;
	/**
	 * View size taken from the last onMeasure; it stays zero until the view is measured.
	 */
	private int width, height;
	// maximum movement in pixels that still counts as a tap
	private int sensitivity = 3;
	/**
	 * begin holds the down position for the tap test; end holds the last move position for
	 * incremental drag deltas.
	 */
	private PointF end, begin;
	
	/**
	 * Unscaled drawable size; multiplied by scale it gives the on-screen content size used for
	 * clamping.
	 */
	protected float defaultWidth, defaultHeight;
	private int defaultMeasuredWidth, defaultMeasuredHeight;
	
	// scale parameters
	private float scale = 1.0f;
	/**
	 * Only the pinch path applies these bounds; zoom and centerGrid set scale directly.
	 */
	private float minScale = 1.0f;
	private float maxScale = 3.0f;
	private boolean scalable = true;

	public Grid(Context context) {
		super(context);
		state = State.NONE;
		init(context);
		end = new PointF();
		begin = new PointF();
	}
	
	public Grid(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = State.NONE;
		init(context);
		end = new PointF();
		begin = new PointF();
	}
	
	private void init(Context context) {
		super.setClickable(true);
		
		final OnScaleListener		  listener = new OnScaleListener();
		final ScaleGestureDetector detector = new ScaleGestureDetector(context, listener);
		
		matrix = new Matrix();
		values = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		
		setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// The detector runs first so onScaleBegin can set ZOOM, but the action switch
				// below still sees every event.
				detector.onTouchEvent(event);
				PointF touchPoint = new PointF(event.getX(), event.getY());
				
				switch (event.getAction()) {			
				case MotionEvent.ACTION_DOWN:
					end.set(touchPoint);
					begin.set(end);
					state = State.DRAG;
					break;
					
				case MotionEvent.ACTION_UP:
					if (state != State.DRAG) {
						state = State.NONE;
						break;
					}
					state = State.NONE;
					// Total displacement since down, truncated to int: down at (100,100) and up at
					// (102,96.5) give deltas 2 and 3, both within 3, so it counts as a tap.
					int xDelta = (int)Math.abs(touchPoint.x - begin.x);
					int yDelta = (int)Math.abs(touchPoint.y - begin.y);
					if (xDelta <= sensitivity && yDelta <= sensitivity) {
						// The view point is mapped through the inverse matrix, so onClick receives
						// drawable coordinates.
						Grid.this.onClick(localToGlobalCartesian(touchPoint.x, touchPoint.y));
					}
				break;
				
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
				state = State.NONE;
				break;
				
				case MotionEvent.ACTION_MOVE:
					if (state == State.DRAG) {
						// The delta is measured from the previous move, not from down, so each
						// step adds only its own increment.
						float diffX = touchPoint.x - end.x;
						float diffY = touchPoint.y - end.y;
						end.set(touchPoint.x, touchPoint.y);
						Grid.this.translate(diffX, diffY);
					}
				break;
				}
				return true;
			}
		});
	}

	/**
	 * By default this only calls performClick; subclasses override it to use the position.
	 */
	protected void onClick(PointF pos) {
		performClick();
	}
	
	/**
	 * On an axis where the scaled content fits the view, the drag is dropped: width 500,
	 * defaultWidth 400 and scale 1 give 400 ≤ 500, so x stays put.
	 */
	public void translate(float tx, float ty) {
		float fixTransX = getCorrectDragTranslationValue(tx, width, this.defaultWidth * this.scale);
		float fixTransY = getCorrectDragTranslationValue(ty, height, this.defaultHeight * this.scale);
		
		matrix.postTranslate(fixTransX, fixTransY);
        onMatrixChanged();
	}
	
	/**
	 * Rebuilds the matrix at the current scale with an absolute offset, which onMatrixChanged then
	 * clamps.
	 */
	public void setTranslate(float x, float y) {
		zoom(this.scale, x, y);
	}
	
	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}
	
	/**
	 * Replaces the whole matrix, scaling about the origin and then translating; newScale is not
	 * held to minScale or maxScale.
	 */
	public void zoom(float newScale, float tx, float ty) {
		this.scale = newScale;
		this.matrix.setScale(newScale, newScale);
		this.matrix.postTranslate(tx, ty);
        onMatrixChanged();
	}
	
	/**
	 * Clamping comes before setImageMatrix, so the view never shows an unclamped matrix.
	 */
	private void onMatrixChanged() {
		correctTranslation();
		setImageMatrix(matrix);
        invalidate();
	}
	
	private void correctTranslation() {
		matrix.getValues(values);
		float curX = values[Matrix.MTRANS_X];
		float curY = values[Matrix.MTRANS_Y];
		float x = getTranslationValue(curX, width, (this.defaultWidth * scale));
		float y = getTranslationValue(curY, height, (this.defaultHeight * scale));
		
		if (x != 0.0f || y != 0.0f) {
			matrix.postTranslate(x, y);
		}
	}
	
	/**
	 * Returns the correction to add to t. Content that fits keeps t in [0, size-parentSize];
	 * larger content keeps it in [size-parentSize, 0]. With size 500, content 800 and t -400, the
	 * range is [-300,0] and the result is 100.
	 */
	private float getTranslationValue(float t, float size, float parentSize) {
		float minValue, maxValue;
		if (parentSize <= size) {
			minValue = 0.0f;
			maxValue = size - parentSize;
		} else {
			minValue = size - parentSize;
			maxValue = 0.0f;
		}
		
		if (t < minValue) return -t + minValue;
		else if (t > maxValue) return -t + maxValue;
		return 0.0f;
	}
	
	/**
	 * Here parentSize holds the scaled content size as passed by translate.
	 */
	private float getCorrectDragTranslationValue(float diff, float size, float parentSize) {
		if (parentSize <= size) return 0.0f;
		return diff;
	}
	
	public class OnScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (!scalable) {
				return false;
			} else {
				state = State.ZOOM;
				return true;
			}
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float oldScale = scale;
			
			// With scale 2.8 and factor 1.2 the result 3.36 exceeds 3, so scale becomes 3 and
			// factor becomes 3/2.8, which keeps the matrix scale equal to the stored scale.
			scale *= factor;
			if (scale > maxScale) {
				scale = maxScale;
				factor = maxScale / oldScale;
			} else if (scale < minScale) {
        		scale = minScale;
        		factor = minScale / oldScale;
        	}
			
			// The pinch focus is the pivot only when the content overflows both axes; otherwise
			// zoom centres on the view.
			if ((defaultWidth * scale <= width) || (defaultHeight * scale <= height)) {
                matrix.postScale(factor, factor, width / 2f, height / 2f);
            }
            else {
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY()); 
            }
			onMatrixChanged();
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			onScaleFinished(scale);
		}
	}
	protected abstract void onScaleFinished(float scale);
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// These are the spec sizes, and clamping, the pinch pivot and centerGrid all use them.
    	width = MeasureSpec.getSize(widthMeasureSpec);
    	height = MeasureSpec.getSize(heightMeasureSpec);
    	
    	if ((defaultMeasuredWidth != width || defaultMeasuredHeight != height) && width != 0 && height != 0) {
    		defaultMeasuredHeight = height;
    		defaultMeasuredWidth = width;
    	}
	}
	
	/**
	 * Fits the whole drawable and centres it: a 600x800 view and a 300x300 drawable give scale
	 * min(2, 2.67) = 2, content 600x600, and margins 0 and 100.
	 */
	public void centerGrid() {
		Drawable drawable = getDrawable();
	
		// This early return avoids dividing by a zero intrinsic size.
		if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
		}
   
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        float xScale = (float)width / (float)w;
        float yScale = (float)height / (float)h;
        this.scale = Math.min(xScale, yScale);
        
        matrix.setScale(this.scale, this.scale);
        float xMargin = ((width - (this.scale * w)) * 0.5f);
        float yMargin = ((height - (this.scale * h)) * 0.5f);
        matrix.postTranslate(xMargin, yMargin);
        
        defaultWidth = w;
        defaultHeight = h;
        setImageMatrix(matrix);
        correctTranslation();
	}

	/**
	 * A matrix that cannot be inverted yields (0,0). With scale 2 and translation (0,100), the
	 * view point (200,300) maps to (100,100).
	 */
	public PointF localToGlobalCartesian(float x, float y) {
		Matrix invMatrix = new Matrix();
		PointF result;
		
		if(matrix.invert(invMatrix)) {
			float[] mappedVec = new float[] {x, y};
			invMatrix.mapPoints(mappedVec);
			result = new PointF(mappedVec[0], mappedVec[1]);
		} else {
			result = new PointF(0, 0);
		}
		
		return result;
	}
	
	@Override
    public void setImageDrawable(Drawable r) {
    	super.setImageDrawable(r);
    	// Resets the content size used for clamping; scale and matrix are left as they were.
    	this.defaultWidth  = r.getIntrinsicWidth();
    	this.defaultHeight = r.getIntrinsicHeight();
    }
}

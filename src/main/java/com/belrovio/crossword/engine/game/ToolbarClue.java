/*
 * A Grid with zooming turned off that shows a word bitmap drawn by the renderer held in
 * GameActivity's static field, which must be set first. Taps arrive in drawable coordinates and
 * are divided by a tile size of 30 times drawingScale. For example, a height of 90 gives
 * drawingScale 3 and 90-pixel tiles, so a tap at x 200 maps to column 2.
 */
package com.belrovio.crossword.engine.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.belrovio.crossword.ui.activity.GameActivity;

public class ToolbarClue extends Grid {
	private float drawingScale = 1.0f;
	private CrossBoard.OnClickListener onClickListener;

	public ToolbarClue(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScalable(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	public void drawBitmap() {
		Bitmap bitmap = GameActivity.gameBoardRenderer.drawWord(drawingScale);
		setImageBitmap(bitmap);
	}
	
	public void scaleToFit() {
		// This reads the laid-out height, so it only gives a useful scale after layout.
		drawingScale = this.getHeight()/30.0f;
		drawBitmap();
	}
	
	public void setOnClickListener(CrossBoard.OnClickListener listener) {
		this.onClickListener = listener;
	}
	
	/**
	 * Left empty because setScalable(false) keeps the pinch listener from running.
	 */
	@Override
	protected void onScaleFinished(float scale) { }
	
	@Override
	protected void onClick(PointF position) {
		if (onClickListener != null) {
			float tileSize = (30.0f*drawingScale);
			int x = (int) (position.x/tileSize);
			int y = (int) (position.y/tileSize);
			Coordinate crosswordPos = new Coordinate(x, y);
			onClickListener.onClick(crosswordPos);
		}
	}
}

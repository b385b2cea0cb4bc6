/*
 * Clips the ImageView's own drawing to a circle Path that is rebuilt on every size change.
 */
package com.SolsaNia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle that fits the view.
 */
public class CricleImageView extends ImageView {

	private Path circle = new Path();

	public CricleImageView(Context context) {
		super(context);
	}

	public CricleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CricleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resets the path first so the circle for the old size is dropped; a 200×100 view gets
		// centre (100, 50) and radius 50.
		circle.reset();
		circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the clip from affecting anything drawn on the canvas afterwards.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}

package com.alvivo.android.ligaapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for downloaded images: url names the download it waits for, and a spinning arc
 * shows over the placeholder while that download runs.
 */
public class UrlImageView extends ImageView {

	public String url;

	private boolean loading;
	private float angle;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arc = new RectF();

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(UiUtils.toDP(context, 3));
		paint.setColor(Color.parseColor("#FE0002"));
	}

	public void showProgressBar() {
		loading = true;
		invalidate();
	}

	public void hideProgressBar() {
		loading = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (loading) {
			// The radius is a sixth of the shorter side. A 120 by 90 view gets r = 15, a 30 px arc
			// in the centre.
			float r = Math.min(getWidth(), getHeight()) / 6f;
			arc.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
			// A 270-degree arc leaves a quarter gap, which makes the turning visible.
			canvas.drawArc(arc, angle, 270, false, paint);
			// The arc turns 12 degrees every 40 ms, one full turn in 30 frames or 1.2 s. Redrawing
			// stops once hideProgressBar clears loading.
			angle = (angle + 12) % 360;
			postInvalidateDelayed(40);
		}
	}
}

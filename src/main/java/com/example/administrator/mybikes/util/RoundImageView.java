/*
 * Rebuilds a clip path from the current view size on every draw and lets ImageView draw inside it.
 * TYPE_ROUND gives a rectangle with 8 dp corners, and any other value draws the circle. setType
 * redraws only when the value really changes.
 */
package com.example.administrator.mybikes.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn clipped to a circle (type 0) or a rounded rectangle (type 1).
 */
public class RoundImageView extends ImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int type = TYPE_CIRCLE;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        if (type == TYPE_ROUND) {
            // Converts 8 dp to pixels, for example 16 px at density 2.
            float radius = 8 * getResources().getDisplayMetrics().density;
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else {
            // The radius is half the shorter side, so a 100x60 view gets a circle of radius 30
            // centred at (50, 30).
            path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
        }
        // save and restore limit the clip to this image, so nothing drawn on the canvas afterwards
        // is clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}

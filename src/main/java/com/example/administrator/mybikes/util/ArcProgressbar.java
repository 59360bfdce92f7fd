/*
 * Draws a fan of tapered tick marks around an arc centred on the display width, colouring ticks up
 * to progress with select and the rest with bgscale. Each onDraw reads the display width, rebuilds
 * both paints and redraws every tick, and setProgress stores a new value and requests that redraw.
 */
package com.example.administrator.mybikes.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.example.administrator.mybikes.R;

public class ArcProgressbar extends View {
    /**
     * 弧形内的刻度
     */
    private int bgscale = getResources().getColor(R.color.line);
    private int select = getResources().getColor(R.color.select);
    /**
     * 已选中的刻度数
     */
    private int progress = 10;
    private int angleOfMoveCircle = 180;

    /**
     * 圆弧起始的角度
     */
    private int startAngle = 90;
    /**
     * 圆弧结束的角度
     */
    private int endAngle = 90;
    //设置刻度线
    private Paint mScale = null;
    private Paint mSc = null;
    private RectF rectBg = null;


    //设置圆弧直径
    private int diameter = 400;

    private Paint mPaintBg = null;
    //设置圆弧的宽度
    private int bgStrokeWidth = 44;

    private int bgColor = getResources().getColor(R.color.line);
    private int mScreenWidth;

    public ArcProgressbar(Context context) {
        super(context);
    }

    public ArcProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        init(canvas);

    }

    /**
     * Geometry follows the display width, not the view size: at 1080 pixels, centerX = 540,
     * arcRadius = (1080 - 400) / 2 = 340 and centerY = 340 + 100 = 440.
     */
    private void init(Canvas canvas) {
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        int centerX = mScreenWidth / 2;
        int arcRadius = (mScreenWidth - 400) / 2;
        int centerY = arcRadius + 100;
        mScale = new Paint();
        mScale.setAntiAlias(true);
        mScale.setStrokeWidth(2);
        mScale.setColor(bgscale);
        mSc = new Paint();
        mSc.setAntiAlias(true);
        mSc.setStrokeWidth(2);
        mSc.setColor(select);
        // 每隔5度画一条刻度线，进度以内的刻度用选中颜色
        for (int z = -2; z <= 38; z++) {
            // z from -2 to 38 gives 41 ticks rotated z * 5 degrees about the centre, from -10 to
            // 190, so they run from just below the left side over the top to just below the right;
            // save and restore stop the rotations from adding up.
            canvas.save();
            canvas.rotate(z * 5, centerX, centerY);
            if (z <= progress) {
                // Ten stacked 2-pixel lines make a tick that widens then narrows: row 0 spans 40
                // pixels ending at the arc, row 5 spans 50, row 6 spans 48 and row 9 spans 42.
                for (int i = 0; i < 10; i++) {
                    if (i < 6) {
                        canvas.drawLine(centerX - arcRadius - 40 - i, centerY + i, centerX - arcRadius + i, centerY + i, mSc);
                    } else {
                        canvas.drawLine(centerX - arcRadius - 50 + i, centerY + i, centerX - arcRadius - i + 10, centerY + i, mSc);
                    }
                }
            } else {
                for (int i = 0; i < 10; i++) {
                    if (i < 6) {
                        canvas.drawLine(centerX - arcRadius - 40 - i, centerY + i, centerX - arcRadius + i, centerY + i, mScale);
                    } else {
                        canvas.drawLine(centerX - arcRadius - 50 + i, centerY + i, centerX - arcRadius - i + 10, centerY + i, mScale);
                    }
                }
            }
            canvas.restore();
        }
    }

    /**
     * The default 10 colours the 13 ticks from -2 to 10; values above 38 colour all of them and
     * values below -2 colour none, and invalidate schedules onDraw.
     */
    public void setProgress(int ucenterCredit) {
        progress = ucenterCredit;
        invalidate();
    }

    public void setDiameter(int mScreenWidth) {
        diameter = mScreenWidth;
    }
}

/*
 * Draws a red circular progress arc on top of whatever image the AppCompatImageView shows. The
 * constructor prepares the paints once. onDraw turns the stored progress into a clockwise sweep
 * that starts at twelve o'clock. setProgress stores a new value and schedules a redraw.
 */
package com.brineno.app.charge.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

public class ChrProgress extends androidx.appcompat.widget.AppCompatImageView {

    private Paint arcPaint,textPaint;
    private int progress = 100;

    public ChrProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        arcPaint = new Paint();
        arcPaint.setColor(Color.parseColor("#b80e0e"));
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(8);
        arcPaint.setStyle(Paint.Style.STROKE);
        Resources r = getResources();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                r.getDimension(R.dimen.text_button_small_x),
                r.getDisplayMetrics());
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#b80e0e"));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(G.mitraFont);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 8-pixel inset matches the stroke width. A stroke straddles its path, so half of it
        // lies outside the rectangle and still fits inside the view.
        RectF arcRect = new RectF();
        arcRect.left = 8;
        arcRect.right = getWidth() - 8;
        arcRect.top = 8;
        arcRect.bottom = getHeight() - 8;
        //draw progress arc
        canvas.drawArc(arcRect, -90f, (progress * 360)/60, false, arcPaint);
    }

    /**
     * Each unit is 6 degrees, using integer arithmetic: 15 gives 15*360/60 = 90, a quarter circle.
     * The default 100 gives 600, and Canvas draws sweeps of 360 or more as a full circle.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate may also be called off the UI thread.
        postInvalidate();
    }

}

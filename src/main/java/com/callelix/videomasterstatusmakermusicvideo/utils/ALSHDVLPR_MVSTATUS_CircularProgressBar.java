/*
 * Draws a progress ring with a percentage label. Each setter changes a paint or the stored
 * progress and calls invalidate. onDraw recomputes the oval and text size from the current size on
 * every pass, so both follow resizing.
 */
package com.callelix.videomasterstatusmakermusicvideo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled to the progress, with the percentage as text in its middle.
 */
public class ALSHDVLPR_MVSTATUS_CircularProgressBar extends View {
    Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF oval = new RectF();
    int progress;

    public ALSHDVLPR_MVSTATUS_CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The ring's width in dp.
     */
    public void setProgressWidth(int width) {
        // Converted to pixels by the screen density: 4 dp at density 2 gives an 8 px stroke.
        ringPaint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
        // Starts at -90, the top, and sweeps clockwise: progress 25 covers 90 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, ringPaint);
        textPaint.setTextSize(getHeight() / 4f);
        // Ascent is negative, so this baseline puts the text's middle on the view's middle.
        canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}

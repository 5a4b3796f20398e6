/*
 * Draws the target view into a bitmap one eighth its size, then stretches that bitmap over this
 * view. Bitmap filtering turns the lost detail into a blur. A new bitmap is made and recycled on
 * every draw. setBlurredView does not itself request a redraw.
 */
package com.cyvevex.voicechanger.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of the view it is given: the view is drawn small, then scaled up with
 * filtering.
 */
public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurredView;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View view) {
        blurredView = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A side under 8 pixels would divide down to a zero-sized bitmap, which createBitmap
        // rejects, so nothing is drawn.
        if (blurredView == null || blurredView.getWidth() < DOWNSAMPLE || blurredView.getHeight() < DOWNSAMPLE) {
            return;
        }
        Bitmap small = Bitmap.createBitmap(blurredView.getWidth() / DOWNSAMPLE, blurredView.getHeight() / DOWNSAMPLE,
                Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        // Scaling by 1/8 makes the whole view fit: for example, a 400 by 240 view lands in a 50 by
        // 30 bitmap, which the next lines stretch back to this view's bounds.
        smallCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        blurredView.draw(smallCanvas);
        canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        small.recycle();
    }
}

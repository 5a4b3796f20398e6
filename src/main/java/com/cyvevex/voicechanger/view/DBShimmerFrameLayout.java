/*
 * startTime acts as the on switch: -1 means idle, and any other value is the uptime when the sweep
 * began. While running, the frame runnable invalidates about every 16 ms. dispatchDraw then paints
 * a half-width gradient band over the children at a position taken from the elapsed time.
 * stopShimmer cancels the loop and redraws without the band.
 */
package com.cyvevex.voicechanger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Once started, sweeps a light band across its children over the given duration, again and again
 * until stopped.
 */
public class DBShimmerFrameLayout extends FrameLayout {
    private final Paint bandPaint = new Paint();
    private int duration = 1000;
    private long startTime = -1;
    // Redraws about 60 times a second while the shimmer runs
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 16);
        }
    };

    public DBShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void startShimmer() {
        startTime = SystemClock.uptimeMillis();
        // Removing the runnable first stops repeated starts from stacking several frame loops.
        removeCallbacks(frame);
        post(frame);
    }

    public void stopShimmer() {
        startTime = -1;
        removeCallbacks(frame);
        // A final redraw clears the last band from the screen.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (startTime >= 0) {
            float width = getWidth();
            // Elapsed time modulo duration gives progress in [0, 1): with 1000 ms and 1250 ms
            // elapsed, progress is 0.25.
            float progress = (SystemClock.uptimeMillis() - startTime) % duration / (float) duration;
            // The band starts half a width left of the view and travels 1.5 widths, ending just
            // past the right edge. At progress 0.25 on a 400-pixel view, left is -200 + 150 = -50.
            float left = -width / 2 + progress * width * 1.5f;
            bandPaint.setShader(new LinearGradient(left, 0, left + width / 2, 0,
                    new int[]{Color.TRANSPARENT, 0x80FFFFFF, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(left, 0, left + width / 2, getHeight(), bandPaint);
        }
    }
}

/*
 * Stand-in for the InteractivePlayerView library, which no registry serves: a View that keeps a
 * max and a progress, counts the progress up by one each second while started, and draws it as a
 * ring that fills.
 */
package co.mobiwise.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class InteractivePlayerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max;
    private int progress;
    private OnActionClickedListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (progress < max) {
                setProgress(progress + 1);
                postDelayed(this, 1000);
            }
        }
    };

    public InteractivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        this.listener = listener;
    }

    public void start() {
        stop();
        postDelayed(tick, 1000);
    }

    public void stop() {
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x00, 0x69, 0x5C));
        canvas.drawArc(ring, -90, max > 0 ? 360f * progress / max : 0, false, paint);
    }
}

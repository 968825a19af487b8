package ru.calrerel.audiolitera.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Pie-style progress indicator: a full background disc with a wedge in the progress colour drawn
 * over it.
 */
public class ProgressDrawable extends Drawable {
    Paint paint;
    RectF bounds;
    int progressColor;
    int backgroundColor = Color.parseColor("#323232");
    RectF arcRect;
    float sweepAngle;
    final float startOffset = 0;

    public ProgressDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    @Override
    public void draw(Canvas canvas) {
        // Rotating by -90 around the centre puts angle 0 at twelve o'clock, so the wedge grows
        // clockwise from the top. The canvas is saved first and restored at the end, so the
        // rotation stays with this drawable.
        canvas.save();
        canvas.rotate(-90, getBounds().centerX(), getBounds().centerY());

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // The full disc is drawn first so the progress wedge covers it.
        canvas.drawArc(arcRect, 0, 360, true, paint);
        paint.setColor(progressColor);
        canvas.drawArc(arcRect, 0, sweepAngle, true, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // bounds and arcRect are the same RectF, so the inset below shrinks both.
        this.bounds = arcRect = new RectF(bounds);

        // Half the stroke width, rounded to the nearest pixel: a stroke of 3 gives 3 / 2 + 0.5 =
        // 2.0, so an inset of 2.
        int inset = (int) (paint.getStrokeWidth() / 2.0f + 0.5f); // rounding
        arcRect.inset(inset, inset);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // level is a percentage, mapped onto a full circle
        float newSweepAngle = 360.0f * level / 100.0f + startOffset;
        // Level 25 gives a 90 degree sweep. Returning true only when the angle changes tells the
        // caller a redraw is needed.
        if (newSweepAngle != sweepAngle) {
            sweepAngle = newSweepAngle;
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Draws a circular progress ring with the percentage as centred text. setProgress clamps the value
 * and invalidates the view. onDraw recomputes the ring geometry from the current size and padding
 * on every frame, reusing one RectF and the three paints made in the constructor. onMeasure asks
 * for a 40 dp square unless the parent's measure specs decide otherwise.
 */
package ixlevel.commons.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0 to 100), with the percentage in its middle.
 */
public class DonutProgress extends View {

    private static final int MAX = 100;
    private static final int DEFAULT_SIZE_DP = 40;
    private static final int FINISHED_COLOR = Color.rgb(66, 145, 241);
    private static final int UNFINISHED_COLOR = Color.rgb(204, 204, 204);
    private static final int TEXT_COLOR = Color.rgb(66, 145, 241);

    private final Paint finishedPaint;
    private final Paint unfinishedPaint;
    private final Paint textPaint;
    private final RectF ringBounds = new RectF();
    private int progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(FINISHED_COLOR);

        unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(UNFINISHED_COLOR);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamps into 0..MAX, e.g. 150 becomes 100 and -5 becomes 0; invalidate then schedules
        // onDraw to show the new value.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Converts 40 dp to pixels, e.g. 80 px at density 2.0; resolveSize keeps that unless the
        // spec is EXACTLY or its AT_MOST limit is smaller.
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Skips drawing when the padding leaves no room, which also keeps the radius from going to
        // zero or below.
        if (size <= 0) {
            return;
        }
        float strokeWidth = size / 10;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Subtracts the stroke width because a stroke is centred on the arc path: with size 100,
        // the stroke is 10 and the radius 45, so the ring's outer edge lands exactly 50 from the
        // centre.
        float radius = (size - strokeWidth) / 2;
        ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        finishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        // Maps progress to degrees, e.g. 25 gives 90. Both arcs are measured from -90, the top of
        // the circle, going clockwise; the grey arc starts where the coloured one ends and covers
        // the rest.
        float sweepAngle = progress * 360f / MAX;
        canvas.drawArc(ringBounds, -90 + sweepAngle, 360 - sweepAngle, false, unfinishedPaint);
        canvas.drawArc(ringBounds, -90, sweepAngle, false, finishedPaint);

        textPaint.setTextSize(size / 4);
        // Shifts the baseline by half of ascent plus descent so the text's vertical middle sits on
        // centerY instead of its baseline.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", centerX, textY, textPaint);
    }
}

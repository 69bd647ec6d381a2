/*
 * An ImageView that draws its image cropped to a circle, with an optional ring border set by XML
 * attributes. Each image that is set ends up as a Bitmap. maybeSetupBitmapPaint wraps that Bitmap
 * in a shader, scaled and centered for the area inside the border, and onDraw fills a circle with
 * the shader instead of letting ImageView draw. The shader is rebuilt on every image or size
 * change, and only CENTER_CROP and CENTER_INSIDE are accepted.
 */
package ixlevel.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ixlevel.commons.R;

public class CircleImageView extends ImageView {

    private Bitmap bitmap;
    private final Paint bitmapPaint;

    private final Paint borderPaint;
    /**
     * False while the base constructor runs, which can set an image before fields such as matrix
     * exist, so the shader setup is skipped until then.
     */
    private boolean isReady;
    private final int borderWidth;
    private int bitmapWidth;
    private int bitmapHeight;

    private final Matrix matrix;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        matrix = new Matrix();

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleImageView, 0, 0);
        try {
            boolean hasBorder = ta.getBoolean(R.styleable.CircleImageView_has_border, false);
            if (hasBorder) {
                borderWidth = ta.getDimensionPixelOffset(R.styleable.CircleImageView_border_width, 0);
                borderPaint.setColor(ta.getColor(R.styleable.CircleImageView_border_color, 0xffffffff));
            } else {
                borderWidth = 0;
            }
        } finally {
            // The TypedArray must be recycled even if reading an attribute throws.
            ta.recycle();
        }
        if (getScaleType() == ScaleType.FIT_CENTER) {
            // ImageView's default type, which this view does not draw
            setScaleType(ScaleType.CENTER_CROP);
        }
        // From here on, image and size changes rebuild the shader.
        isReady = true;
    }

    private void maybeSetupBitmapPaint() {
        if (!isReady || bitmap == null) {
            return;
        }
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The image area is the view minus the border on each side; a view 100 px wide with a 4 px
        // border leaves 92.
        final int viewWidth = getWidth() - (borderWidth * 2);
        final int viewHeight = getHeight() - (borderWidth * 2);

        float scale;
        float dx = 0;
        float dy = 0;

        if (getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            // Compares aspect ratios by cross-multiplying. A bitmap relatively taller than the
            // view is scaled to the width and cropped top and bottom. For example, a 50x100 bitmap
            // in a 92x92 area gives 50*92 <= 100*92, so scale is 1.84, the height becomes 184 and
            // dy = (92-184)/2 = -46.
            if (bitmapWidth * viewHeight <= bitmapHeight * viewWidth) {
                scale = (float) viewWidth / (float) bitmapWidth;
                dy = (viewHeight - bitmapHeight * scale) * 0.5f;
            } else {
                scale = (float) viewHeight / (float) bitmapHeight;
                dx = (viewWidth - bitmapWidth * scale) * 0.5f;
            }

        } else if (getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
            // The opposite test fits the larger relative side, so the whole bitmap shows with
            // margins.
            if (bitmapWidth * viewHeight > bitmapHeight * viewWidth) {
                scale = (float) viewWidth / (float) bitmapWidth;
                dy = (viewHeight - bitmapHeight * scale) * 0.5f;
            } else {
                scale = (float) viewHeight / (float) bitmapHeight;
                dx = (viewWidth - bitmapWidth * scale) * 0.5f;
            }

        } else {
            // Any other type gives scale 0, which shrinks the bitmap to nothing.
            scale = 0f;
        }
        matrix.set(null);
        matrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and shifted by the border, so the image starts
        // inside the ring.
        matrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        bitmapShader.setLocalMatrix(matrix);
        bitmapPaint.setShader(bitmapShader);
    }

    /**
     * Renders the drawable into a new ARGB bitmap of its intrinsic size, so any drawable type can
     * feed the shader.
     */
    private void updateBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            bitmap = null;
            return;
        }

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        // A drawable with no intrinsic size (-1), such as a plain color, is rendered into a single
        // pixel.
        if( drawable == null || drawable.getIntrinsicWidth() == -1 ) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        drawable.setBounds( 0, 0, width, height );
        drawable.draw(canvas);

        // Cached for the aspect-ratio math in maybeSetupBitmapPaint.
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        // The radius is half the shorter side, using integer division: a 101x80 canvas gives 40.
        final int radius = Math.min(width, height) / 2;

        if (borderWidth > 0) {
            // The border is a full disc underneath; the image disc drawn on top is borderWidth
            // smaller in radius, which leaves a ring of that width.
            canvas.drawCircle(width / 2, height / 2, radius, borderPaint);
        }
        canvas.drawCircle(width / 2, height / 2, radius - borderWidth, bitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scale math needs the final size; before layout the width is 0.
        maybeSetupBitmapPaint();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        maybeSetupBitmapPaint();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
        maybeSetupBitmapPaint();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
        maybeSetupBitmapPaint();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Only the two types that maybeSetupBitmapPaint handles are allowed; any other type,
        // including one set in XML, throws.
        if (scaleType != ScaleType.CENTER_CROP && scaleType != ScaleType.CENTER_INSIDE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

}

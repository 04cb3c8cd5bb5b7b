// Stand-in for the PhotoView library's PhotoViewAttacher (not served): fits the image into the view
// and lets two fingers zoom it (1x to 3x) around the pinch through the image Matrix.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher extends ScaleGestureDetector.SimpleOnScaleGestureListener
        implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;
    private final ImageView imageView;
    private final ScaleGestureDetector detector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        detector = new ScaleGestureDetector(imageView.getContext(), this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).attacher = this;
        }
        update();
    }

    /** Fits the current image into the view again and resets the zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && width > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        zoomMatrix.reset();
        scale = 1f;
        apply();
    }

    private void apply() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
        if (newScale == 1f) {
            zoomMatrix.reset();
        } else {
            zoomMatrix.postScale(newScale / scale, newScale / scale, d.getFocusX(), d.getFocusY());
        }
        scale = newScale;
        apply();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only pinches reach the detector here, unlike the PhotoView library's attacher, which
        // also lets one finger drag a zoomed image and zooms on a double tap; in this stub a
        // zoomed image cannot be moved.
        return detector.onTouchEvent(event);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}

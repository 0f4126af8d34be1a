/*
 * Stand-in for Android-Image-Cropper 1.1.x's CropImageView (com.theartofdev.edmodo:
 * android-image-cropper is not served by any registry): a view, used from layout XML, that shows
 * an image with a crop window over it and crops the image's bitmap to that window.
 *
 * setImageUriAsync decodes the image on a background thread (sampled down so that neither side is
 * over 2048 pixels) and reports back on the main thread through OnSetImageUriCompleteListener.
 * The image is drawn fitted into the view (CENTER_INSIDE does not enlarge a small image; every
 * other scale type fits the image to the view). The crop window starts as the largest window of
 * the aspect ratio (when fixed) centred on the image. Dragging inside it moves it, dragging a
 * corner resizes it, keeping the ratio when fixed. All crop coordinates are in the bitmap's
 * pixels.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's CropImageView, which is a FrameLayout holding an ImageView and a separate
 * crop overlay view, this stub is one View that draws the fitted bitmap, the dimmed margins, the
 * thirds and the border itself in onDraw. It maps touches back to bitmap pixels through the
 * inverse matrix toBitmap, so every drag works on the crop window in the bitmap's own coordinates.
 */
public class CropImageView extends View {

    /** Called on the main thread when an image load started by setImageUriAsync ends. */
    public interface OnSetImageUriCompleteListener {
        /**
         * @param error null when the image was loaded, else the reason it was not
         */
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;
    private static final int MAX_DECODE_SIZE = 2048;

    private static final int NO_DRAG = 0;
    private static final int MOVE = 1;
    private static final int RESIZE = 2;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minCropViewSize;

    private Bitmap bitmap;
    /** Crop window in bitmap pixels; empty without a bitmap. */
    private final RectF crop = new RectF();
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();

    private int guidelines = GUIDELINES_ON_TOUCH;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnSetImageUriCompleteListener completeListener;
    /** Counts loads, so that a load finishing after a newer one has started is dropped. */
    private int loadCount;

    private int drag = NO_DRAG;
    private final float[] anchor = new float[2];
    private final float[] last = new float[2];

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minCropViewSize = 40 * density;
        dimPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
    }

    /** 0: never show the rule-of-thirds lines, 1: while the window is dragged, 2: always. */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        updateMatrix();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixedAspectRatio = fixed;
        resetCrop();
    }

    /** The width:height ratio the crop window keeps while the ratio is fixed. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Aspect ratio values must be positive");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCrop();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.completeListener = listener;
    }

    /** Loads the image in the background; the listener is told the outcome. */
    public void setImageUriAsync(final Uri uri) {
        final int load = ++loadCount;
        final Context appContext = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    decoded = decode(appContext, uri);
                } catch (Exception | OutOfMemoryError e) {
                    error = e instanceof Exception ? (Exception) e : new IOException("Out of memory decoding " + uri, e);
                }
                final Bitmap result = decoded;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loadCount) {
                            return;
                        }
                        if (result != null) {
                            setBitmap(result);
                        }
                        if (completeListener != null) {
                            completeListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    /** The crop window in the bitmap's pixels, or null while no image is loaded. */
    public Rect getActualCropRect() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    /**
     * A new bitmap with the crop window's pixels, scaled to reqWidth x reqHeight (to the window's
     * own size when either is not positive); null while no image is loaded.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        Rect rect = getActualCropRect();
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        int width = reqWidth > 0 && reqHeight > 0 ? reqWidth : rect.width();
        int height = reqWidth > 0 && reqHeight > 0 ? reqHeight : rect.height();
        Bitmap part = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        Bitmap scaled = Bitmap.createScaledBitmap(part, width, height, true);
        if (part != scaled && part != bitmap) {
            part.recycle();
        }
        if (scaled == bitmap) {
            // The caller owns the result and may recycle it, so it must not be the shown bitmap.
            scaled = bitmap.copy(bitmap.getConfig(), false);
        }
        return scaled;
    }

    /** Turns the image clockwise by the given degrees (negative: anticlockwise). */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        Bitmap old = bitmap;
        setBitmap(rotated);
        if (old != rotated) {
            old.recycle();
        }
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(context, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > MAX_DECODE_SIZE
                || bounds.outHeight / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        in = open(context, uri);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IOException("Could not decode " + uri);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        updateMatrix();
        resetCrop();
    }

    private void resetCrop() {
        if (bitmap == null) {
            crop.setEmpty();
        } else {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (fixedAspectRatio) {
                float ratio = (float) aspectRatioX / aspectRatioY;
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            float left = (bitmap.getWidth() - width) / 2;
            float top = (bitmap.getHeight() - height) / 2;
            crop.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    private void updateMatrix() {
        toView.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float scale = Math.min(availableWidth / bitmap.getWidth(), availableHeight / bitmap.getHeight());
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(scale, 1f);
            }
            toView.postScale(scale, scale);
            toView.postTranslate(getPaddingLeft() + (availableWidth - bitmap.getWidth() * scale) / 2,
                    getPaddingTop() + (availableHeight - bitmap.getHeight() * scale) / 2);
        }
        toView.invert(toBitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, toView, bitmapPaint);

        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        toView.mapRect(image);
        RectF window = new RectF(crop);
        toView.mapRect(window);
        canvas.drawRect(image.left, image.top, image.right, window.top, dimPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, dimPaint);

        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && drag != NO_DRAG)) {
            float thirdWidth = window.width() / 3;
            float thirdHeight = window.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(window.left + thirdWidth * i, window.top, window.left + thirdWidth * i, window.bottom, guidePaint);
                canvas.drawLine(window.left, window.top + thirdHeight * i, window.right, window.top + thirdHeight * i, guidePaint);
            }
        }
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event.getX(), event.getY());
                if (drag != NO_DRAG) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (drag == NO_DRAG) {
                    return false;
                }
                float[] point = {event.getX(), event.getY()};
                toBitmap.mapPoints(point);
                if (drag == MOVE) {
                    moveCrop(point[0] - last[0], point[1] - last[1]);
                } else {
                    resizeCrop(point[0], point[1]);
                }
                last[0] = point[0];
                last[1] = point[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag == NO_DRAG) {
                    return false;
                }
                drag = NO_DRAG;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            default:
                return drag != NO_DRAG;
        }
    }

    private void startDrag(float x, float y) {
        RectF window = new RectF(crop);
        toView.mapRect(window);
        float[] corners = {
                window.left, window.top, window.right, window.top,
                window.left, window.bottom, window.right, window.bottom};
        float[] opposite = {
                crop.right, crop.bottom, crop.left, crop.bottom,
                crop.right, crop.top, crop.left, crop.top};
        drag = NO_DRAG;
        for (int i = 0; i < corners.length; i += 2) {
            if (Math.hypot(x - corners[i], y - corners[i + 1]) <= touchRadius) {
                drag = RESIZE;
                anchor[0] = opposite[i];
                anchor[1] = opposite[i + 1];
                break;
            }
        }
        if (drag == NO_DRAG && window.contains(x, y)) {
            drag = MOVE;
        }
        last[0] = x;
        last[1] = y;
        toBitmap.mapPoints(last);
    }

    private void moveCrop(float dx, float dy) {
        dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
    }

    private void resizeCrop(float x, float y) {
        // The dragged corner follows the finger; the opposite corner (the anchor) stays put.
        float signX = x >= anchor[0] ? 1 : -1;
        float signY = y >= anchor[1] ? 1 : -1;
        float maxWidth = signX > 0 ? bitmap.getWidth() - anchor[0] : anchor[0];
        float maxHeight = signY > 0 ? bitmap.getHeight() - anchor[1] : anchor[1];
        float minSize = Math.min(toBitmap.mapRadius(minCropViewSize), Math.min(bitmap.getWidth(), bitmap.getHeight()));
        float width = Math.min(Math.max(Math.abs(x - anchor[0]), minSize), maxWidth);
        float height = Math.min(Math.max(Math.abs(y - anchor[1]), minSize), maxHeight);
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        float otherX = anchor[0] + signX * width;
        float otherY = anchor[1] + signY * height;
        crop.set(Math.min(anchor[0], otherX), Math.min(anchor[1], otherY),
                Math.max(anchor[0], otherX), Math.max(anchor[1], otherY));
    }
}

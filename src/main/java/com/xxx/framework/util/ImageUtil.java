/*
 * Every public method turns a bitmap into bytes through compress, which writes it into an
 * in-memory stream with the given format and quality. captureView supplies the bitmap from a view.
 * Full images go out as JPEG at quality 90, thumbnails are scaled and then written as JPEG at 85,
 * and web page thumbnails stay PNG.
 */
package com.xxx.framework.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps for sharing: a view drawn into a bitmap, and bitmaps as bytes for the share SDKs, whose
 * thumbnails must stay small.
 */
public final class ImageUtil {
    private static final int THUMB_SIZE = 150;

    public static Bitmap captureView(View view) {
        // Sized from the view's current width and height, so the view must already be laid out.
        // createBitmap throws for a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a view without a background of its own would show on transparent pixels, black in a JPEG
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static byte[] toImageData(Bitmap bitmap) {
        return compress(bitmap, Bitmap.CompressFormat.JPEG, 90);
    }

    /**
     * Scales the image to at most THUMB_SIZE pixels on its longer side.
     */
    public static byte[] toImageThumbData(Bitmap bitmap) {
        // A 600 by 400 image gets scale 0.25 and becomes 150 by 100. Smaller images are scaled up,
        // since the scale then exceeds 1.
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max keeps each side at least one pixel for very thin images.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        return compress(thumb, Bitmap.CompressFormat.JPEG, 85);
    }

    /**
     * The web page thumbnail is a small icon already; it keeps its size and transparency.
     */
    public static byte[] toWebpageThumbData(Bitmap bitmap) {
        // PNG is lossless, so the quality argument has no effect here.
        return compress(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}

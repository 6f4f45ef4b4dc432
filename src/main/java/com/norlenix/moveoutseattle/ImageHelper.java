package com.norlenix.moveoutseattle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the avatar and attachment previews.
 */
public class ImageHelper
{
    /**
     * Fits the bitmap within maxPx on its longer side, keeping the aspect ratio. A bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap scale(Bitmap bitmap, int maxPx)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxPx && height <= maxPx) return bitmap;
        float ratio = Math.min((float) maxPx / width, (float) maxPx / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }

    /**
     * The round avatar: the centred square of the bitmap, cut to a circle.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap)
    {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        return clip(bitmap, new Rect(left, top, left + size, top + size), size / 2f);
    }

    /**
     * The attachment preview: the whole bitmap with rounded corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap)
    {
        int radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8;
        return clip(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius);
    }

    private static Bitmap clip(Bitmap bitmap, Rect source, float radius)
    {
        Bitmap output = Bitmap.createBitmap(source.width(), source.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF target = new RectF(0, 0, source.width(), source.height());
        canvas.drawRoundRect(target, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, source, target, paint);
        return output;
    }
}

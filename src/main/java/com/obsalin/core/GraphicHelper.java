/*
 * Static bitmap helpers used by the other classes: Base64 encoding of a bitmap or file, width-only
 * downscaling, thumbnails saved in AppConfig.cachepath, saving by file extension, and turning a
 * Drawable into a Bitmap.
 */
package com.obsalin.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GraphicHelper {

    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoded as JPEG at quality 100, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String toBase64(String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The file's bytes are encoded as they are, not re-encoded.
        InputStream in = new FileInputStream(path);
        FileHelper.copyStream(in, out);
        in.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    //按宽度等比缩放，不放大
    public static Bitmap Scale(Bitmap bitmap, int width) {
        if (width <= 0 || bitmap.getWidth() <= width) return bitmap;
        // Integer arithmetic keeps the aspect ratio, with at least one row. Example: 1000×600
        // scaled to width 400 gives 600 × 400 / 1000 = 240.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap Scale(String path, int width) {
        return Scale(BitmapFactory.decodeFile(path), width);
    }

    public static Bitmap Thumbnail(String path, int width) {
        return Scale(path, width);
    }

    //缩略图保存到缓存目录，返回其路径
    public static String Thumbnail(String path, String name, int width) {
        // A thumbnail with the same name overwrites the earlier one.
        String thumbpath = AppConfig.cachepath + name;
        save(Thumbnail(path, width), thumbpath);
        return thumbpath;
    }

    public static void save(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A ".png" path in any case is saved as PNG; every other path becomes JPEG.
            bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables with no intrinsic size report -1, so a 1×1 bitmap is drawn instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}

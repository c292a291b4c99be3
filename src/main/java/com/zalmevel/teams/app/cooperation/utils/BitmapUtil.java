/*
 * Reads the rotation recorded in a photo's EXIF data and decodes the photo upright, both from a
 * file path.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 相机照片的方向处理
 */
public class BitmapUtil {

    /**
     * 照片 EXIF 中记录的旋转角度 (0, 90, 180, 270); 读不到时为 0
     */
    public static int getBitmapDegree(String path) {
        try {
            // Throws IOException on an unreadable file, which becomes 0 below.
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flip and transpose orientations also land here as 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 读入图片并按角度转正; 读不出图片或转正时内存不足为 null
     */
    public static Bitmap rotateBitmapByDegree(String path, int degree) {
        // Decodes at full size with no sampling.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = null;
        try {
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // The source is recycled both when a rotated copy was made and when OutOfMemoryError left
        // rotated null, and the latter returns null. The identity check avoids recycling a bitmap
        // that is itself being returned.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}

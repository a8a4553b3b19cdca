/*
 * Static helpers that read a photo's EXIF rotation and rotate a bitmap by it, so pictures taken
 * sideways are shown upright.
 */
package com.ly.scan.virtuoso.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Turning photos upright by their EXIF orientation.
 */
public class UploadingImageUtils {

    /**
     * The EXIF rotation of the image in degrees (0, 90, 180 or 270); 0 when it cannot be read.
     */
    public static int readPictureDegree(String path) {
        if (path == null) return 0;
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Passing true filters the rotated pixels. At 90 or 270 degrees width and height swap, so
        // 400×300 becomes 300×400. With 0 degrees createBitmap may return the source object
        // itself.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

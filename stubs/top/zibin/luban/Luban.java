// Stand-in for Luban (top.zibin.luban, Curzibn's image compressor): with(context).load(..).ignoreBy(kb)
// .setCompressListener(..).launch(). Also setQuality(..), which Luban lacks: the watermark screen asks
// for 100. Written from the builder's public shape; the compression is BitmapFactory + ExifInterface.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Luban {
    /** One worker: files are compressed one after another, so only one large bitmap is in memory. */
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "luban");
        t.setDaemon(true);
        return t;
    });
    private static final String CACHE_DIR = "luban_disk_cache";

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<File> sources = new ArrayList<>();
        private int ignoreByKb = 100;
        private int quality = 60;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Adds an image to compress; a null path ends in onError. */
        public Builder load(String path) {
            sources.add(path == null ? null : new File(path));
            return this;
        }

        public Builder load(File file) {
            sources.add(file);
            return this;
        }

        /** Files of at most this many KB are handed back as they are (default 100). */
        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        /** JPEG quality 0-100 of the output (default 60). Not part of Luban 1.x. */
        public Builder setQuality(int quality) {
            this.quality = Math.max(0, Math.min(100, quality));
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Compresses every loaded file on a worker thread. For each one the listener gets onStart,
         * then onSuccess or onError, all on the main thread.
         */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener l = listener;
            for (final File source : new ArrayList<>(sources)) {
                WORKER.execute(() -> {
                    if (l != null) main.post(l::onStart);
                    try {
                        final File result = compress(source);
                        if (l != null) main.post(() -> l.onSuccess(result));
                    } catch (final Throwable e) {
                        if (l != null) main.post(() -> l.onError(e));
                    }
                });
            }
        }

        private File compress(File source) throws IOException {
            if (source == null || !source.isFile() || !source.canRead()) {
                throw new FileNotFoundException("cannot read image " + source);
            }
            if (source.length() <= ignoreByKb * 1024L) return source;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(source, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + source);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            Bitmap bitmap = decode(source, options);
            if (bitmap == null) throw new IOException("cannot decode " + source);
            // Any readable file with an EXIF orientation is turned upright here, whereas Luban
            // reads the orientation only from JPEG input.
            bitmap = rotate(bitmap, rotationOf(source));

            File dir = new File(context.getCacheDir(), CACHE_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File target = new File(dir, System.currentTimeMillis() + "" + new Random().nextInt(1000) + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    throw new IOException("cannot write " + target);
                }
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }

    /**
     * Luban's rule of thumb: photos of ordinary proportions come down to a long side of about
     * 1280-2500 px, long strips to a short side of at most about 1280 px.
     */
    static int sampleSize(int width, int height) {
        // Luban's engine first rounds odd sides up to even before it takes the ratio; here the raw
        // sides are used, so an image lying exactly on a proportion threshold can fall into the
        // other branch.
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        double ratio = (double) shortSide / longSide;
        if (ratio > 0.5625) {            // squarer than 16:9
            if (longSide < 1664) return 1;
            if (longSide < 4990) return 2;
            if (longSide < 10240) return 4;
            return Math.max(1, longSide / 1280);
        }
        if (ratio > 0.5) return Math.max(1, longSide / 1280);
        return Math.max(1, (int) Math.ceil(shortSide / 1280.0));
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The EXIF orientation as degrees; 0 when the file has none or cannot be read. */
    private static int rotationOf(File file) {
        try {
            return new ExifInterface(file.getPath()).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }
}

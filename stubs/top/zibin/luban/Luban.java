/*
 * Stand-in for the Luban image compression library (not served by Maven Central), written for
 * this project. Luban.with(context).load(path).ignoreBy(kb).setTargetDir(dir)
 * .setCompressListener(listener).launch(): a source no larger than ignoreBy KB is handed back as
 * is; otherwise it is decoded (sub-sampled so the longer side is at most 1280 px) and written as
 * a new JPEG (quality 60) into the target directory (default: the context's cache dir). The work
 * runs on a background thread; the listener is called on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The builder's settings are copied when launch is called, so later setter calls do not affect a
 * job that is already running. onStart fires on the main thread: directly if launch is called from
 * there, otherwise through a post. compress then runs on its own worker thread. Exactly one of
 * onError or onSuccess is posted back to the main thread afterwards. Without a listener, the
 * result file is still written, but nothing reports it.
 */
public final class Luban {

    /** Longest side of the compressed image, in pixels. */
    static final int MAX_SIDE = 1280;
    /** JPEG quality of the compressed image. */
    static final int QUALITY = 60;
    /** Default ignoreBy threshold in KB. */
    static final int DEFAULT_IGNORE_KB = 100;

    private static final AtomicLong COUNTER = new AtomicLong();

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String path;
        private int ignoreByKb = DEFAULT_IGNORE_KB;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /** Path of the image to compress. */
        public Builder load(String path) {
            this.path = path;
            return this;
        }

        /** Sources of at most this many KB are not compressed. */
        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        /** Directory for the compressed file; created if missing. */
        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Starts the compression in the background. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener l = listener;
            final String source = path;
            final int ignoreKb = ignoreByKb;
            final File dir = targetDir != null ? new File(targetDir)
                    : (context != null ? context.getCacheDir() : null);

            if (l != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    l.onStart();
                } else {
                    main.post(l::onStart);
                }
            }

            Thread worker = new Thread(() -> {
                File result = null;
                Throwable error = null;
                try {
                    result = compress(source, ignoreKb, dir);
                } catch (Throwable t) {
                    error = t;
                }
                if (l == null) {
                    return;
                }
                final File done = result;
                final Throwable failed = error;
                main.post(() -> {
                    if (failed != null) {
                        l.onError(failed);
                    } else {
                        l.onSuccess(done);
                    }
                });
            }, "luban-compress");
            worker.start();
        }
    }

    static File compress(String sourcePath, int ignoreKb, File targetDir) throws IOException {
        if (sourcePath == null || sourcePath.isEmpty()) {
            throw new FileNotFoundException("no image path given");
        }
        File source = new File(sourcePath);
        if (!source.isFile()) {
            throw new FileNotFoundException("image not found: " + sourcePath);
        }
        if (source.length() <= (long) ignoreKb * 1024L) {
            return source;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a decodable image: " + sourcePath);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The pixels are encoded in their stored orientation, with no EXIF-based rotation, whereas
        // the Luban library reads a JPEG source's orientation tag and rotates the image to match.
        Bitmap decoded = BitmapFactory.decodeFile(sourcePath, opts);
        if (decoded == null) {
            throw new IOException("could not decode image: " + sourcePath);
        }

        Bitmap out = decoded;
        int longer = Math.max(decoded.getWidth(), decoded.getHeight());
        if (longer > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longer;
            out = Bitmap.createScaledBitmap(decoded,
                    Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        }
        if (out.hasAlpha()) {
            // JPEG has no alpha: flatten onto white so transparent areas don't turn black.
            Bitmap flat = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(flat);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(out, 0, 0, null);
            if (out != decoded) {
                out.recycle();
            }
            out = flat;
        }

        if (targetDir == null) {
            throw new IOException("no target directory");
        }
        if (!targetDir.isDirectory() && !targetDir.mkdirs() && !targetDir.isDirectory()) {
            throw new IOException("could not create directory " + targetDir);
        }
        File target;
        do {
            target = new File(targetDir, "luban_" + System.currentTimeMillis() + "_"
                    + COUNTER.incrementAndGet() + ".jpg");
        } while (target.exists());

        try (OutputStream os = new FileOutputStream(target)) {
            if (!out.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                throw new IOException("JPEG encoding failed");
            }
        } catch (IOException e) {
            target.delete();
            throw e;
        } finally {
            if (out != decoded) {
                out.recycle();
            }
            decoded.recycle();
        }
        return target;
    }
}

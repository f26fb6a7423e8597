/*
 * Stand-in for the Mimetro native face engine's JNI bridge (a native library not served by Maven
 * Central), written for this project in plain Java. It finds at most one "face": the region that
 * differs from the background colour (the mean colour of the image border). detect() returns its
 * bounding box {left, top, right, bottom} (right/bottom exclusive) when that region covers at
 * least 2% of the image, else no box (an empty array; null only when it can't read the input).
 * getLandmarks() then returns 212 (x, y) points placed on that
 * box followed by 7 scores in 0..1 (431 floats). Detection uses per-channel absolute differences
 * summed over the colour channels, so it does not depend on RGBA vs BGRA channel order; the alpha
 * byte is skipped.
 */
package com.mimetro.jni;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.List;

public final class FaceSchedule {

    /** Number of landmark points per face. */
    public static final int LANDMARK_COUNT = 212;
    /** Number of score values following the points of a face. */
    public static final int EXTRA_COUNT = 7;
    /** A pixel belongs to the face when its colour channels differ from the background by more. */
    static final int DIFF_THRESHOLD = 60;
    /** Minimum share of the image the marked pixels must cover. */
    static final float MIN_COVERAGE = 0.02f;

    private static final List<String> funcs = new ArrayList<>();
    private static boolean initialized;
    private static int inputWidth;
    private static int inputHeight;

    /** Last detected face box, or null. */
    private static float[] lastBox;
    /** Scores computed with the last box. */
    private static float[] lastScores;

    private FaceSchedule() {
    }

    /** Registers a function ("Detect", "Landmark", ...) to load at init. */
    public static synchronized void setFunc(String func) {
        if (func != null) {
            funcs.add(func);
        }
    }

    public static synchronized void init(AssetManager assetManager, int previewWidth, int previewHeight,
                                         int inputWidth, int inputHeight, String imageFormat,
                                         String handleMode, String packageName, String deviceId) {
        if (inputWidth <= 0 || inputHeight <= 0) {
            throw new IllegalArgumentException("input size must be positive: "
                    + inputWidth + "x" + inputHeight);
        }
        FaceSchedule.inputWidth = inputWidth;
        FaceSchedule.inputHeight = inputHeight;
        lastBox = null;
        lastScores = null;
        initialized = true;
    }

    /**
     * Detects at most one face in an inputWidth x inputHeight buffer of 4 bytes a pixel (RGBA,
     * the format the app configures; BGRA reads the same).
     * Returns {left, top, right, bottom}, an empty array when there is no face, or null when the
     * engine can't read the input.
     */
    public static synchronized float[] detect(byte[] data) {
        lastBox = null;
        lastScores = null;
        if (!initialized || data == null || !hasFunc("Detect")) {
            return null;
        }
        final int w = inputWidth;
        final int h = inputHeight;
        final int bpp = 4; // RGBA, in any byte order: the 3 colour bytes come first, alpha last
        final int channels = 3;
        if ((long) data.length < (long) w * h * bpp) {
            return null;
        }

        // Background: mean colour of the border pixels.
        long[] sum = new long[channels];
        long count = 0;
        for (int x = 0; x < w; x++) {
            count += addPixel(data, (long) x * bpp, channels, sum);
            if (h > 1) {
                count += addPixel(data, ((long) (h - 1) * w + x) * bpp, channels, sum);
            }
        }
        for (int y = 1; y < h - 1; y++) {
            count += addPixel(data, ((long) y * w) * bpp, channels, sum);
            if (w > 1) {
                count += addPixel(data, ((long) y * w + w - 1) * bpp, channels, sum);
            }
        }
        int[] bg = new int[channels];
        for (int c = 0; c < channels; c++) {
            bg[c] = (int) Math.round(sum[c] / (double) count);
        }

        int minX = w, minY = h, maxX = -1, maxY = -1;
        long marked = 0;
        long leftHalf = 0, topHalf = 0;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int off = (row + x) * bpp;
                int diff = 0;
                for (int c = 0; c < channels; c++) {
                    diff += Math.abs((data[off + c] & 0xff) - bg[c]);
                }
                if (diff > DIFF_THRESHOLD) {
                    marked++;
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                    if (x * 2 < w) leftHalf++;
                    if (y * 2 < h) topHalf++;
                }
            }
        }
        if (marked == 0 || marked < MIN_COVERAGE * w * h) {
            return new float[0];
        }
        float[] box = {minX, minY, maxX + 1, maxY + 1};
        float boxArea = (float) (maxX + 1 - minX) * (maxY + 1 - minY);
        float fill = Math.min(1f, marked / boxArea);
        float lr = leftHalf / (float) marked;      // share of the region left of the middle
        float ud = topHalf / (float) marked;       // share of the region above the middle
        float symmetry = Math.max(0f, 1f - Math.abs(lr - 0.5f) * 2f);
        float vertical = Math.max(0f, 1f - Math.abs(ud - 0.5f) * 2f);
        lastScores = new float[]{lr, ud, symmetry, ud, 1f - ud, vertical, fill};
        lastBox = box;
        return box.clone();
    }

    private static int addPixel(byte[] data, long offset, int channels, long[] sum) {
        int off = (int) offset;
        for (int c = 0; c < channels; c++) {
            sum[c] += data[off + c] & 0xff;
        }
        return 1;
    }

    /**
     * Landmarks of the last detected face: 212 (x, y) pairs followed by 7 scores; an empty array
     * when there is no face.
     */
    public static synchronized float[] getLandmarks() {
        if (!initialized || lastBox == null || !hasFunc("Landmark")) {
            return new float[0];
        }
        final float left = lastBox[0];
        final float top = lastBox[1];
        final float w = lastBox[2] - lastBox[0];
        final float h = lastBox[3] - lastBox[1];
        float[] out = new float[LANDMARK_COUNT * 2 + EXTRA_COUNT];
        boolean[] placed = new boolean[LANDMARK_COUNT];

        // Cheek contours: 40..50 on the left side, 57..67 mirrored on the right.
        for (int i = 0; i <= 10; i++) {
            float y = top + h * (0.35f + 0.55f * i / 10f);
            set(out, placed, 40 + i, left + 0.15f * w, y);
            set(out, placed, 57 + i, left + 0.85f * w, y);
        }
        // Eye corners.
        float eyeY = top + 0.4f * h;
        set(out, placed, 105, left + 0.25f * w, eyeY);
        set(out, placed, 113, left + 0.42f * w, eyeY);
        set(out, placed, 121, left + 0.58f * w, eyeY);
        set(out, placed, 129, left + 0.75f * w, eyeY);
        // Face centre.
        final float cx = left + w / 2f;
        final float cy = top + h / 2f;
        set(out, placed, 179, cx, cy);

        // Everything else: evenly around the ellipse inside the box.
        int rest = 0;
        for (boolean p : placed) {
            if (!p) rest++;
        }
        int k = 0;
        for (int i = 0; i < LANDMARK_COUNT; i++) {
            if (placed[i]) {
                continue;
            }
            double angle = 2 * Math.PI * k / rest;
            set(out, placed, i, cx + (float) (0.45 * w * Math.cos(angle)),
                    cy + (float) (0.45 * h * Math.sin(angle)));
            k++;
        }
        System.arraycopy(lastScores, 0, out, LANDMARK_COUNT * 2, EXTRA_COUNT);
        return out;
    }

    private static void set(float[] out, boolean[] placed, int index, float x, float y) {
        out[index * 2] = x;
        out[index * 2 + 1] = y;
        placed[index] = true;
    }

    /** With no function registered every function is on; otherwise only the registered ones. */
    private static boolean hasFunc(String name) {
        return funcs.isEmpty() || funcs.contains(name);
    }

    /** Frees the engine so init can run again. */
    public static synchronized void release() {
        initialized = false;
        funcs.clear();
        lastBox = null;
        lastScores = null;
        inputWidth = inputHeight = 0;
    }
}

/*
 * Tests for the static FaceEngine and for the PsActivity detect button built on it. The engine is
 * global: `init` applies a config, and each `detect` returns a result whose landmarks stay
 * readable only until the next detect or a release. Releasing after every test resets that state
 * between tests. Helpers build synthetic photos with or without a face and feed them to the engine
 * as raw RGBA pixels.
 */
package com.hl.faceart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.hl.faceart.activity.PsActivity;
import com.mimetro.AndroidConfig;
import com.mimetro.FaceEngine;
import com.mimetro.result.FaceLandmarks;
import com.mimetro.result.FaceRect;
import com.mimetro.result.Point2F;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceEngineTest {

    @After
    public void releaseEngine() {
        FaceEngine.release();
    }

    private static File photo(int width, int height, boolean face) throws Exception {
        // Size and face flag go into the name, for example "200x240true.jpg", so variants never
        // overwrite each other.
        File file = new File(TestSupport.app().getCacheDir(), width + "x" + height + face + ".jpg");
        return TestSupport.writePhoto(file, width, height, face);
    }

    private static byte[] pixels(boolean face) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(photo(200, 240, face).getPath());
        // With the default four-byte pixel config, a 200×240 bitmap gives 192000 bytes, copied in
        // the bitmap's own channel order.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private static AndroidConfig config(int width, int height) {
        // Preview and input size both take the given dimensions. They must match the pixel buffer,
        // because a mismatched config finds no face.
        return AndroidConfig.create().setNormalMode().addDefaultFuncs()
                .setImageFormat(AndroidConfig.ImageFormat.RGBA)
                .setPreviewSize(width, height).setInputSize(width, height);
    }

    private static void assertFails(String message, FaceEngine.DetectResult result) {
        // Reading landmarks from a result that is no longer usable throws, and the message names
        // the cause.
        assertEquals(message, assertThrows(RuntimeException.class, result::getFaceLandmarks).getMessage());
    }

    private static Bitmap shown(PsActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_result)).getDrawable()).getBitmap();
    }

    /**
     * Counts pixels with red below 100 in the 40×40 square centred on the point, at most 1600. The
     * square must lie inside the bitmap or getPixel throws.
     */
    private static int dark(Bitmap bitmap, int cx, int cy) {
        int count = 0;
        for (int y = cy - 20; y < cy + 20; y++) {
            for (int x = cx - 20; x < cx + 20; x++) {
                count += Color.red(bitmap.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void psDetectEnlargesBothEyesOnlyWhenFaceFound() throws Exception {
        // Each row holds width, height and whether the photo contains a face.
        for (int[] p : new int[][]{{260, 300, 1}, {160, 160, 0}, {200, 240, 1}}) {
            Intent intent = new Intent(TestSupport.app(), PsActivity.class)
                    .putExtra("pic_path", photo(p[0], p[1], p[2] == 1).getPath());
            PsActivity activity = TestSupport.start(PsActivity.class, intent);
            Bitmap before = shown(activity);
            activity.findViewById(R.id.btn_detect).performClick();
            Bitmap after = shown(activity);
            if (p[2] == 0) {
                // With no face, the screen keeps showing the very same bitmap object.
                assertSame(before, after);
                continue;
            }
            for (float eyeX : new float[]{0.42f, 0.58f}) {
                // Eyes are probed at 42% and 58% of the width, both at 42% of the height. For
                // 260×300 that gives (109, 126) and (150, 126). An enlarged eye must add more than
                // 20 dark pixels there.
                int x = (int) (p[0] * eyeX), y = (int) (p[1] * 0.42f);
                assertTrue(dark(after, x, y) > dark(before, x, y) + 20);
            }
        }
    }

    @Test
    public void landmarksOnlyFromLatestResultOfInitialisedEngine() throws Exception {
        byte[] face = pixels(true);
        assertFails("SDK not init", FaceEngine.detect(face));
        FaceEngine.init(TestSupport.app(), config(200, 240));
        FaceEngine.DetectResult first = FaceEngine.detect(face);
        FaceEngine.DetectResult second = FaceEngine.detect(face);
        // A second detect invalidates the first result, even though both came from the same
        // pixels.
        assertFails("Current obj is invaild", first);
        assertEquals(1, second.getFaceCount());
        FaceRect box = second.getFaces().get(0);
        List<FaceLandmarks> landmarks = second.getFaceLandmarks();
        assertEquals(1, landmarks.size());
        List<Point2F> points = landmarks.get(0).points;
        assertEquals(212, points.size());
        // Point 179 must lie within one pixel of the face box centre.
        assertEquals((box.left + box.right) / 2f, points.get(179).x, 1f);
        assertEquals((box.top + box.bottom) / 2f, points.get(179).y, 1f);
        assertTrue(points.get(105).x < points.get(113).x && points.get(121).x < points.get(129).x);

        FaceEngine.DetectResult none = FaceEngine.detect(pixels(false));
        assertEquals(0, none.getFaceCount());
        // With no face the count is zero and landmarks are null rather than an error.
        assertNull(none.getFaceLandmarks());
        assertFails("Current obj is invaild", second);
        FaceEngine.release();
        // After release even the latest result reports that the engine is not initialised.
        assertFails("SDK not init", none);
    }

    @Test
    public void newConfigTakesEffectOnlyAfterRelease() throws Exception {
        byte[] face = pixels(true);
        // A zero-size config is rejected at init.
        assertThrows(IllegalArgumentException.class, () -> FaceEngine.init(TestSupport.app(), config(0, 0)));
        FaceEngine.init(TestSupport.app(), config(400, 480));
        // The config is twice the buffer size, so no face is found.
        assertEquals(0, FaceEngine.detect(face).getFaceCount());
        FaceEngine.init(TestSupport.app(), config(200, 240));
        // A second init without a release leaves the old config active.
        assertEquals(0, FaceEngine.detect(face).getFaceCount());
        FaceEngine.release();
        FaceEngine.init(TestSupport.app(), config(200, 240));
        assertEquals(1, FaceEngine.detect(face).getFaceCount());
    }
}

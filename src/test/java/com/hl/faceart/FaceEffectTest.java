/*
 * Robolectric tests that run the face-effect flow end to end. Home tabs open a camera screen for
 * each effect, and an album pick opens the confirm screen. Confirm opens processing, which uploads
 * the photo to a MockWebServer and then opens either the result screen or the pay screen. The
 * result screen saves, shares and offers another effect. `serve` installs a dispatcher that waits
 * on the shared `release` latch before answering, and `tearDown` frees that latch, stops the
 * server and clears the server-address property. Screens are started through TestSupport, and each
 * hand-off is read back as the next started Intent.
 */
package com.hl.faceart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hl.faceart.activity.ChangeCameraActivity;
import com.hl.faceart.activity.ConfirmPicActivity;
import com.hl.faceart.activity.HomeActivity;
import com.hl.faceart.activity.ImageFinishActivity;
import com.hl.faceart.activity.ImageProcessActivity;
import com.hl.faceart.activity.OldPictureActivity;
import com.hl.faceart.activity.PayActivity;
import com.hl.faceart.bean.UIInfoBean.DataBean.PaymentBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FaceEffectTest {

    /**
     * Body answered for the UI-info request. Only the third payment entry carries every field, so
     * one check can show that all four fields survive the trip into PayActivity's parcelable
     * extras.
     */
    private static final String PAYMENT = """
            {"errno":0,"errmsg":"","data":{"payment":[{"productId":"p1"},{"productId":"p2"},
            {"productId":"p3","productName":"年卡","price":"49.9","label":"c"}]}}""";

    private MockWebServer server;
    /**
     * A count of zero makes the dispatcher's await return at once. A test that needs to hold the
     * server's answers swaps in a latch of one and counts it down when ready.
     */
    private CountDownLatch release = new CountDownLatch(0);

    @After
    public void tearDown() throws IOException {
        // Frees any dispatcher thread still blocked on the latch before the server is stopped, so
        // it does not sit out its 15-second timeout.
        release.countDown();
        if (server != null) {
            TestSupport.stopServer(server);
        }
        // One test points the app at loopback port 1 through this property. Clearing it keeps
        // later tests on the mock server.
        System.clearProperty("faceart.server");
    }

    @Test
    public void cameraScreenPerTypeAndAlbumPickOpensConfirm() throws Exception {
        TestSupport.grantPermissions();
        HomeActivity home = TestSupport.start(HomeActivity.class, new Intent());
        ViewPager tabs = home.findViewById(R.id.home_pager);
        // Each row holds a home tab index, the button to press, the expected camera title and a
        // visibility mask. The mask covers the foreground image, guide, bottom bar, confirm and
        // album views in that order. For example, "01010" means only the guide and the confirm
        // view are visible.
        Object[][] cases = {{0, R.id.old_button, "变老相机", "10101"}, {0, R.id.hair_button, "变换发型", "10101"},
                {1, R.id.meiyan_button, "美颜相机", "01010"}, {0, R.id.young_button, "变小相机", "10101"}};
        ChangeCameraActivity camera = null;
        for (Object[] c : cases) {
            tabs.setCurrentItem((Integer) c[0]);
            // Runs the queued main-looper work so the page switch has settled before the button on
            // that page is clicked.
            idle(0);
            home.findViewById((Integer) c[1]).performClick();
            // The variable outlives the loop, so the album checks below use the last row's screen,
            // which is why "young" is expected as the process type.
            camera = TestSupport.start(ChangeCameraActivity.class, TestSupport.nextStarted());
            assertEquals(c[2], text(camera, R.id.tv_base_title));
            StringBuilder shown = new StringBuilder();
            for (int id : new int[]{R.id.iv_camera_forgroud, R.id.iv_camera_guide, R.id.ll_camera_bottom,
                    R.id.tv_confirm_camera, R.id.tv_sel_album}) {
                shown.append(camera.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            assertEquals(c[3], shown.toString());
        }
        // No camera exists under Robolectric, so binding logs a failure under the tag "TAG". After
        // that the viewfinder must have no preview child.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(l -> l.msg.equals("Use case binding failed")));
        assertEquals(0, ((ViewGroup) camera.findViewById(R.id.viewFinder)).getChildCount());

        // With read permission denied, the album entry must start nothing.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        camera.findViewById(R.id.tv_sel_album).performClick();
        assertNull(TestSupport.nextStarted());
        TestSupport.grantPermissions();
        // Once permission is granted, a picked photo reaches the confirm screen under its own
        // path, with no copy made.
        assertOpens(ConfirmPicActivity.class, pickInAlbum(camera, R.id.tv_sel_album, photo()),
                "pic_path", photo().getAbsolutePath(), "process_type", "young");
    }

    @Test
    public void repairCompressesBigPhotosAndKeepsSmallOnes() throws Exception {
        // Random noise compresses poorly, so this photo is large enough to take the compression
        // branch; the small one is not.
        File big = noisyPhoto(new File(pictures(), "big.jpg"));
        File small = TestSupport.writePhoto(new File(pictures(), "small.jpg"), 200, 200, false);
        OldPictureActivity repair = TestSupport.start(OldPictureActivity.class, new Intent());
        // Waits for the screen's image to load before picking.
        TestSupport.waitFor(() -> ((ImageView) repair.findViewById(R.id.img_ying)).getDrawable() != null);

        Intent confirm = pickInAlbum(repair, R.id.layout_pick, big);
        File compressed = new File(confirm.getStringExtra("pic_path"));
        assertOpens(ConfirmPicActivity.class, confirm, "process_type", "repair");
        // The compressed copy lands in the same Pictures folder and is smaller than the source. It
        // keeps the 400-pixel width, so only the encoding shrinks it, not the dimensions.
        assertEquals(pictures(), compressed.getParentFile());
        assertTrue(compressed.length() < big.length());
        assertEquals(400, BitmapFactory.decodeFile(compressed.getPath()).getWidth());

        // The small photo passes through under its original path.
        assertOpens(ConfirmPicActivity.class, pickInAlbum(repair, R.id.layout_pick, small),
                "pic_path", small.getAbsolutePath(), "process_type", "repair");
    }

    @Test
    public void confirmOpensProcessingWhichUploadsAndOpensResult() throws Exception {
        serve(okAnswer());
        Intent toConfirm = new Intent(TestSupport.app(), ConfirmPicActivity.class)
                .putExtra("pic_path", photo().getAbsolutePath()).putExtra("process_type", "old");
        // Cancel finishes the confirm screen without starting anything.
        ConfirmPicActivity cancelled = TestSupport.start(ConfirmPicActivity.class, toConfirm);
        cancelled.findViewById(R.id.cancel_view).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(TestSupport.nextStarted());

        ConfirmPicActivity confirm = TestSupport.start(ConfirmPicActivity.class, toConfirm);
        assertEquals("变老相机", text(confirm, R.id.tv_base_title));
        // 200 is the width of the shared test photo, so the preview shows it without scaling.
        assertEquals(200, shownBitmap(confirm, R.id.pic_view).getWidth());
        confirm.findViewById(R.id.confirm_view).performClick();
        assertTrue(confirm.isFinishing());
        Intent toProcess = TestSupport.nextStarted();
        assertOpens(ImageProcessActivity.class, toProcess, "pic_path", photo().getAbsolutePath(), "process_type", "old");

        ImageProcessActivity process = TestSupport.start(ImageProcessActivity.class, toProcess);
        assertEquals(200, shownBitmap(process, R.id.img_pic).getWidth());
        // The upload runs off the main thread, so the next screen only shows up after polling.
        Intent finish = awaitStarted();
        assertTrue(process.isFinishing());
        assertOpens(ImageFinishActivity.class, finish, "process_type", "old");
        // The mock answer is the photo itself in base64, so the result file must be byte-identical
        // to it.
        assertArrayEquals(Files.readAllBytes(photo().toPath()), Files.readAllBytes(new File(finish.getStringExtra("pic_path")).toPath()));
        // Process type "old" must be sent as the effect "to_old".
        assertUpload("to_old");
    }

    @Test
    public void refusedEffectFetchesPricesAndOpensPayPage() throws Exception {
        // A non-zero errno answer must lead to a price lookup and the pay screen instead of a
        // result.
        serve("{\"errno\":1,\"errmsg\":\"vip\"}");
        ImageProcessActivity process = process("young");
        Intent pay = awaitStarted();
        assertTrue(process.isFinishing());
        assertOpens(PayActivity.class, pay, "enter_type", "young");
        List<PaymentBean> prices = pay.getParcelableArrayListExtra("price_list");
        PaymentBean last = prices.get(2);
        // All five values are joined into one string so a single comparison reports every mismatch
        // at once.
        assertEquals("3 p3 年卡 49.9 c", prices.size() + " " + last.getProductId() + " " + last.getProductName() + " "
                + last.getPrice() + " " + last.getLabel());
        // Requests are taken in arrival order: the upload for "young", sent as "to_kid", comes
        // first, then the UI-info fetch.
        assertUpload("to_kid");
        assertRequest("GET /timecamera/getUIInfo");
    }

    @Test
    public void failedRequestShowsMessageAndStopsTheScanLoop() throws Exception {
        // A paused choreographer ties animation frames to the looper clock, so `advance` steps the
        // scan animation deterministically.
        ShadowChoreographer.setPaused(true);
        // Holds the server's answer so the scan loop keeps running while it is observed.
        release = new CountDownLatch(1);
        serve("not json");
        ImageProcessActivity process = process("repair");
        View line = process.findViewById(R.id.img_scan_line);
        advance(1500);
        float late = line.getTranslationY();
        advance(1000);
        // The line is higher at 2500 ms than at 1500 ms, which shows the scan reverses direction
        // rather than running once.
        assertTrue(line.getTranslationY() < late);
        // Lets the unparseable body through, which must end in the failure message.
        release.countDown();
        assertFailureShown(process);
        advance(5000);
        // After the failure the line stays at its width minus 40 dp. With a density of 1 and a
        // width of 300, that is 260 no matter how much longer the clock runs.
        assertEquals(line.getWidth() - 40 * process.getResources().getDisplayMetrics().density, line.getTranslationY(), 0f);
        // Process type "repair" is sent as the effect "old_picture".
        assertUpload("old_picture");

        // Nothing answers on this address, so a failed connection must show the same message as a
        // bad body. The toast is reset so the check reads the new one.
        System.setProperty("faceart.server", "http://127.0.0.1:1");
        ShadowToast.reset();
        assertFailureShown(process("repair"));
    }

    @Test
    public void resultSavesSharesAndOffersAnotherEffect() throws Exception {
        serve(okAnswer());
        process("old");
        ImageFinishActivity finish = TestSupport.start(ImageFinishActivity.class, awaitStarted());
        assertEquals(200, shownBitmap(finish, R.id.finish_image).getWidth());

        finish.findViewById(R.id.tv_finish_save).performClick();
        // Any file other than the shared source photo counts as the saved result.
        File[] saved = pictures().listFiles((dir, name) -> !name.equals("face.jpg"));
        assertEquals(1, saved.length);
        assertEquals(200, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saved[0]));
        // filterEquals compares action and data, so this matches only a media-scan broadcast for
        // exactly the saved file.
        assertTrue(shadowOf(TestSupport.app()).getBroadcastIntents().stream().anyMatch(scan::filterEquals));

        finish.findViewById(R.id.tv_finish_share).performClick();
        Intent chooser = TestSupport.nextStarted();
        // The chooser wraps the send Intent, whose stream must be a content URI from the app's
        // file provider.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, chooser.getAction() + " " + send.getAction());
        assertEquals("content://com.sample.camerafilter.fileProvider", uri.getScheme() + "://" + uri.getAuthority());
        // Reading through the content resolver must return the same bytes as the result file named
        // in the screen's extras.
        try (InputStream in = finish.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(finish.getIntent().getStringExtra("pic_path")).toPath()),
                    in.readAllBytes());
        }

        Dialog dialog = openProcessDialog(finish);
        assertEquals("回到小时候", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The left button only closes the dialog: nothing starts and the result screen stays open.
        dialog.findViewById(R.id.btn_left).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertNull(TestSupport.nextStarted());
        assertFalse(finish.isFinishing());
        // The right button opens the camera for the "child" effect and finishes the result screen.
        openProcessDialog(finish).findViewById(R.id.btn_right).performClick();
        assertOpens(ChangeCameraActivity.class, TestSupport.nextStarted(), "process_type", "child");
        assertTrue(finish.isFinishing());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due.
        // Zero runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void advance(int millis) {
        // Steps in 50 ms slices so frames and delayed posts run between steps. For example, 1500
        // gives 30 steps, and 1510 would round up to 31.
        for (int i = 0; i < millis; i += 50) {
            idle(50);
        }
    }

    private static void assertOpens(Class<?> screen, Intent intent, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Extras come as name/value pairs, and the name doubles as the failure message. An odd
        // count runs past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    private static File pictures() {
        return new File(Environment.getExternalStorageDirectory(), "Pictures");
    }

    private static File photo() throws IOException {
        File photo = new File(pictures(), "face.jpg");
        // Created once at 200×200 with a face and then reused, so uploads, answers and byte
        // comparisons all see the same file.
        return photo.exists() ? photo : TestSupport.writePhoto(photo, 200, 200, true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap shownBitmap(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private void assertUpload(String effect) throws Exception {
        // ISO-8859-1 maps each byte to one char, which lets the raw JPEG bytes be searched for as
        // a substring of the multipart body.
        String body = assertRequest("POST /timecamera/face/v2/processImage").getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"file\"; filename=\"img.jpg\""));
        assertTrue(body.contains(new String(Files.readAllBytes(photo().toPath()), StandardCharsets.ISO_8859_1)));
        // The effect must appear as its own part whose Content-Length header matches the value.
        // For "to_old" that header reads 6.
        assertTrue(body.contains("name=\"effect\"\r\nContent-Length: " + effect.length() + "\r\n\r\n" + effect + "\r\n"));
    }

    private RecordedRequest assertRequest(String methodAndPath) throws InterruptedException {
        // Blocks until the next request, in the order the server received them, so callers must
        // check requests in the order the app sends them.
        RecordedRequest request = server.takeRequest();
        assertEquals(methodAndPath, request.getMethod() + " " + request.getPath());
        // Every request must carry each of these headers; only presence is checked, not the
        // values.
        for (String name : "authorization appinfo deviceinfo deviceid source-type encrypt-type time_stamp".split(" ")) {
            assertNotNull(name, request.getHeader(name));
        }
        return request;
    }

    private static void assertFailureShown(ImageProcessActivity process) {
        TestSupport.waitFor(() -> "数据请求失败".equals(text(process, R.id.text_process_result)));
        assertEquals("数据请求失败", ShadowToast.getTextOfLatestToast());
        // After a failure the processing screen stays open rather than moving on.
        assertFalse(process.isFinishing());
    }

    private static Dialog openProcessDialog(ImageFinishActivity finish) {
        finish.findViewById(R.id.tv_finish_again).performClick();
        idle(0);
        // Idling first lets the dialog finish showing before it is read back as the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        // The one-element array carries the Intent out of the lambda; polling stops at the first
        // started screen.
        TestSupport.waitFor(() -> (next[0] = TestSupport.nextStarted()) != null);
        return next[0];
    }

    private static ImageProcessActivity process(String type) throws IOException {
        return TestSupport.start(ImageProcessActivity.class, new Intent(TestSupport.app(), ImageProcessActivity.class)
                .putExtra("pic_path", photo().getAbsolutePath()).putExtra("process_type", type));
    }

    private void serve(String processAnswer) throws IOException {
        server = TestSupport.startServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Runs on the server's thread and waits up to 15 seconds for the latch. Both
                // requests are held, not only the upload.
                release.await(15, TimeUnit.SECONDS);
                // Only the UI-info path gets the payment body; every other path, including the
                // upload, gets the test's answer.
                boolean info = request.getPath().equals("/timecamera/getUIInfo");
                return new MockResponse().setBody(info ? PAYMENT : processAnswer);
            }
        });
    }

    private static String okAnswer() throws IOException {
        // NO_WRAP keeps line breaks out of the base64, so it can sit inside a JSON string.
        String image = Base64.encodeToString(Files.readAllBytes(photo().toPath()), Base64.NO_WRAP);
        return "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"image\":\"" + image + "\"}}";
    }

    private static File noisyPhoto(File file) throws IOException {
        // The fixed seed gives the same noise on every run. OR-ing in the alpha byte makes every
        // pixel opaque.
        int[] pixels = new Random(7).ints(400 * 400).map(c -> c | 0xFF000000).toArray();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
        file.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Guards the premise that this file is big enough to trigger compression.
        assertTrue(file.length() > 100 * 1024);
        return file;
    }

    private static Intent pickInAlbum(Activity caller, int entry, File photo) {
        // The pick result can start the next screen asynchronously, so it is polled for.
        TestSupport.pickInAlbum(caller, entry, photo);
        return awaitStarted();
    }
}

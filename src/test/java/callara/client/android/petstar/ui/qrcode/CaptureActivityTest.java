/*
 * Drives the QR card and its scanner against a stub server. The test signs up, opens the card from
 * the profile, and checks the name, the uid and the code image. It then opens the scanner three
 * times and feeds it camera preview frames built from a generated code. A normal user's share URL
 * leads to UserSpaceActivity, the added system user's leads to SpecialSpaceActivity, and plain
 * text leads to ResultActivity carrying it. The scanner's private camera and busy flag are reached
 * by reflection, so the test depends on those field names.
 */
package callara.client.android.petstar.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.ProfileFlow;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.qrcode.utils.QrcodeUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.UserEndpoints;

/**
 * My QR card from my profile, and its scanner: the camera frames are decoded; another user's card opens his
 * space, a system account's card its own space, and other text is shown as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class CaptureActivityTest {

    /**
     * Registers a back-facing camera at index 0 before each test, for the scanner to open.
     */
    @Before
    public void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Holds the code before the scanner's camera until the scanner has read it: preview frames (NV21, their luminance
     * first) as the camera sends them, each one once the scanner is through with the last. The code (square) turns a
     * quarter in each, as in a hand: the reader misses some codes, a percent or two of them, held one way only.
     */
    private static void show(final CaptureActivity capture, String text) throws Exception {
        Bitmap bitmap = QrcodeUtils.createQrcode(text);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // An NV21 frame holds w*h luminance bytes followed by w*h/2 chroma bytes; a 100x100 code
        // gives 15000 bytes. The chroma part is left at zero.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each pixel's red channel is written as its luminance.
                frame[y * w + x] = (byte) Color.red(bitmap.getPixel(x, y));
            }
        }
        Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        assertNotNull("no camera open", camera);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the bitmap, so the scanner reads the frame with the same width
        // and height it was built with.
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        final Field busy = CaptureActivity.class.getDeclaredField("mBusy");
        busy.setAccessible(true);
        // At most four quarter turns are tried, and the loop stops as soon as the scanner
        // finishes, which happens once a decode has opened another screen.
        for (int turn = 0; turn < 4 && !capture.isFinishing(); turn++) {
            shadowOf(camera).invokePreviewCallback(frame);
            AppFlow.await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // The next frame is only sent once this one is handled: either the scanner is
                    // finishing or its busy flag has dropped.
                    return capture.isFinishing() || !busy.getBoolean(capture);
                }
            });
            byte[] turned = new byte[frame.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixel (x, y) moves to row x, column w-1-y, a clockwise quarter turn; with w
                    // 3, pixel (0, 0) lands at index 2. Using w as the stride on both sides needs
                    // a square code.
                    turned[x * w + w - 1 - y] = frame[y * w + x];
                }
            }
            frame = turned;
        }
    }

    private static CaptureActivity scanner(QRcodeActivity card) throws Exception {
        // The pause keeps this tap further from the previous one than the app's tap spacing.
        Thread.sleep(700);
        card.findViewById(R.id.scan_icon).performClick();
        return AppFlow.next(CaptureActivity.class);
    }

    @Test
    public void myCardAndScanningOthers() throws Exception {
        StubServer.start();
        // Adds the system user whose id is scanned in the second case below.
        UserEndpoints.get().addSysUser(10002, "Pet Star News", null, "Editor", "News of pets every day");
        MainActivity main = AppFlow.signUp("Ann");
        Account me = AccountManager.getInstance().getLoginAccount();
        Account bob = ProfileFlow.otherUser(me, "Bob");

        AccountInfoActivity profile = ProfileFlow.openProfile(main);
        profile.findViewById(R.id.qrcode_layout).performClick();
        final QRcodeActivity card = AppFlow.next(QRcodeActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) card.findViewById(R.id.qrcode)).getDrawable() != null;
            }
        });
        assertEquals("Ann", ((TextView) card.findViewById(R.id.nickname)).getText().toString());
        assertEquals(String.valueOf(me.getUid()), ((TextView) card.findViewById(R.id.uid)).getText().toString());
        AppFlow.seeLaidOut(card, R.id.qrcode, R.id.scan_icon, R.id.scan_text);

        // Bob's card opens his space
        CaptureActivity capture = scanner(card);
        // The URL carries Bob's uid and code, as his own card would.
        show(capture, WebUrlConfig.getShareQrcodeUrl(bob.getUid(), bob.getCode(), 1));
        final UserSpaceActivity bobSpace = AppFlow.next(UserSpaceActivity.class);
        // The scanner finishes itself once the decoded text has opened the next screen.
        assertTrue(capture.isFinishing());
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ProfileFlow.texts(bobSpace.getWindow().getDecorView()).contains("Bob");
            }
        });

        // a system account's card opens its own space
        capture = scanner(card);
        show(capture, WebUrlConfig.getShareQrcodeUrl(10002, "", 1));
        final SpecialSpaceActivity special = AppFlow.next(SpecialSpaceActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Pet Star News".equals(((TextView) special.findViewById(R.id.name)).getText().toString());
            }
        });
        assertEquals("News of pets every day", ((TextView) special.findViewById(R.id.content)).getText().toString());

        // any other text is shown as it is
        capture = scanner(card);
        show(capture, "hello pets");
        ResultActivity result = AppFlow.next(ResultActivity.class);
        assertEquals("hello pets", result.getIntent().getStringExtra("result"));
    }
}

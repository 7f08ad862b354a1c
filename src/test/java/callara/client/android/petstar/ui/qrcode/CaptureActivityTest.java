package callara.client.android.petstar.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.qrcode.utils.QrcodeUtils;

/** Scanning: a user card made by QRcodeActivity opens that user's space; other text is shown as it is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class CaptureActivityTest {

    @Test
    public void scannedUserCardOpensTheUserAndOtherTextIsShown() throws Exception {
        String card = WebUrlConfig.getShareQrcodeUrl(424242L, "abc", 1);
        Bitmap bitmap = QrcodeUtils.createQrcode(card);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) (Color.red(bitmap.getPixel(x, y)));
            }
        }
        assertEquals(card, CaptureActivity.decode(frame, w, h));

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.onDecoded(card);
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(UserSpaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(capture.isFinishing());

        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.onDecoded("hello pets");
        next = shadowOf(capture).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hello pets", next.getStringExtra("result"));
    }
}

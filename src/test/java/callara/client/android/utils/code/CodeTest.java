/*
 * Robolectric tests for the code package: MD5 of text as 32 lowercase hex characters, the NO_WRAP
 * mode of Base64 checked against the platform's android.util.Base64 decoder (which Robolectric
 * supplies), and hex conversion of a byte frame both ways.
 */
package callara.client.android.utils.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web view's sign: MD5 over a NO_WRAP Base64 text; the bowl's frames: hex both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodeTest {

    @Test
    public void md5DigestsUtf8Text() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
        // Non-ASCII text still gives 32 hex characters, two per byte of the 16-byte digest.
        assertEquals(32, MD5.md5("宠物").length());
    }

    @Test
    public void base64NoWrapHasNoLineBreak() {
        byte[] data = new byte[100];
        // 2 is the value of android.util.Base64.NO_WRAP. 100 bytes give 136 characters, past the
        // 76-character line at which the default mode breaks.
        String text = Base64.encodeToString(data, 2);
        assertEquals(-1, text.indexOf('\n'));
        assertArrayEquals(data, android.util.Base64.decode(text, 0));
    }

    @Test
    public void hexRoundTrip() {
        byte[] frame = {(byte) 0xBA, 0x5B, 0x10, 0x00, (byte) 0xFF};
        assertEquals("ba5b1000ff", HexString.bufferToHex(frame));
        // Upper-case input must decode to the same bytes that the lower-case output came from.
        assertArrayEquals(frame, HexString.hexToBuffer("BA5B1000FF"));
    }
}

/*
 * Plain JUnit tests, run without Robolectric, that pin down by fixed example values the sign-up
 * input checks of ValidationUtils, the bit and int-to-bytes helpers of BitUtils and Helper,
 * Helper's percentage rounding and TimeUtils' horoscope numbering. Each method stands alone and no
 * state is shared between them.
 */
package callara.client.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import callara.client.android.utils.java.BitUtils;

import org.junit.Test;

/** Rules the sign-up screens, the HTTP framing, the vote cards and the profile rest on. */
public class RulesTest {

    @Test
    public void signUpInputRules() {
        assertTrue(ValidationUtils.isChinaMobileNumberValidation("13812345678"));
        // This number differs from the accepted one only in its second digit. The next line keeps
        // the prefix but has 10 digits.
        assertFalse(ValidationUtils.isChinaMobileNumberValidation("12812345678"));
        assertFalse(ValidationUtils.isChinaMobileNumberValidation("1381234567"));
        assertTrue(ValidationUtils.isPassword("abc123"));
        // abc12 has 5 characters and abcdefghij1234567 has 17, on either side of the accepted
        // 6-character abc123.
        assertFalse(ValidationUtils.isPassword("abc12"));
        assertFalse(ValidationUtils.isPassword("abcdefghij1234567"));
        // A four-digit code must pass both the digit check and a length check with equal bounds 4
        // and 4. The leading zero survives because the code is a string.
        assertTrue(ValidationUtils.isNumber("0427") && ValidationUtils.length("0427", 4, 4));
        assertFalse(ValidationUtils.isNumber("04a7"));
        // Whitespace alone counts as empty. isEmptyContent also treats a newline and the
        // ideographic space U+3000 as blank.
        assertTrue(ValidationUtils.isEmpty("  "));
        assertTrue(ValidationUtils.isEmptyContent(" \n\u3000"));
    }

    @Test
    public void protoFrameHeaderAndLength() {
        byte head = 0;
        // Setting bits 7 and 6 gives 0x80 + 0x40 = 0xC0. As a signed byte that is -64, hence the
        // cast in the expected value.
        head = BitUtils.setBitValue(head, 7, (byte) 1);
        head = BitUtils.setBitValue(head, 6, (byte) 1);
        assertEquals((byte) 0xC0, head);
        assertTrue(BitUtils.checkBitValue(head, 6));
        // Clearing bit 6 of 0xC0 leaves 0x80. The byte is passed by value, so head itself stays
        // 0xC0.
        assertFalse(BitUtils.checkBitValue(BitUtils.setBitValue(head, 6, (byte) 0), 6));
        // 258 = 1 * 256 + 2, so the four big-endian bytes are 0, 0, 1, 2.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, Helper.int2Bytes(258));
        // 70000 is 0x011170, which needs three bytes, so the round trip is checked beyond 16 bits.
        assertEquals(70000, Helper.bytes2Int(Helper.int2Bytes(70000)));
    }

    @Test
    public void votePercentagesAddUpTo100() {
        // Three equal shares of 33.33 each would round to 33, or 99 in all. The test requires the
        // three results to total 100.
        int[] ratio = Helper.getRatioArray(new double[]{100 / 3d, 100 / 3d, 100 / 3d});
        assertEquals(100, ratio[0] + ratio[1] + ratio[2]);
        // Whole-number inputs come back unchanged.
        assertArrayEquals(new int[]{75, 25}, Helper.getRatioArray(new double[]{75, 25}));
    }

    @Test
    public void horoscopeBoundaries() {
        // 21 March gives 1 and 20 March gives 12, so the numbering starts on 21 March. 19 and 20
        // January mark the step from 10 to 11, and 31 December falls in 10, which checks the year
        // wrap.
        assertEquals(1, TimeUtils.getHoroscope(3, 21));
        assertEquals(12, TimeUtils.getHoroscope(3, 20));
        assertEquals(10, TimeUtils.getHoroscope(1, 19));
        assertEquals(11, TimeUtils.getHoroscope(1, 20));
        assertEquals(10, TimeUtils.getHoroscope(12, 31));
    }
}

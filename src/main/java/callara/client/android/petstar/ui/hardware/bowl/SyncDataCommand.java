/*
 * Builds and parses fixed-length hex command strings for a bowl's data-sync protocol. Each
 * outgoing command is, in order: head, a length field, a serial number, version, main message, sub
 * message, sixteen hex characters of data and a CRC byte, 32 hex characters in all. The getters
 * read the same positions back out of a 32-character string. parserResult reassembles incoming
 * frames that arrive in several chunks, keeping the partial frame in instance fields between
 * calls. The serial counter is static, so every instance advances the same sequence.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.util.Log;

import callara.client.android.utils.code.HexString;
import callara.client.android.utils.java.IntegerUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import static callara.client.android.utils.code.HexString.bufferToHex;
import static callara.client.android.utils.code.HexString.hexToBuffer;
import static callara.client.android.utils.java.ShortUtils.shortToBytes;

/**
 * 数据同步命令
 */
public class SyncDataCommand {

    private static final String version = "01";
    private static final String head = "AB5A";
    private static final String mainMsg = "02";

    /**
     * Sixteen zero hex characters fill the data field of commands that carry no payload.
     */
    private static final String emptyData = "0000000000000000";

    /**
     * Shared across all instances and incremented before use, so the first command built carries
     * 2.
     */
    private static byte seriaNum = 1;

    /**
     * Holds the incoming frame being assembled; null means no frame is in progress, and chunks
     * arriving then are dropped.
     */
    private StringBuilder stringBuilder;
    /**
     * Hex characters still expected for the current frame, capped at 24.
     */
    private int leftCount = 0;


    public String getSetTimeCommand() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(head);
        stringBuilder.append("10");
        stringBuilder.append(bufferToHex(new byte[]{getNewSeriaNum()}));
        stringBuilder.append(version);
        stringBuilder.append(mainMsg);
        stringBuilder.append("01");


        // Formats in the device's default time zone; the six two-digit pairs are year, month, day,
        // hour, minute and second.
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyMMddHHmmss");
        String time = simpleFormatter.format(new Date());
        for (int i = 0; i < 6; i++) {
            // Each pair is parsed as a decimal number, and one byte of its shortToBytes form is
            // appended as two hex characters. The six pairs fill twelve of the sixteen data
            // characters, and "0000" pads the rest.
            short t = Short.valueOf(time.substring(i * 2, i * 2 + 2));
            stringBuilder.append(bufferToHex(new byte[]{shortToBytes(t)[1]}));
        }

        stringBuilder.append("0000");
        // The CRC is taken over the ASCII bytes of head, length and the data field that is sent.
        stringBuilder.append(bufferToHex(new byte[]{CRC8((head + "10" + stringBuilder.substring(14)).getBytes())}));

        return stringBuilder.toString();
    }

    public String getGetRecordCountCommand() {
        // Same layout with sub message "03" and an all-zero data field; the CRC covers head,
        // length and data only.
        return head + "10" + bufferToHex(new byte[]{getNewSeriaNum()}) + version + mainMsg + "03" + emptyData + bufferToHex(new byte[]{CRC8((head + "10" + emptyData).getBytes())});
    }

    public String getGetRecordCommand(byte index) {
        String serial = bufferToHex(new byte[]{getNewSeriaNum()});
        // The record index byte takes the first two data characters, and fourteen zeros fill the
        // rest of the data field.
        String data = bufferToHex(new byte[]{index}) + emptyData.substring(0, 14);
        return head + "10" + serial + version + mainMsg + "02" + data + bufferToHex(new byte[]{CRC8((head + "10" + data).getBytes())});
    }

    public String getDeleteRecordCommand() {
        return head + "10" + bufferToHex(new byte[]{getNewSeriaNum()}) + version + mainMsg + "04" + emptyData + bufferToHex(new byte[]{CRC8((head + "10" + emptyData).getBytes())});
    }

    public String getHead(String command) {
        return command.substring(0, 4);
    }

    /**
     * Places the single byte of the length field in the last slot of a four-byte buffer before
     * IntegerUtils.bytesToInt2 converts it. getSerialNum, getMainMsg and getSubMsg read their
     * fields the same way.
     */
    public int getLength(String command) {
        String hex = command.substring(4, 6);
        byte[] bytes = hexToBuffer(hex);
        byte[] tmp = new byte[4];
        System.arraycopy(bytes, 0, tmp, 4 - bytes.length, bytes.length);
        return IntegerUtils.bytesToInt2(tmp, 0);
    }

    public String getLengthStr(String command) {
        return command.substring(4, 6);
    }

    public int getSerialNum(String command) {
        String hex = command.substring(6, 8);
        byte[] bytes = hexToBuffer(hex);
        byte[] tmp = new byte[4];
        System.arraycopy(bytes, 0, tmp, 4 - bytes.length, bytes.length);
        return IntegerUtils.bytesToInt2(tmp, 0);
    }

    public String getVersion(String command) {
        return command.substring(8, 10);
    }

    public int getMainMsg(String command) {
        String hex = command.substring(10, 12);
        byte[] bytes = hexToBuffer(hex);
        byte[] tmp = new byte[4];
        System.arraycopy(bytes, 0, tmp, 4 - bytes.length, bytes.length);
        return IntegerUtils.bytesToInt2(tmp, 0);
    }

    public int getSubMsg(String command) {
        String hex = command.substring(12, 14);
        byte[] bytes = hexToBuffer(hex);
        byte[] tmp = new byte[4];
        System.arraycopy(bytes, 0, tmp, 4 - bytes.length, bytes.length);
        return IntegerUtils.bytesToInt2(tmp, 0);
    }

    /**
     * Data spans characters 14 to 29, and the CRC byte sits in the final two characters.
     */
    public String getData(String command) {
        return command.substring(14, 30);
    }

    public byte getCRC(String command) {
        return hexToBuffer(command.substring(30, 32))[0];
    }

    /**
     * A chunk starting with "BA5B" begins a new frame and discards any unfinished one. Its length
     * field is doubled into hex characters, and the characters already received are subtracted to
     * give leftCount, clamped between 0 and 24. Example: if the length reads as 16 and the first
     * chunk has 20 characters, leftCount is 12. A following 12-character chunk brings it to 0, and
     * the first 32 characters are returned. Until then the method returns null.
     */
    public String parserResult(byte[] result) {
        // Upper-casing lets the "BA5B" check match whatever case bufferToHex produces.
        String msg = bufferToHex(result).toUpperCase();
        Log.d("demo", "收到数据--->" + msg);
        String command = null;
        if (msg.startsWith("BA5B") && msg.length() >= 6) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(msg);

            String lengthStr = msg.substring(4, 6);
            byte[] lengthBytes = HexString.hexToBuffer(lengthStr);
            byte[] tmp = new byte[4];
            System.arraycopy(lengthBytes, 0, tmp, 4 - lengthBytes.length, lengthBytes.length);
            leftCount = Math.min(24, Math.max(0, IntegerUtils.bytesToInt2(tmp, 0) * 2 - msg.length()));
        } else if (stringBuilder == null) {
            return null;
        } else {
            stringBuilder.append(msg);
            leftCount = leftCount - msg.length();
        }


        if (leftCount <= 0 && stringBuilder != null) {
            // Only the first 32 characters are kept, so extra trailing characters in the last
            // chunk are dropped. Clearing stringBuilder makes later chunks wait for a new "BA5B"
            // start.
            command = stringBuilder.toString().substring(0, 32);
            stringBuilder = null;
            Log.d("demo", "收到命令--->" + command);
        }
        return command;
    }

    private byte getNewSeriaNum() {
        // seriaNum is a signed byte read as 0..255, so after 255 the number starts again at 1.
        int newNum = (seriaNum & 0xFF) + 1;
        if (newNum > 255) {
            seriaNum = 1;
        } else if (newNum < 1) {
            seriaNum = -1;
        } else {
            seriaNum = (byte) newNum;
        }

        return seriaNum;
    }

    public int getCurrentSeriaNum() {
        return seriaNum & 0xFF;
    }

    public String getCurrentVersion() {
        return version;
    }

    /**
     * Bitwise CRC-8 starting from 0. Each byte is XORed in, then eight times the value is shifted
     * right and XORed with 0x8C whenever the bit shifted out was 1. Callers pass the bytes of hex
     * text, so every input byte is non-negative.
     */
    private static byte CRC8(byte[] buffer) {
        int crci = 0;
        for (int j = 0; j < buffer.length; j++) {
            crci = crci ^ buffer[j];
            for (int i = 0; i < 8; i++) {
                if ((crci & 1) != 0) {
                    crci = (crci >> 1) ^ 0x8C;
                } else {
                    crci = (crci >> 1);
                }
            }
        }
        return (byte) crci;
    }
}

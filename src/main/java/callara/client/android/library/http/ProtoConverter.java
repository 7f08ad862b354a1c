/*
 * Converts between protobuf messages and a framed byte body: a 2-byte header, a 4-byte payload
 * length, then the payload. toBody serialises an AbstractMessageLite, passes the bytes through
 * NativeLibUtil.sign1 with arguments 1, 1, and frames them. fromBody checks the header and reads
 * the length-bounded payload. Depending on header flags it then un-gzips the payload and passes it
 * through sign1 with 1, 2, and finally parses FYPB.FY_CLIENT whatever type was requested.
 */
package callara.client.android.library.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.protobuf.AbstractMessageLite;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.converter.ConversionException;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.BitUtils;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;

import org.apache.commons.io.IOUtils;

import yourpet.client.android.corelibrary.ZipUtils;
import yourpet.client.android.sign.NativeLibUtil;

public class ProtoConverter implements Converter {

    private static final String MIME_TYPE = "application/x-protobuf";

    private PackageInfo mPackageInfo;

    public ProtoConverter() {
        try {
            mPackageInfo = BaseApplication.app.getPackageManager().getPackageInfo("yourpet.client.android", PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
        }
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            byte[] head = new byte[2];
            body.in().read(head);
            //Flag
            if (BitUtils.checkBitValue(head[0], 7)
                    && BitUtils.checkBitValue(head[0], 6)
                    && !BitUtils.checkBitValue(head[0], 5)
                    && !BitUtils.checkBitValue(head[0], 4)
                    && !BitUtils.checkBitValue(head[0], 3)
                    && !BitUtils.checkBitValue(head[0], 2)
                    && !BitUtils.checkBitValue(head[0], 1)
                    && !BitUtils.checkBitValue(head[0], 0)) { //Flag OK!
            } else {
                // Header byte 0 must be exactly 0xC0 (bits 7 and 6 set, bits 0 to 5 clear), and
                // any other value rejects the body.
                throw new Exception();
            }


            byte[] length_buffer = new byte[4];
            body.in().read(length_buffer);
            int outlen = Helper.bytes2Int(length_buffer);
            long bodyLength = body.length();
            // Negative lengths are rejected. When the body length is known, the payload must fit
            // after the 6 framing bytes; for example, a 100-byte body allows outlen up to 94. A
            // negative body.length() skips only the upper check.
            if (outlen < 0 || (bodyLength >= 0 && outlen > bodyLength - head.length - length_buffer.length)) {
                throw new Exception();
            }
            byte[] out = new byte[outlen];
            IOUtils.read(body.in(), out);
            // Header byte 1 carries the flags: bit 7 selects the sign1 pass and bit 6 selects
            // gzip.
            boolean isEncrypted = BitUtils.checkBitValue(head[1], 7);
            boolean isCompressed = BitUtils.checkBitValue(head[1], 6);

            // Gzip is undone before the sign1 pass, so a body with both bits set must be gzip
            // wrapped around sign1 output.
            if (isCompressed) {
                out = ZipUtils.unGZip(out);
            }

            if (isEncrypted) {
                byte[] decryptedData = NativeLibUtil.getInstance().sign1(BaseApplication.app.getApplicationContext(), false, (out), 1, 2);
                out = decryptedData;
            }

            FYPB.FY_CLIENT result = FYPB.FY_CLIENT.parseFrom(out);
            LogUtils.d("ProtoBuff", result.toString());
            return result;
        } catch (Throwable e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            LogUtils.d("ProtoBuff", object.toString());
            byte[] head = new byte[2];
            head[0] = BitUtils.setBitValue(head[0], 7, (byte)1);
            head[0] = BitUtils.setBitValue(head[0], 6, (byte)1);
            head[0] = BitUtils.setBitValue(head[0], 5, (byte)0);
            head[0] = BitUtils.setBitValue(head[0], 4, (byte)0);
            head[0] = BitUtils.setBitValue(head[0], 3, (byte)0);
            head[0] = BitUtils.setBitValue(head[0], 2, (byte)0);
            head[0] = BitUtils.setBitValue(head[0], 1, (byte)0);
            head[0] = BitUtils.setBitValue(head[0], 0, (byte)0);
            head[1] = BitUtils.setBitValue(head[1], 7, (byte)1);
            head[1] = BitUtils.setBitValue(head[1], 6, (byte)0);
            byte[] content = ((AbstractMessageLite) object).toByteArray();
            ByteBuffer output;
            if(content != null){
               byte[] encryptedData = NativeLibUtil.getInstance().sign1(BaseApplication.app.getApplicationContext(), false, content, 1, 1);
               content = encryptedData;
                // The 6 extra bytes are the 2 header bytes plus the 4 length bytes. The length
                // written is that of the sign1 output, not the raw message, so a 50-byte sign1
                // result gives a 56-byte body.
                output = ByteBuffer.allocate(6 + content.length);
            }
            else{
                output = ByteBuffer.allocate(6);
            }

            output.put(head);
            if(content != null){
                output.put(Helper.int2Bytes(content.length));
                output.put(content);
            }
            else{
                // Writes a zero length so the frame is still a complete 6-byte header.
                output.put(Helper.int2Bytes(0));
            }
            return new TypedByteArray(MIME_TYPE, output.array());
        } catch (Throwable e) {
            throw new ClientException(e);
        }
    }
}

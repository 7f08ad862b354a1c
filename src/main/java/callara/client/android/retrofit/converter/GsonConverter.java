/*
 * Converter backed by a caller-supplied Gson: response streams are decoded as UTF-8 JSON into the
 * requested type, and objects are serialized into an in-memory JSON body.
 */
package callara.client.android.retrofit.converter;

import com.google.gson.Gson;

import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Reads and writes bodies as UTF-8 JSON with the given Gson.
 */
public class GsonConverter implements Converter {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson mGson;

    public GsonConverter(Gson gson) {
        mGson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            InputStreamReader reader = new InputStreamReader(body.in(), UTF8);
            try {
                // The finally closes the reader, and with it the body's stream, whether or not
                // parsing succeeded.
                return mGson.fromJson(reader, type);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // The length counts UTF-8 bytes, so a JSON string holding one é counts that character as
        // 2.
        return new TypedByteArray("application/json; charset=UTF-8", mGson.toJson(object).getBytes(UTF8));
    }
}

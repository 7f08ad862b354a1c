/*
 * Checked error from Converter.fromBody; GsonConverter wraps every failure, whether parsing or
 * I/O, as its cause.
 */
package callara.client.android.retrofit.converter;

/**
 * A body could not be turned into an object, or an object into a body.
 */
public class ConversionException extends Exception {
    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(Throwable throwable) {
        super(throwable);
    }
}

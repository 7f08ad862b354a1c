/*
 * Pluggable body format: fromBody reads a TypedInput into an object of the given reflective type
 * or fails with ConversionException, while toBody declares no failure.
 */
package callara.client.android.retrofit.converter;

import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.lang.reflect.Type;

/**
 * Turns response bodies into objects and objects into request bodies.
 */
public interface Converter {
    Object fromBody(TypedInput body, Type type) throws ConversionException;

    TypedOutput toBody(Object object);
}

/*
 * Runtime-retained method annotation, so it can be read by reflection; value is the protocol
 * interface class itself and has no default.
 */
package callara.client.android.library.store.remote.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The protocol interface (under library.http.protocol) whose method sends the request.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolClazz {
    Class<?> value();
}

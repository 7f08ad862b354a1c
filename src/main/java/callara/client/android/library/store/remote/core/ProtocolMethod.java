/*
 * Runtime-retained method annotation read by reflection; value is the protocol method's name as a
 * plain String and must be given.
 */
package callara.client.android.library.store.remote.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The protocol method's name when it differs from the store method's.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolMethod {
    String value();
}

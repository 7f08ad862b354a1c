/*
 * Runtime-retained method annotation read by reflection; the required value names an
 * HttpProtocolFactory.Host constant and has no default of its own.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.library.http.HttpProtocolFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The host a store method's request goes to (Biz when absent).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolHost {
    HttpProtocolFactory.Host value();
}

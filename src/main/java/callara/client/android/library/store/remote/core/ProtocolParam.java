/*
 * Runtime-retained parameter annotation; name is the key the argument's value is stored under and
 * has no default.
 */
package callara.client.android.library.store.remote.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One named value of the JSON param; with autoFilter, numbers that are not positive are left out.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolParam {
    String name();

    /**
     * Off by default, so zero and negative numbers are still sent unless a parameter turns this
     * on.
     */
    boolean autoFilter() default false;
}

/*
 * Parameter annotation for one form field: value() is the field name, and the annotated argument
 * supplies the field's value in the request body.
 */
package callara.client.android.retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The parameter is one form field of the request body ("name=value", URL-encoded); a method
 * with fields and no @Body posts them as application/x-www-form-urlencoded.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
    String value();
}

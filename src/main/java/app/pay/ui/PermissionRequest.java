/*
 * Marks a method with an int, kept at runtime so reflection can read it from the method.
 */
package app.pay.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PermissionRequest {

	int value();
}

/* Stand-in for the Google API client's @Key: marks a field that is a JSON key or a request parameter
 * (the value names the key; by default the field's name). */
package com.google.api.client.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
    String value() default "";
}

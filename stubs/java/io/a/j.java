// Stands in for the response cache library's lifetime annotation (io.a.j), which no registry here serves.
package io.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * How long a provider method's stored result is served from disk: a amount of unit b.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface j {

    long a();

    TimeUnit b();
}

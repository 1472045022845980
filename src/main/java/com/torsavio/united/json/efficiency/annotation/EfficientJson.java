/*
 * Runtime-visible class annotation that opts a type into the factory's reflective adapter.
 */
package com.torsavio.united.json.efficiency.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Json高性能解析
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EfficientJson {
    /**
     * When true, the factory looks up a public no-arg constructor and passes it to the adapter
     * along with this flag.
     */
    boolean useDefaultConstructor() default false;
}

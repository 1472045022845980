// Stand-in for the Rubik router runtime's annotations (renamed com.lanbevo here), which no
// registry serves: marks classes that the router's code generator wrote.
package com.lanbevo.annotations.source;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface RGenerated {
}

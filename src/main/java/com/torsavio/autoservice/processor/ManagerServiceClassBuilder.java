/*
 * Holds a shared date-time formatter and a JavaPoet class name for the Priority annotation,
 * alongside an empty nested callback interface.
 */
package com.torsavio.autoservice.processor;

import com.torsavio.autoservice.Priority;
import com.squareup.javapoet.ClassName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class ManagerServiceClassBuilder {
    private static final DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
    private final static ClassName priorityClassName = ClassName.get(Priority.class);

    public interface OnBuildMethod {
    }
}

package com.squareup.javapoet;

/**
 * Stand-in: the short name under which the minified service-manager builder
 * (com.torsavio.autoservice.processor.ManagerServiceClassBuilder) refers to JavaPoet's class names.
 * It hands on to the served com.squareup.javapoet.ClassName.
 */
public final class d {
    private final ClassName className;

    private d(ClassName className) {
        this.className = className;
    }

    /** The class name of the given class, as ClassName.get gives it. */
    public static d ____(Class<?> clazz) {
        return new d(ClassName.get(clazz));
    }

    @Override
    public String toString() {
        return className.toString();
    }
}

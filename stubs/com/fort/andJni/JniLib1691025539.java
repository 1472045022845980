// Plain stand-in for the JNI dispatch class of a code-protection packer. The packer moved whole
// method bodies of the aft/ and app/ files into native code that is not part of this project, so
// those bodies are gone; nothing here reconstructs or decodes them. Each dispatch method only
// returns the default value of its return type (void, null, false, 0).
package com.fort.andJni;

public final class JniLib1691025539 {
    private JniLib1691025539() {
    }

    /** Dispatch of a void method body: does nothing. */
    public static void cV(Object... args) {
    }

    /** Dispatch of a method body that returns an object: returns null. */
    public static Object cL(Object... args) {
        return null;
    }

    /** Dispatch of a method body that returns a boolean: returns false. */
    public static boolean cZ(Object... args) {
        return false;
    }

    /** Dispatch of a method body that returns an int: returns 0. */
    public static int cI(Object... args) {
        return 0;
    }
}

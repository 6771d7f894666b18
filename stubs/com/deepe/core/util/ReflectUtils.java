/*
 * Stand-in for the web-app engine's reflection helper.
 */
package com.deepe.core.util;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** The class of that name, or null when there is none. */
    public static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}

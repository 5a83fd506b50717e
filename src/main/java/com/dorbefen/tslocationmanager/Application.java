package com.dorbefen.tslocationmanager;

/**
 * Stands for the library's hidden texts: each call gets a text that the source hides, and the
 * texts it stands for are not part of this source. It decodes nothing: each text is returned as given.
 */
public class Application {
    /**
     * The argument is not checked: null comes back as null.
     */
    public static String decodeString(String text) {
        return text;
    }

    public static String pHoAlGjqF(String text) {
        return text;
    }
}

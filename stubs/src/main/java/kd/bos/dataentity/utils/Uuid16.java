/*
 * Stand-in for the host platform: a random 16-character id.
 */
package kd.bos.dataentity.utils;

import java.util.concurrent.ThreadLocalRandom;

public final class Uuid16 {
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private Uuid16() {
    }

    /**
     * Returns the id as a String here, whereas the platform's create() returns a Uuid16 object
     * that callers turn into text with toString().
     */
    public static String create() {
        StringBuilder id = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            id.append(CHARS.charAt(ThreadLocalRandom.current().nextInt(CHARS.length())));
        }
        return id.toString();
    }
}

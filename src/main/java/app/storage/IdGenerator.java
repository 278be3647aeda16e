/*
 * Hands out sequential ints from 0 using one static counter shared by all callers.
 */
package app.storage;

public class IdGenerator {
    private static int counter = 0;

    public static int nextId() {
        return counter++;
    }
}

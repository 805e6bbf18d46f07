/*
 * Stand-in for the host platform: a named lock, here within this process. While one holder has
 * a name, any other tryLock on it fails (whatever the thread) until the holder closes.
 */
package kd.bos.dlock;

import java.util.HashSet;
import java.util.Set;

public class DLock implements AutoCloseable {
    private static final Set<String> HELD = new HashSet<>();
    private final String name;
    private boolean held;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    /** Takes the lock when no holder has the name; it does not wait (every caller passes 0). */
    public boolean tryLock(long waitMillis) {
        synchronized (HELD) {
            if (!HELD.add(name)) {
                return false;
            }
            held = true;
            return true;
        }
    }

    @Override
    public void close() {
        synchronized (HELD) {
            if (held) {
                HELD.remove(name);
                held = false;
            }
        }
    }
}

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

    /** Takes the lock, waiting up to waitMillis for another holder to release it. */
    public boolean tryLock(long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        synchronized (HELD) {
            while (HELD.contains(name)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    HELD.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            HELD.add(name);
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
                HELD.notifyAll();
            }
        }
    }
}

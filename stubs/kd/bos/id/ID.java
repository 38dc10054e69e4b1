/*
 * Stand-in for the platform's id generator: unique longs within this process.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() << 10);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int index = 0; index < count; index++) {
            ids[index] = genLongId();
        }
        return ids;
    }
}

package com.zalmevel.teams.schedule.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Local ids for records not yet known to the server: the current time in milliseconds, raised by
 * one whenever two ids would be asked for within the same millisecond.
 */
public class LongIdGenerator implements IdGenerator<Long> {

    private static final AtomicLong sLast = new AtomicLong();

    @Override
    public Long generate() {
        while (true) {
            long last = sLast.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (sLast.compareAndSet(last, next)) {
                return next;
            }
        }
    }
}

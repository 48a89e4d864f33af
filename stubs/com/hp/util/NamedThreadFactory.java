// Stand-in for the controller platform's thread factory: threads named from a given text.
package com.hp.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    private NamedThreadFactory(String name) {
        this.name = name;
    }

    public static ThreadFactory namedThreads(String name) {
        return new NamedThreadFactory(name);
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, name + "-" + count.incrementAndGet());
    }
}

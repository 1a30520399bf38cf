package com.evlenor.tools.batch.core;

import java.util.Objects;

/**
 * Stand-in for the maker's batch-tools library, which no registry serves. It only marks a batch
 * context as open for the calling thread, so that the trans filters can run; it batches nothing.
 */
public class BatchContextUtil {

    private static final ThreadLocal<Boolean> OPEN = new ThreadLocal<>();

    /**
     * Opens a batch context for the calling thread.
     */
    public static void init() {
        OPEN.set(true);
    }

    /**
     * Closes the calling thread's batch context.
     *
     * @throws IllegalStateException when none is open
     */
    public static void execBatch() {
        if (!Objects.equals(OPEN.get(), true)) {
            throw new IllegalStateException("no batch context is open");
        }
        OPEN.remove();
    }
}

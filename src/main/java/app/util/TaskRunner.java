/*
 * One shared single-thread executor: submitted tasks run one at a time, in the order they were
 * submitted.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background executor (picture compression).
 */
public final class TaskRunner {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskRunner() {
    }
}

/*
 * Builds threads through the default factory from Executors, wrapping each task in a
 * PriorityRunnable and naming every thread with the one name given at construction.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate = Executors.defaultThreadFactory();
    public final String threadName;

    public NamedThreadFactory(String threadName) {
        Utils.checkNotNull1(threadName, "Name must not be null");
        this.threadName = threadName;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread newThread = this.delegate.newThread(new PriorityRunnable(runnable, 0));
        // Threads from one factory all share this name, with no counter suffix.
        newThread.setName(this.threadName);
        return newThread;
    }
}

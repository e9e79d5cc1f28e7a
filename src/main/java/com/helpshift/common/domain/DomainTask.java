package com.helpshift.common.domain;

import com.helpshift.common.exception.RootAPIException;
import com.helpshift.util.HSLogger;

/**
 * A unit of work posted to one of the DomainConfig queues. A RootAPIException that escapes
 * execute is logged, so it does not kill the queue's thread.
 */
public abstract class DomainTask implements Runnable {
    public abstract void execute();

    @Override
    public void run() {
        try {
            execute();
        } catch (RootAPIException e) {
            HSLogger.e("DomainTask", "Task failed", e);
        }
    }
}

package com.helpshift.common.domain;

/** A task that is registered before it runs, so a later caller can find it. */
public class PendingTask {
    public final DomainTask task;

    public PendingTask(DomainTask task) {
        this.task = task;
    }
}

package com.helpshift.common.domain;

import java.util.concurrent.Executor;

/** The three queues tasks run on: the UI thread, any background thread, and one ordered thread. */
public class DomainConfig {
    private final Executor ui;
    private final Executor async;
    private final Executor sequential;

    public DomainConfig(Executor ui, Executor async, Executor sequential) {
        this.ui = ui;
        this.async = async;
        this.sequential = sequential;
    }

    public void postUi(DomainTask task) {
        ui.execute(task);
    }

    public void postAsync(DomainTask task) {
        async.execute(task);
    }

    public void postSequential(DomainTask task) {
        sequential.execute(task);
    }
}

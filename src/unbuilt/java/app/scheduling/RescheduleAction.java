/*
 * Transactor callback that hands a job back to scheduler.d with the next attempt number and
 * returns null; e.g. attempt 0 becomes 1. DispatchRunnable queues it when no network is connected.
 */
package app.scheduling;

import W2.j;

import app.scheduling.l_2;

import e3.b_2;

public final class RescheduleAction implements b_2 {
    public final l_2 scheduler;
    public final j job;
    public final int attempt;

    public RescheduleAction(l_2 scheduler, j job, int attempt) {
        this.scheduler = scheduler;
        this.job = job;
        this.attempt = attempt;
    }

    @Override
    public final Object b() {
        this.scheduler.d.a(this.job, 1 + this.attempt, false);
        return null;
    }
}

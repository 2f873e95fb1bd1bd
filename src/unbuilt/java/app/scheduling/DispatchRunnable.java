/*
 * Runnable that attempts one dispatch of a job on a scheduler and always runs onDone afterward,
 * including on failure. It first runs a b_2 on the event store through the transactor, then checks
 * the active network. When connected it calls scheduler.a with the job and attempt; otherwise it
 * queues a RescheduleAction with the same attempt through the transactor.
 */
package app.scheduling;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import U2.b_2;

import W2.j;

import app.scheduling.l_2;

import d3.d_2;
import d3.h_2;

import e3.a_2;
import e3.c_2;

public final class DispatchRunnable implements Runnable {
    public final j job;
    public final Runnable onDone;
    public final l_2 scheduler;
    public final int attempt;

    public DispatchRunnable(l_2 scheduler, j job, int attempt, Runnable onDone) {
        this.scheduler = scheduler;
        this.job = job;
        this.attempt = attempt;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        j jobRequest = this.job;
        int attempt = this.attempt;
        Runnable runnable = this.onDone;
        l_2 scheduler = this.scheduler;
        c_2 transactor = scheduler.f;
        try {
            d_2 eventStore = scheduler.c;
            eventStore.getClass();
            ((h_2) transactor).q(new b_2(eventStore, 4));
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) scheduler.a_3.getSystemService("connectivity")).getActiveNetworkInfo();
            // A null network info counts as offline, the same as a network that is not connected.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                scheduler.a(jobRequest, attempt);
            } else {
                transactor = scheduler.f;
                ((h_2) transactor).q(new RescheduleAction(scheduler, jobRequest, attempt));
            }
        } catch (a_2 exception) {
            // An a_2 thrown by any step hands the job back to scheduler.d with attempt + 1, e.g.
            // attempt 2 becomes 3, without retrying here.
            scheduler.d.a(jobRequest, attempt + 1, false);
        } finally {
            runnable.run();
        }
    }
}

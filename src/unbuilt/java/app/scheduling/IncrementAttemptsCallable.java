/*
 * Bumps retry counts for a batch of events and sets the job's next request time. When events is
 * non-empty, one transaction increments num_attempts for those ids, reports per transport name how
 * many reached the limit, and deletes those events. In every case it then stores now plus delay as
 * the job's next request time and returns null.
 */
package app.scheduling;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import W2.j;

import Z2.c_2;

import app.scheduling.l_2;

import d3.e_2;
import d3.h_2;

import e3.b_2;

public final class IncrementAttemptsCallable implements b_2 {
    public final l_2 scheduler;
    public final Iterable events;
    public final j job;
    public final long delay;

    public IncrementAttemptsCallable(l_2 scheduler, Iterable events, j job, long delay) {
        this.scheduler = scheduler;
        this.events = events;
        this.job = job;
        this.delay = delay;
    }

    @Override
    public final Object b() {
        l_2 scheduler = this.scheduler;
        h_2 sqliteStore = (h_2) scheduler.c;
        sqliteStore.getClass();
        Iterable events = this.events;
        // An empty events skips the update transaction but still stores the next request time.
        if (events.iterator().hasNext()) {
            String str = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + h_2.u(events);
            SQLiteDatabase db = sqliteStore.b();
            db.beginTransaction();
            try {
                db.compileStatement(str).execute();
                // Events that reached 16 attempts are recorded as dropped and then deleted.
                Cursor rawQuery = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null);
                try {
                    while (rawQuery.moveToNext()) {
                        sqliteStore.j(rawQuery.getInt(0), c_2.MAX_RETRIES_REACHED, rawQuery.getString(1));
                    }
                } finally {
                    rawQuery.close();
                }
                // The delete uses the same >= 16 test as the count query inside the same
                // transaction, so the rows reported are the rows deleted.
                db.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // e.g. a clock reading of 1,000,000 ms with delay 30,000 gives 1,030,000.
        long nextRequestMillis = scheduler.g.d() + this.delay;
        sqliteStore.e(new e_2(nextRequestMillis, this.job));
        return null;
    }
}

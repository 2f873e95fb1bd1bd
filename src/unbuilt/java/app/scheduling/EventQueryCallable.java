/*
 * Database callbacks for a scheduler job, selected by kind. Kind 0 reports whether any stored
 * event belongs to the job's context, returning FALSE when the context lookup yields null. Any
 * other kind returns the Iterable produced by the store's e with a c3.j built from the job.
 */
package app.scheduling;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import W2.j;

import app.scheduling.l_2;

import d3.d_2;
import d3.h_2;

import e3.b_2;

public final class EventQueryCallable implements b_2 {
    public final int kind;
    public final l_2 scheduler;
    public final j job;

    public EventQueryCallable(l_2 scheduler, j job, int kind) {
        this.scheduler = scheduler;
        this.job = job;
        this.kind = kind;
    }

    @Override
    public final Object b() {
        switch (this.kind) {
            case 0:
                l_2 scheduler = this.scheduler;
                j jobRequest = this.job;
                d_2 eventStore = scheduler.c;
                h_2 sqliteStore = (h_2) eventStore;
                SQLiteDatabase db = sqliteStore.b();
                // The lookup and the existence query share one transaction that finally always
                // ends; it is marked successful only if neither step throws.
                db.beginTransaction();
                Boolean bool = Boolean.FALSE;
                try {
                    Long contextId = h_2.d(db, jobRequest);
                    if (contextId != null) {
                        Cursor rawQuery = sqliteStore.b().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                        try {
                            // moveToNext is true only if LIMIT 1 found a row, so the result is
                            // TRUE for one or more matching events.
                            bool = Boolean.valueOf(rawQuery.moveToNext());
                            rawQuery.close();
                        } catch (Throwable th) {
                            // The cursor is closed on the throwing path as well before the
                            // exception is rethrown.
                            rawQuery.close();
                            throw th;
                        }
                    }
                    db.setTransactionSuccessful();
                    return bool;
                } finally {
                    db.endTransaction();
                }
            default:
                h_2 sqliteStore2 = (h_2) this.scheduler.c;
                sqliteStore2.getClass();
                j jobRequest2 = this.job;
                return (Iterable) sqliteStore2.e(new c3.j(2, sqliteStore2, jobRequest2));
        }
    }
}

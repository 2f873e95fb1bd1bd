/*
 * Runs ConversationDao's deleteAdapter statement inside a Room transaction, with a boolean bound
 * as its parameter, and returns Unit.
 */
package data.conversations;

import kotlin.Unit;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class SetEnabledCallable implements Callable<Unit> {
  public final boolean enabled;

  public final ConversationDao dao;

  public SetEnabledCallable(final ConversationDao dao, final boolean enabled) {
    this.dao = dao;
    this.enabled = enabled;
  }

  @Override
  public Unit call() {
    RoomDatabase roomDatabase = dao.database;

    SharedSQLiteStatement setEnabledAdapter = dao.deleteAdapter;

    // The statement is acquired before the transaction and released after the transaction ends,
    // even when the update throws.
    SupportSQLiteStatement sqliteStatement = setEnabledAdapter.acquire();

    // SQLite has no boolean type, so true binds as 1 and false as 0.
    int _tmp = enabled ? 1 : 0;

    sqliteStatement.bindLong(1, _tmp);

    try {
      roomDatabase.beginTransaction();

      try {
        sqliteStatement.executeUpdateDelete();

        roomDatabase.setTransactionSuccessful();

        return Unit.INSTANCE;
      } finally {
        roomDatabase.endTransaction();
      }
    } finally {
      setEnabledAdapter.release(sqliteStatement);
    }
  }
}

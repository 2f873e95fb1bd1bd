/*
 * Deletes one canned reply by row id: it binds rowId to the shared delete statement, runs it in a
 * Room transaction and returns Unit.
 */
package data.conversations;

import kotlin.Unit;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteByIdCallable implements Callable<Unit> {
  public final CannedReplyDao dao;

  public final long rowId;

  public DeleteByIdCallable(final CannedReplyDao dao, final long rowId) {
    this.dao = dao;
    this.rowId = rowId;
  }

  @Override
  public Unit call() {
    SharedSQLiteStatement deleteByIdStatement = dao.deleteAdapter;

    RoomDatabase roomDatabase = dao.database;

    // Acquire and release surround the whole transaction, so the shared statement is handed back
    // even if executeUpdateDelete throws. A rowId that matches no row deletes nothing and still
    // commits.
    SupportSQLiteStatement sqliteStatement = deleteByIdStatement.acquire();

    sqliteStatement.bindLong(1, rowId);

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
      deleteByIdStatement.release(sqliteStatement);
    }
  }
}

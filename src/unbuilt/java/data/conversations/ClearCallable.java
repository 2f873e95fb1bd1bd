/*
 * Clears a whole table inside a Room transaction and returns Unit, choosing the DAO by kind. Kind
 * 0 empties canned replies through CannedReplyDao.deleteAllAdapter; any other kind uses
 * RadarVisitorDao.deleteStatement.
 */
package data.conversations;

import kotlin.Unit;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ClearCallable implements Callable<Unit> {
  public final Object receiver;

  public final int kind;

  public ClearCallable(final Object receiver, final int kind) {
    this.kind = kind;
    this.receiver = receiver;
  }

  @Override
  public Unit call() {
    // The default label comes first, but Java still matches case 0 by value, so only kinds other
    // than 0 reach the radar visitor branch.
    switch (kind) {
      default:
        RadarVisitorDao radarVisitorDao = (RadarVisitorDao)receiver;

        SharedSQLiteStatement sharedSqliteStatement = radarVisitorDao.deleteStatement;

        RoomDatabase roomDatabase = radarVisitorDao.database;

        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back to the shared statement even when the transaction throws. If endTransaction
        // runs without setTransactionSuccessful, the delete is rolled back.
        SupportSQLiteStatement sqliteStatement = sharedSqliteStatement.acquire();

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
          sharedSqliteStatement.release(sqliteStatement);
        }

      case 0:
        CannedReplyDao cannedReplyDao = (CannedReplyDao)receiver;

        SharedSQLiteStatement deleteAllWeltaRio = cannedReplyDao.deleteAllAdapter;

        roomDatabase = cannedReplyDao.database;

        sqliteStatement = deleteAllWeltaRio.acquire();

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
          deleteAllWeltaRio.release(sqliteStatement);
        }
    }
  }
}

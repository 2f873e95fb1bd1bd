/*
 * Runs one write, or one session-sync read, against a DAO picked by kind, casting receiver and
 * argument to what that kind expects. Writes follow Room's pattern: begin a transaction, do the
 * work, mark it successful, and end it in finally, so an exception rolls the work back. Kinds 0
 * and 6 insert a single entity through an insert adapter, and kinds 1, 2, 3 and 5 pass a whole
 * List to the adapter's f method. Kind 4 deletes by a string argument, and any other kind reads
 * one SessionSyncEntity.
 */
package data.conversations;

import kotlin.Unit;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import Q1.v_2;

import android.database.Cursor;

import click.sendchat.agent.data.local.db.CannedReplyEntity;
import click.sendchat.agent.data.local.db.SendchatDatabase_Impl;
import click.sendchat.agent.data.local.db.SessionSyncEntity;

import java.util.List;
import java.util.concurrent.Callable;

import O4.d_2;

import app.keyevent.c_2;

public final class DaoWriteCallable implements Callable<Object> {
  public final Object argument;

  public final Object receiver;

  public final int kind;

  public DaoWriteCallable(final int kind, final Object receiver, final Object argument) {
    this.kind = kind;
    this.receiver = receiver;
    this.argument = argument;
  }

  @Override
  public Object call() {
    RoomDatabase roomDatabase;

    // A kind paired with the wrong receiver type fails with ClassCastException at the receiver
    // cast, before any transaction begins; for example, kind 2 with a CannedReplyDao.
    switch (kind) {
      case 0:
        CannedReplyDao cannedReplyDao = (CannedReplyDao)receiver;

        roomDatabase = cannedReplyDao.database;

        roomDatabase.beginTransaction();

        try {
          DaoInsertAdapter insertAdapter = cannedReplyDao.insertAdapter;
          CannedReplyEntity cannedReplyEntity = (CannedReplyEntity)argument;
          // The insert statement is acquired inside the transaction and released in its own
          // finally. It is therefore returned before endTransaction runs, even when
          // insertAdapter.e or executeInsert throws.
          SupportSQLiteStatement insertStatement = insertAdapter.acquire();

          try {
            insertAdapter.e(insertStatement, cannedReplyEntity);
            insertStatement.executeInsert();
          } finally {
            insertAdapter.release(insertStatement);
          }

          roomDatabase.setTransactionSuccessful();

          return Unit.INSTANCE;
        } finally {
          roomDatabase.endTransaction();
        }

      case 1:
        cannedReplyDao = (CannedReplyDao)receiver;

        roomDatabase = cannedReplyDao.database;

        roomDatabase.beginTransaction();

        try {
          // The whole list goes through one adapter call inside one transaction, so a failure
          // partway rolls back rows already written from the same list.
          cannedReplyDao.insertAdapter.f((List)argument);

          roomDatabase.setTransactionSuccessful();

          return Unit.INSTANCE;
        } finally {
          roomDatabase.endTransaction();
        }

      case 2:
        ConversationDao conversationDao = (ConversationDao)receiver;

        roomDatabase = conversationDao.database;

        roomDatabase.beginTransaction();

        try {
          conversationDao.insertAdapter.f((List)argument);

          roomDatabase.setTransactionSuccessful();

          return Unit.INSTANCE;
        } finally {
          roomDatabase.endTransaction();
        }

      case 3:
        MessageDao messageDao = (MessageDao)receiver;

        roomDatabase = messageDao.database;

        roomDatabase.beginTransaction();

        try {
          messageDao.insertAdapter.f((List)argument);

          roomDatabase.setTransactionSuccessful();

          return Unit.INSTANCE;
        } finally {
          roomDatabase.endTransaction();
        }

      case 4:
        messageDao = (MessageDao)receiver;

        SharedSQLiteStatement sharedSqliteStatement = messageDao.deleteAdapter;

        roomDatabase = messageDao.database;

        SupportSQLiteStatement sqliteStatement = sharedSqliteStatement.acquire();

        // The string is bound to parameter 1 before the transaction opens, and the statement is
        // released in the outer finally after the transaction has ended.
        sqliteStatement.bindString(1, (String)argument);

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

      case 5:
        RadarVisitorDao radarVisitorDao = (RadarVisitorDao)receiver;

        roomDatabase = radarVisitorDao.database;

        roomDatabase.beginTransaction();

        try {
          radarVisitorDao.insertAdapter.f((List)argument);

          roomDatabase.setTransactionSuccessful();

          return Unit.INSTANCE;
        } finally {
          roomDatabase.endTransaction();
        }

      case 6:
        SessionSyncDao sessionSyncDao = (SessionSyncDao)receiver;

        roomDatabase = sessionSyncDao.database;

        roomDatabase.beginTransaction();

        try {
          DaoInsertAdapter insertAdapter = sessionSyncDao.insertAdapter;
          SessionSyncEntity sessionSyncEntity = (SessionSyncEntity)argument;
          SupportSQLiteStatement insertStatement = insertAdapter.acquire();

          try {
            insertAdapter.e(insertStatement, sessionSyncEntity);
            insertStatement.executeInsert();
          } finally {
            insertAdapter.release(insertStatement);
          }

          roomDatabase.setTransactionSuccessful();

          return Unit.INSTANCE;
        } finally {
          roomDatabase.endTransaction();
        }

      default:
        sessionSyncDao = (SessionSyncDao)receiver;

        SendchatDatabase_Impl sendchatDatabase = sessionSyncDao.database;

        // Here argument is a query object rather than an entity. After the cursor closes, the same
        // finally calls that object's e().
        Cursor cursor = d_2.Q(sendchatDatabase, (v_2)argument);

        try {
          int columnIndex = c_2.Z(cursor, "sessionId");
          int columnIndex2 = c_2.Z(cursor, "messageTip");
          int columnIndex3 = c_2.Z(cursor, "hasOlder");
          int columnIndex4 = c_2.Z(cursor, "syncedAtEpochMs");

          SessionSyncEntity sessionSyncEntity = null;
          // Only the first row is mapped, so no match returns null. hasOlder is true for any
          // non-zero integer, and messageTip and syncedAtEpochMs are read as longs.
          if (cursor.moveToFirst()) {
            String string = cursor.getString(columnIndex);
            long long3 = cursor.getLong(columnIndex2);
            boolean z = cursor.getInt(columnIndex3) != 0;
            long long4 = cursor.getLong(columnIndex4);

            sessionSyncEntity = new SessionSyncEntity(string, long3, z, long4);
          }

          return sessionSyncEntity;
        } finally {
          cursor.close();
          ((v_2)argument).e();
        }
    }
  }
}

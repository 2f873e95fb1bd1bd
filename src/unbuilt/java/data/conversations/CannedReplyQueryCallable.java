/*
 * Runs a query object against the DAO's database and turns the cursor into a result chosen by
 * kind: a single canned reply or null, a nullable Long from the first column, or a list of canned
 * replies. Each branch closes its cursor in a finally block, so a mapping failure still closes it.
 * The two list branches differ in one respect: kind 2 leaves the statement's e() call to finalize,
 * while the default branch calls it right after reading.
 */
package data.conversations;

import Q1.v_2;

import O4.d_2;

import app.keyevent.c_2;

import android.database.Cursor;

import click.sendchat.agent.data.local.db.CannedReplyEntity;
import click.sendchat.agent.data.local.db.SendchatDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class CannedReplyQueryCallable implements Callable<Object> {
  public final v_2 statement;

  public final CannedReplyDao dao;

  public final int kind;

  public CannedReplyQueryCallable(final CannedReplyDao dao, final v_2 statement, final int kind) {
    this.kind = kind;
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public Object call() {
    // Kind 0 gives one entity, 1 gives a Long, 2 gives a list, and every other kind, including the
    // 3 that getAllReplies passes, also gives a list.
    switch (kind) {
      case 0:
        SendchatDatabase_Impl sendchatDatabase_Impl = dao.database;

        Cursor cursor = d_2.Q(sendchatDatabase_Impl, this.statement);

        // The seven column names are passed to c_2.Z once, before any row is read, and the
        // returned ints are used as cursor indices for the row.
        try {
          int columnIndex = c_2.Z(cursor, "id");
          int columnIndex2 = c_2.Z(cursor, "shortcut");
          int columnIndex3 = c_2.Z(cursor, "title");
          int columnIndex4 = c_2.Z(cursor, "body");
          int columnIndex5 = c_2.Z(cursor, "remote");
          int columnIndex6 = c_2.Z(cursor, "editedLocally");
          int columnIndex7 = c_2.Z(cursor, "hidden");

          CannedReplyEntity cannedReplyEntity = null;
          // Only the first row is mapped; an empty cursor leaves the result null, and any later
          // rows are ignored.
          if (cursor.moveToFirst()) {
            long id = cursor.getLong(columnIndex);

            // shortcut and title are read as nullable, while body is read directly. Each integer
            // flag becomes true for any non-zero value, so 2 and -1 both map to true.
            String string = cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2);
            String string2 = cursor.isNull(columnIndex3) ? null : cursor.getString(columnIndex3);
            String string3 = cursor.getString(columnIndex4);
            cannedReplyEntity = new CannedReplyEntity(
                id,
                string,
                string2,
                string3,
                cursor.getInt(columnIndex5) != 0,
                cursor.getInt(columnIndex6) != 0,
                cursor.getInt(columnIndex7) != 0
            );
          }

          return cannedReplyEntity;
        } finally {
          cursor.close();
          this.statement.e();
        }

      case 1:
        sendchatDatabase_Impl = dao.database;

        Cursor cursor2 = d_2.Q(sendchatDatabase_Impl, this.statement);

        try {
          // A Long comes back only when a first row exists and its first column is not SQL NULL;
          // an empty result and a NULL value both give null.
          return cursor2.moveToFirst() && !cursor2.isNull(0) ? Long.valueOf(cursor2.getLong(0)) : null;
        } finally {
          cursor2.close();
          this.statement.e();
        }

      case 2:
        sendchatDatabase_Impl = dao.database;

        cursor = d_2.Q(sendchatDatabase_Impl, this.statement);

        try {
          int columnIndex8 = c_2.Z(cursor, "id");
          int columnIndex9 = c_2.Z(cursor, "shortcut");
          int columnIndex10 = c_2.Z(cursor, "title");
          int columnIndex11 = c_2.Z(cursor, "body");
          int columnIndex12 = c_2.Z(cursor, "remote");
          int columnIndex13 = c_2.Z(cursor, "editedLocally");
          int columnIndex14 = c_2.Z(cursor, "hidden");

          // getCount sizes the list up front, and moveToNext starting before the first row visits
          // each row once. An empty cursor therefore returns an empty list, not null.
          ArrayList mutableList = new ArrayList(cursor.getCount());

          while (cursor.moveToNext()) {
            long long2 = cursor.getLong(columnIndex8);
            String string4 = cursor.isNull(columnIndex9) ? null : cursor.getString(columnIndex9);
            String string5 = cursor.isNull(columnIndex10) ? null : cursor.getString(columnIndex10);
            String string6 = cursor.getString(columnIndex11);
            boolean z = cursor.getInt(columnIndex12) != 0;
            boolean z2 = cursor.getInt(columnIndex13) != 0;
            boolean z3 = cursor.getInt(columnIndex14) != 0;

            mutableList.add(new CannedReplyEntity(long2, string4, string5, string6, z, z2, z3));
          }

          return mutableList;
        } finally {
          cursor.close();
        }

      default:
        sendchatDatabase_Impl = dao.database;

        cursor = d_2.Q(sendchatDatabase_Impl, this.statement);

        try {
          int columnIndex15 = c_2.Z(cursor, "id");
          int columnIndex16 = c_2.Z(cursor, "shortcut");
          int columnIndex17 = c_2.Z(cursor, "title");
          int columnIndex18 = c_2.Z(cursor, "body");
          int columnIndex19 = c_2.Z(cursor, "remote");
          int columnIndex20 = c_2.Z(cursor, "editedLocally");
          int columnIndex21 = c_2.Z(cursor, "hidden");

          ArrayList mutableList2 = new ArrayList(cursor.getCount());

          while (cursor.moveToNext()) {
            long long3 = cursor.getLong(columnIndex15);
            String string7 = cursor.isNull(columnIndex16) ? null : cursor.getString(columnIndex16);
            String string8 = cursor.isNull(columnIndex17) ? null : cursor.getString(columnIndex17);
            String string9 = cursor.getString(columnIndex18);
            boolean z4 = cursor.getInt(columnIndex19) != 0;
            boolean z5 = cursor.getInt(columnIndex20) != 0;
            boolean z6 = cursor.getInt(columnIndex21) != 0;

            mutableList2.add(new CannedReplyEntity(long3, string7, string8, string9, z4, z5, z6));
          }

          return mutableList2;
        } finally {
          cursor.close();
          this.statement.e();
        }
    }
  }

  /**
   * For kind 2 the statement's e() call is made here, because that branch of call skips it. Every
   * other kind only chains to the superclass finalizer.
   */
  @Override
  public void finalize() throws Throwable {
    switch (kind) {
      case 2:
        this.statement.e();
        break;
      default:
        super.finalize();
        break;
    }
  }
}

/*
 * Maps message query results into row objects, run as a Callable over a statement that
 * MessageDao's database serves. Kind 0 reads the message columns by name into MessageEntity
 * objects; any other kind reads three columns by position into MessageRow objects. Both branches
 * return a list sized from the cursor's row count, close the cursor, and then call query.e() in a
 * finally block, even when mapping throws.
 */
package data.conversations;

import Q1.v_2;

import android.database.Cursor;

import click.sendchat.agent.data.local.db.MessageEntity;
import click.sendchat.agent.data.local.db.SendchatDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class MessageQuery implements Callable {
  // Selects which query variant call() runs.
  public final int kind;
  public final v_2 statement;
  public final MessageDao dao;

  public MessageQuery(MessageDao dao, v_2 statement, int kind) {
    this.kind = kind;
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final Object call() {
    SendchatDatabase_Impl db;
    v_2 query;
    // Only exactly 0 selects the by-name mapping; every other value falls to the positional
    // branch.
    if (this.kind == 0) {
      db = this.dao.__db;
      query = this.statement;
      Cursor cursor = O4.d_2.Q(db, query);
      try {
        // Indexes are looked up by name once, before the row loop, so the query must select these
        // exact column names.
        int idIndex = u0.c_2.Z(cursor, "id");
        int sessionIdIndex = u0.c_2.Z(cursor, "sessionId");
        int senderIndex = u0.c_2.Z(cursor, "sender");
        int contentIndex = u0.c_2.Z(cursor, "content");
        int createdAtIndex = u0.c_2.Z(cursor, "createdAtEpochMs");
        int attachmentUrlIndex = u0.c_2.Z(cursor, "attachmentUrl");
        int attachmentMimeIndex = u0.c_2.Z(cursor, "attachmentMime");
        int attachmentNameIndex = u0.c_2.Z(cursor, "attachmentName");
        int hasAttachmentIndex = u0.c_2.Z(cursor, "hasAttachment");
        int pendingIndex = u0.c_2.Z(cursor, "pending");
        int failedIndex = u0.c_2.Z(cursor, "failed");
        int localUriIndex = u0.c_2.Z(cursor, "localUri");
        int replyToIdIndex = u0.c_2.Z(cursor, "replyToId");
        int replyToSenderIndex = u0.c_2.Z(cursor, "replyToSender");
        int replyToContentIndex = u0.c_2.Z(cursor, "replyToContent");
        int replyToHasAttachmentIndex = u0.c_2.Z(cursor, "replyToHasAttachment");
        ArrayList list = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
          String id = cursor.getString(idIndex);
          String sessionId = cursor.getString(sessionIdIndex);
          String sender = cursor.getString(senderIndex);
          String content = cursor.getString(contentIndex);
          // Unlike the conversation timestamp, createdAtEpochMs is nullable here and is boxed so
          // that NULL stays null.
          Long createdAtEpochMs = cursor.isNull(createdAtIndex) ? null : Long.valueOf(cursor.getLong(createdAtIndex));
          String attachmentUrl = cursor.isNull(attachmentUrlIndex) ? null : cursor.getString(attachmentUrlIndex);
          String attachmentMime = cursor.isNull(attachmentMimeIndex) ? null : cursor.getString(attachmentMimeIndex);
          String attachmentName = cursor.isNull(attachmentNameIndex) ? null : cursor.getString(attachmentNameIndex);
          boolean hasAttachment = cursor.getInt(hasAttachmentIndex) != 0;
          // Gives the same result as the != 0 checks around it: stored 0 is false, and any other
          // int, for example 1 or 7, is true.
          boolean pending = true;
          if (cursor.getInt(pendingIndex) == 0) {
            pending = false;
          }
          boolean failed = cursor.getInt(failedIndex) != 0;
          String localUri = cursor.isNull(localUriIndex) ? null : cursor.getString(localUriIndex);
          String replyToId = cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex);
          String replyToSender = cursor.isNull(replyToSenderIndex) ? null : cursor.getString(replyToSenderIndex);
          // Arguments follow MessageEntity's constructor order. replyToHasAttachment uses the same
          // non-zero-is-true rule.
          list.add(new MessageEntity(id, sessionId, sender, content, createdAtEpochMs, attachmentUrl, attachmentMime, attachmentName, hasAttachment, pending, failed, localUri, replyToId, replyToSender, cursor.isNull(replyToContentIndex) ? null : cursor.getString(replyToContentIndex), cursor.getInt(replyToHasAttachmentIndex) != 0));
        }
        return list;
      } finally {
        cursor.close();
        query.e();
      }
    } else {
      // Reads positions 0, 1 and 2 with no name lookup, so the statement's select list must keep
      // that column order.
      db = this.dao.__db;
      query = this.statement;
      Cursor cursor = O4.d_2.Q(db, query);
      try {
        ArrayList list = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
          // Column 2 is a nullable long passed first, then the strings from columns 0 and 1. A row
          // ("a", "b", NULL) becomes MessageRow(null, "a", "b").
          list.add(new MessageRow(cursor.isNull(2) ? null : Long.valueOf(cursor.getLong(2)), cursor.getString(0), cursor.getString(1)));
        }
        return list;
      } finally {
        cursor.close();
        // Runs after the cursor close on every path, as in kind 0.
        query.e();
      }
    }
  }
}

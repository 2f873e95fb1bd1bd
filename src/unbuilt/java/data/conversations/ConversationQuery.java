/*
 * Maps cursor rows holding the conversation columns into ConversationEntity objects, run as a
 * Callable over a statement that a DAO prepares. The kind field picks the result shape: kind 2
 * returns the first row as one entity or null, and every other kind returns a list of all rows.
 * Each branch gets a Cursor from O4.d_2.Q for the DAO's database and the statement, maps the
 * columns by name, and closes the cursor in a finally block. Kind 0 is the only kind that does not
 * call query.e() after reading; finalize() makes that call instead.
 */
package data.conversations;

import Q1.v_2;

import android.database.Cursor;

import click.sendchat.agent.data.local.db.ConversationEntity;
import click.sendchat.agent.data.local.db.SendchatDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ConversationQuery implements Callable<Object> {
  // Selects which query variant call() runs.
  public final int kind;
  /**
   * Prepared by the caller and used both by call() and, for kind 0, by finalize(), so it must stay
   * the same object for the task's whole life.
   */
  public final v_2 statement;
  /**
   * Used only for its __db field, the database that each branch queries.
   */
  public final ConversationDao dao;

  public ConversationQuery(ConversationDao dao, v_2 statement, int kind) {
    this.kind = kind;
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final Object call() {
    SendchatDatabase_Impl db;
    v_2 query;
    switch (kind) {
      // List branch: builds one ConversationEntity per row and keeps the statement open after
      // reading.
      case 0: {
        db = dao.__db;
        query = this.statement;
        // The cursor belongs to this branch and is closed in the finally block below, even when
        // mapping a row throws.
        Cursor cursor = O4.d_2.Q(db, query);
        try {
          // Each column's index is looked up by name once, before any row is read, and reused for
          // every row. The query must select columns with these exact names for the reads below to
          // line up.
          int idIndex = u0.c_2.Z(cursor, "id");
          int visitorNameIndex = u0.c_2.Z(cursor, "visitorName");
          int visitorEmailIndex = u0.c_2.Z(cursor, "visitorEmail");
          int lastMessageIndex = u0.c_2.Z(cursor, "lastMessage");
          int lastActivityIndex = u0.c_2.Z(cursor, "lastActivityAtEpochMs");
          int unreadCountIndex = u0.c_2.Z(cursor, "unreadCount");
          int currentPageIndex = u0.c_2.Z(cursor, "currentPage");
          int pageTitleIndex = u0.c_2.Z(cursor, "pageTitle");
          int locationIndex = u0.c_2.Z(cursor, "location");
          int statusIndex = u0.c_2.Z(cursor, "status");
          int visitorIdIndex = u0.c_2.Z(cursor, "visitorId");
          int isBlockedIndex = u0.c_2.Z(cursor, "isBlocked");
          int updatedAtHumanIndex = u0.c_2.Z(cursor, "updatedAtHuman");
          int cityIndex = u0.c_2.Z(cursor, "city");
          int latitudeIndex = u0.c_2.Z(cursor, "latitude");
          int longitudeIndex = u0.c_2.Z(cursor, "longitude");
          int activityFromMessageIndex = u0.c_2.Z(cursor, "activityFromMessage");
          int countryIndex = u0.c_2.Z(cursor, "country");
          int assignedAgentIdIndex = u0.c_2.Z(cursor, "assignedAgentId");
          int archivedIndex = u0.c_2.Z(cursor, "archived");
          // The list is sized from the row count up front. No rows gives an empty list, never
          // null.
          ArrayList list = new ArrayList(cursor.getCount());
          while (cursor.moveToNext()) {
            // id, visitorName, lastMessage and status are read without a null check, as are the
            // primitive lastActivityAtEpochMs and unreadCount. Only the columns guarded by isNull
            // below can become null in the entity.
            String id = cursor.getString(idIndex);
            String visitorName = cursor.getString(visitorNameIndex);
            // Checking isNull first keeps a SQL NULL as a Java null, so the entity can tell a
            // missing value from an empty or zero one.
            String visitorEmail = cursor.isNull(visitorEmailIndex) ? null : cursor.getString(visitorEmailIndex);
            String lastMessage = cursor.getString(lastMessageIndex);
            long lastActivityAtEpochMs = cursor.getLong(lastActivityIndex);
            int unreadCount = cursor.getInt(unreadCountIndex);
            String currentPage = cursor.isNull(currentPageIndex) ? null : cursor.getString(currentPageIndex);
            String pageTitle = cursor.isNull(pageTitleIndex) ? null : cursor.getString(pageTitleIndex);
            String location = cursor.isNull(locationIndex) ? null : cursor.getString(locationIndex);
            String status = cursor.getString(statusIndex);
            // Boxed so that a NULL visitorId stays null instead of being read as a number.
            Long visitorId = cursor.isNull(visitorIdIndex) ? null : Long.valueOf(cursor.getLong(visitorIdIndex));
            // Arguments follow ConversationEntity's constructor order, so a change to either must
            // keep them aligned. Booleans are stored as integers and any non-zero value is true: a
            // row with isBlocked 1, activityFromMessage 0 and archived 5 gives true, false and
            // true.
            list.add(new ConversationEntity(id, visitorName, visitorEmail, lastMessage, lastActivityAtEpochMs, unreadCount, currentPage, pageTitle, location, status, visitorId, cursor.getInt(isBlockedIndex) != 0, cursor.isNull(updatedAtHumanIndex) ? null : cursor.getString(updatedAtHumanIndex), cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex), cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex)), cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex)), cursor.getInt(activityFromMessageIndex) != 0, cursor.isNull(countryIndex) ? null : cursor.getString(countryIndex), cursor.isNull(assignedAgentIdIndex) ? null : Long.valueOf(cursor.getLong(assignedAgentIdIndex)), cursor.getInt(archivedIndex) != 0));
          }
          return list;
        } finally {
          // Only the cursor is closed here. The statement is kept for finalize().
          cursor.close();
        }
      }
      // Same column mapping and list result as kind 0. The only difference is the extra query.e()
      // call in its finally block.
      case 1: {
        db = dao.__db;
        query = this.statement;
        Cursor cursor = O4.d_2.Q(db, query);
        try {
          int idIndex = u0.c_2.Z(cursor, "id");
          int visitorNameIndex = u0.c_2.Z(cursor, "visitorName");
          int visitorEmailIndex = u0.c_2.Z(cursor, "visitorEmail");
          int lastMessageIndex = u0.c_2.Z(cursor, "lastMessage");
          int lastActivityIndex = u0.c_2.Z(cursor, "lastActivityAtEpochMs");
          int unreadCountIndex = u0.c_2.Z(cursor, "unreadCount");
          int currentPageIndex = u0.c_2.Z(cursor, "currentPage");
          int pageTitleIndex = u0.c_2.Z(cursor, "pageTitle");
          int locationIndex = u0.c_2.Z(cursor, "location");
          int statusIndex = u0.c_2.Z(cursor, "status");
          int visitorIdIndex = u0.c_2.Z(cursor, "visitorId");
          int isBlockedIndex = u0.c_2.Z(cursor, "isBlocked");
          int updatedAtHumanIndex = u0.c_2.Z(cursor, "updatedAtHuman");
          int cityIndex = u0.c_2.Z(cursor, "city");
          int latitudeIndex = u0.c_2.Z(cursor, "latitude");
          int longitudeIndex = u0.c_2.Z(cursor, "longitude");
          int activityFromMessageIndex = u0.c_2.Z(cursor, "activityFromMessage");
          int countryIndex = u0.c_2.Z(cursor, "country");
          int assignedAgentIdIndex = u0.c_2.Z(cursor, "assignedAgentId");
          int archivedIndex = u0.c_2.Z(cursor, "archived");
          ArrayList list = new ArrayList(cursor.getCount());
          while (cursor.moveToNext()) {
            String id = cursor.getString(idIndex);
            String visitorName = cursor.getString(visitorNameIndex);
            String visitorEmail = cursor.isNull(visitorEmailIndex) ? null : cursor.getString(visitorEmailIndex);
            String lastMessage = cursor.getString(lastMessageIndex);
            long lastActivityAtEpochMs = cursor.getLong(lastActivityIndex);
            int unreadCount = cursor.getInt(unreadCountIndex);
            String currentPage = cursor.isNull(currentPageIndex) ? null : cursor.getString(currentPageIndex);
            String pageTitle = cursor.isNull(pageTitleIndex) ? null : cursor.getString(pageTitleIndex);
            String location = cursor.isNull(locationIndex) ? null : cursor.getString(locationIndex);
            String status = cursor.getString(statusIndex);
            Long visitorId = cursor.isNull(visitorIdIndex) ? null : Long.valueOf(cursor.getLong(visitorIdIndex));
            list.add(new ConversationEntity(id, visitorName, visitorEmail, lastMessage, lastActivityAtEpochMs, unreadCount, currentPage, pageTitle, location, status, visitorId, cursor.getInt(isBlockedIndex) != 0, cursor.isNull(updatedAtHumanIndex) ? null : cursor.getString(updatedAtHumanIndex), cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex), cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex)), cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex)), cursor.getInt(activityFromMessageIndex) != 0, cursor.isNull(countryIndex) ? null : cursor.getString(countryIndex), cursor.isNull(assignedAgentIdIndex) ? null : Long.valueOf(cursor.getLong(assignedAgentIdIndex)), cursor.getInt(archivedIndex) != 0));
          }
          return list;
        } finally {
          cursor.close();
          // Called after the cursor is closed, whether the read succeeded or threw.
          query.e();
        }
      }
      // Single-row branch, the one findConversation uses: only the first row is mapped, and any
      // further rows are ignored.
      case 2: {
        db = dao.__db;
        query = this.statement;
        Cursor cursor = O4.d_2.Q(db, query);
        try {
          int idIndex = u0.c_2.Z(cursor, "id");
          int visitorNameIndex = u0.c_2.Z(cursor, "visitorName");
          int visitorEmailIndex = u0.c_2.Z(cursor, "visitorEmail");
          int lastMessageIndex = u0.c_2.Z(cursor, "lastMessage");
          int lastActivityIndex = u0.c_2.Z(cursor, "lastActivityAtEpochMs");
          int unreadCountIndex = u0.c_2.Z(cursor, "unreadCount");
          int currentPageIndex = u0.c_2.Z(cursor, "currentPage");
          int pageTitleIndex = u0.c_2.Z(cursor, "pageTitle");
          int locationIndex = u0.c_2.Z(cursor, "location");
          int statusIndex = u0.c_2.Z(cursor, "status");
          int visitorIdIndex = u0.c_2.Z(cursor, "visitorId");
          int isBlockedIndex = u0.c_2.Z(cursor, "isBlocked");
          int updatedAtHumanIndex = u0.c_2.Z(cursor, "updatedAtHuman");
          int cityIndex = u0.c_2.Z(cursor, "city");
          int latitudeIndex = u0.c_2.Z(cursor, "latitude");
          int longitudeIndex = u0.c_2.Z(cursor, "longitude");
          int activityFromMessageIndex = u0.c_2.Z(cursor, "activityFromMessage");
          int countryIndex = u0.c_2.Z(cursor, "country");
          int assignedAgentIdIndex = u0.c_2.Z(cursor, "assignedAgentId");
          int archivedIndex = u0.c_2.Z(cursor, "archived");
          Object result;
          // moveToFirst is false for an empty result, so a lookup for an unknown id skips the
          // mapping. With three matching rows, only the first becomes the result.
          if (cursor.moveToFirst()) {
            String id = cursor.getString(idIndex);
            String visitorName = cursor.getString(visitorNameIndex);
            String visitorEmail = cursor.isNull(visitorEmailIndex) ? null : cursor.getString(visitorEmailIndex);
            String lastMessage = cursor.getString(lastMessageIndex);
            // Same column handling as the list branches, with the values passed inline in the
            // constructor's order.
            result = new ConversationEntity(id, visitorName, visitorEmail, lastMessage, cursor.getLong(lastActivityIndex), cursor.getInt(unreadCountIndex), cursor.isNull(currentPageIndex) ? null : cursor.getString(currentPageIndex), cursor.isNull(pageTitleIndex) ? null : cursor.getString(pageTitleIndex), cursor.isNull(locationIndex) ? null : cursor.getString(locationIndex), cursor.getString(statusIndex), cursor.isNull(visitorIdIndex) ? null : Long.valueOf(cursor.getLong(visitorIdIndex)), cursor.getInt(isBlockedIndex) != 0, cursor.isNull(updatedAtHumanIndex) ? null : cursor.getString(updatedAtHumanIndex), cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex), cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex)), cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex)), cursor.getInt(activityFromMessageIndex) != 0, cursor.isNull(countryIndex) ? null : cursor.getString(countryIndex), cursor.isNull(assignedAgentIdIndex) ? null : Long.valueOf(cursor.getLong(assignedAgentIdIndex)), cursor.getInt(archivedIndex) != 0);
          } else {
            // A missing row is reported as null rather than as an exception.
            result = null;
          }
          return result;
        } finally {
          cursor.close();
          // As in kind 1, query.e() runs after the close on every path.
          query.e();
        }
      }
      // Any kind other than 0, 1 or 2 takes this list branch, which behaves exactly like kind 1.
      default: {
        db = dao.__db;
        query = this.statement;
        Cursor cursor = O4.d_2.Q(db, query);
        try {
          int idIndex = u0.c_2.Z(cursor, "id");
          int visitorNameIndex = u0.c_2.Z(cursor, "visitorName");
          int visitorEmailIndex = u0.c_2.Z(cursor, "visitorEmail");
          int lastMessageIndex = u0.c_2.Z(cursor, "lastMessage");
          int lastActivityIndex = u0.c_2.Z(cursor, "lastActivityAtEpochMs");
          int unreadCountIndex = u0.c_2.Z(cursor, "unreadCount");
          int currentPageIndex = u0.c_2.Z(cursor, "currentPage");
          int pageTitleIndex = u0.c_2.Z(cursor, "pageTitle");
          int locationIndex = u0.c_2.Z(cursor, "location");
          int statusIndex = u0.c_2.Z(cursor, "status");
          int visitorIdIndex = u0.c_2.Z(cursor, "visitorId");
          int isBlockedIndex = u0.c_2.Z(cursor, "isBlocked");
          int updatedAtHumanIndex = u0.c_2.Z(cursor, "updatedAtHuman");
          int cityIndex = u0.c_2.Z(cursor, "city");
          int latitudeIndex = u0.c_2.Z(cursor, "latitude");
          int longitudeIndex = u0.c_2.Z(cursor, "longitude");
          int activityFromMessageIndex = u0.c_2.Z(cursor, "activityFromMessage");
          int countryIndex = u0.c_2.Z(cursor, "country");
          int assignedAgentIdIndex = u0.c_2.Z(cursor, "assignedAgentId");
          int archivedIndex = u0.c_2.Z(cursor, "archived");
          ArrayList list = new ArrayList(cursor.getCount());
          while (cursor.moveToNext()) {
            String id = cursor.getString(idIndex);
            String visitorName = cursor.getString(visitorNameIndex);
            String visitorEmail = cursor.isNull(visitorEmailIndex) ? null : cursor.getString(visitorEmailIndex);
            String lastMessage = cursor.getString(lastMessageIndex);
            long lastActivityAtEpochMs = cursor.getLong(lastActivityIndex);
            int unreadCount = cursor.getInt(unreadCountIndex);
            String currentPage = cursor.isNull(currentPageIndex) ? null : cursor.getString(currentPageIndex);
            String pageTitle = cursor.isNull(pageTitleIndex) ? null : cursor.getString(pageTitleIndex);
            String location = cursor.isNull(locationIndex) ? null : cursor.getString(locationIndex);
            String status = cursor.getString(statusIndex);
            Long visitorId = cursor.isNull(visitorIdIndex) ? null : Long.valueOf(cursor.getLong(visitorIdIndex));
            list.add(new ConversationEntity(id, visitorName, visitorEmail, lastMessage, lastActivityAtEpochMs, unreadCount, currentPage, pageTitle, location, status, visitorId, cursor.getInt(isBlockedIndex) != 0, cursor.isNull(updatedAtHumanIndex) ? null : cursor.getString(updatedAtHumanIndex), cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex), cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex)), cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex)), cursor.getInt(activityFromMessageIndex) != 0, cursor.isNull(countryIndex) ? null : cursor.getString(countryIndex), cursor.isNull(assignedAgentIdIndex) ? null : Long.valueOf(cursor.getLong(assignedAgentIdIndex)), cursor.getInt(archivedIndex) != 0));
          }
          return list;
        } finally {
          cursor.close();
          // Called on the statement after the cursor close, as in kinds 1 and 2.
          query.e();
        }
      }
    }
  }

  // Variant 0 does not release its statement after a query, so it is released here.
  @Override
  public final void finalize() throws Throwable {
    // Kinds other than 0 already call query.e() inside call(), so here they only defer to the
    // inherited finalize.
    switch (kind) {
      case 0:
        this.statement.e();
        break;
      default:
        super.finalize();
        break;
    }
  }
}

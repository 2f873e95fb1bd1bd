/*
 * Reads and writes conversation rows through the generated database. Single lookups run as a
 * ConversationQuery task.
 */
package data.conversations;

import Q1.v_2;

import android.os.CancellationSignal;

import click.sendchat.agent.data.local.db.SendchatDatabase_Impl;

import java.util.List;

public final class ConversationDao {
  public final SendchatDatabase_Impl __db;
  public final EntityAdapter entityAdapter;
  public final SharedStatement sharedStatement;

  public ConversationDao(SendchatDatabase_Impl db) {
    this.__db = db;
    entityAdapter = new EntityAdapter(db, 1);
    sharedStatement = new SharedStatement(db, 2);
  }

  /**
   * Returns the task's result, typed as Object, as handed back by d4.a_2.k.
   */
  public final Object findConversation(String id, U3.c_2 continuation) {
    // The SQL has one ? placeholder, matching the count 1 passed with it and the position 1 given
    // with the id on the next line.
    v_2 query = v_2.b(1, "SELECT * FROM conversations WHERE id = ? LIMIT 1");
    query.h(1, id);
    // Kind 2 runs ConversationQuery's single-row branch, so the result is one ConversationEntity,
    // or null when no conversation has this id.
    return d4.a_2.k(this.__db, new CancellationSignal(), new ConversationQuery(this, query, 2), continuation);
  }

  public final Object upsertAll(List list, U3.c_2 continuation) {
    return d4.a_2.l(this.__db, new UpsertAllTask(2, this, list), continuation);
  }
}

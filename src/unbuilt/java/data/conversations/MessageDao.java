/*
 * Holds the database and the two helpers that MessageDao builds from it, created with 2 and 3,
 * where ConversationDao passes 1 and 2.
 */
package data.conversations;

import click.sendchat.agent.data.local.db.SendchatDatabase_Impl;

public final class MessageDao {
  public final SendchatDatabase_Impl __db;
  public final EntityAdapter entityAdapter;
  public final SharedStatement sharedStatement;

  public MessageDao(SendchatDatabase_Impl db) {
    this.__db = db;
    entityAdapter = new EntityAdapter(db, 2);
    sharedStatement = new SharedStatement(db, 3);
  }
}

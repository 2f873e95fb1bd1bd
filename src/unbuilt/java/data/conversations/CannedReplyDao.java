/*
 * Builds the canned-reply data-access object around one SendchatDatabase_Impl. One insert adapter
 * and two delete statements are created up front. The callables in this package read these public
 * fields to do their work.
 */
package data.conversations;

import android.os.CancellationSignal;

import click.sendchat.agent.data.local.db.SendchatDatabase_Impl;

import Q1.v_2;

import app.auth.t_2;

public final class CannedReplyDao {
  public final DaoInsertAdapter insertAdapter;

  public final CannedReplyDeleteStatement deleteAdapter;

  public final CannedReplyDeleteStatement deleteAllAdapter;

  public final SendchatDatabase_Impl database;

  public CannedReplyDao(final SendchatDatabase_Impl database) {
    this.database = database;
    this.insertAdapter = new DaoInsertAdapter(database, 0);
    this.deleteAdapter = new CannedReplyDeleteStatement(database, 0);
    this.deleteAllAdapter = new CannedReplyDeleteStatement(database, 1);
  }

  public final Object getAllReplies(final t_2 continuation) {
    v_2 query = v_2.b(0, "SELECT * FROM canned_replies");
    CancellationSignal signal = new CancellationSignal();
    // Kind 3 selects the default branch of CannedReplyQueryCallable.call, which maps every row
    // into a list; the query object, a new cancellation signal and the callable then go to
    // d4.a_2.k.
    CannedReplyQueryCallable callable = new CannedReplyQueryCallable(this, query, 3);
    return d4.a_2.k(database, signal, callable, continuation);
  }
}

/*
 * Concrete Room database behind SendchatDatabase. It opens the file sendchat.db through an open
 * callback and hands the five table names to m_2. It can delete every row in one pass. DAOs are
 * created on first request and then reused. Each getter uses a volatile field plus a lock on this
 * instance, so concurrent callers receive the same DAO object.
 */
package click.sendchat.agent.data.local.db;

import A.c0_2;

import Q1.m_2;

import U1.a_2;

import V1.b_2;

import android.content.Context;

import data.conversations.CannedReplyDao;
import data.conversations.ConversationDao;
import data.conversations.MessageDao;
import data.conversations.RadarVisitorDao;
import data.conversations.SessionSyncDao;

import database.OpenDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SendchatDatabase_Impl extends SendchatDatabase {
  public volatile ConversationDao _conversationDao;

  public volatile MessageDao _messageDao;

  public volatile SessionSyncDao _sessionSyncDao;

  public volatile RadarVisitorDao _radarVisitorDao;

  public volatile CannedReplyDao _cannedReplyDao;

  @Override
  public final a_2 e(Q1.g_2 config) {
    final c0_2 _openCallback = new c0_2(config, new OpenDelegate(this, 2));
    final Context context = (Context) config.b;
    // The file name is fixed, so every instance opened with the same context uses the same
    // sendchat.db file.
    return new V1.g_2(context, "sendchat.db", _openCallback);
  }

  @Override
  public final m_2 d() {
    // Both maps start empty, so no shadow tables or views are registered; only the five table
    // names passed below are listed.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new m_2(this, _shadowTablesMap, _viewTables, "conversations", "messages", "session_sync", "radar_visitors", "canned_replies");
  }

  // Empties every table, then checkpoints the WAL and vacuums when no transaction is open.
  @Override
  public final void c() {
    super.a();
    final b_2 _db = g().F();
    try {
      // super.b() sits inside the try so that super.j() in finally runs even if a DELETE throws.
      super.b();
      _db.j("DELETE FROM `conversations`");
      _db.j("DELETE FROM `messages`");
      _db.j("DELETE FROM `session_sync`");
      _db.j("DELETE FROM `radar_visitors`");
      _db.j("DELETE FROM `canned_replies`");
      // Reached only when all five deletes succeed; if one throws, this is skipped and the finally
      // block still runs.
      super.m();
    } finally {
      super.j();
      _db.w("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.q()) {
        _db.j("VACUUM");
      }
    }
  }

  @Override
  public final Map i() {
    // Each DAO maps to an empty list, so none of them requires a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ConversationDao.class, Collections.emptyList());
    _typeConvertersMap.put(MessageDao.class, Collections.emptyList());
    _typeConvertersMap.put(SessionSyncDao.class, Collections.emptyList());
    _typeConvertersMap.put(RadarVisitorDao.class, Collections.emptyList());
    _typeConvertersMap.put(CannedReplyDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set h() {
    // No auto-migration specs are needed; a new empty set is returned on each call.
    final HashSet<Class<? extends Object>> _requiredAutoMigrationSpecs = new HashSet<Class<? extends Object>>();
    return _requiredAutoMigrationSpecs;
  }

  @Override
  public final List f(final LinkedHashMap autoMigrationSpecsMap) {
    // The given spec map is ignored and an empty list is returned, consistent with h() requiring
    // no specs.
    return new ArrayList<Object>();
  }

  @Override
  public final ConversationDao conversationDao() {
    // Unlocked fast path. Because the field is volatile, a DAO set by another thread is seen fully
    // built.
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        // Second check under the lock stops two threads that both saw null from building two DAOs.
        if(_conversationDao == null) {
          _conversationDao = new ConversationDao(this);
        }
        return _conversationDao;
      }
    }
  }

  @Override
  public final MessageDao messageDao() {
    // Same double-checked creation as conversationDao(), guarded by the same lock on this
    // instance.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public final SessionSyncDao sessionSyncDao() {
    // Same double-checked pattern; one SessionSyncDao per database instance.
    if (_sessionSyncDao != null) {
      return _sessionSyncDao;
    } else {
      synchronized(this) {
        if(_sessionSyncDao == null) {
          _sessionSyncDao = new SessionSyncDao(this);
        }
        return _sessionSyncDao;
      }
    }
  }

  @Override
  public final RadarVisitorDao radarVisitorDao() {
    // Same double-checked pattern; one RadarVisitorDao per database instance.
    if (_radarVisitorDao != null) {
      return _radarVisitorDao;
    } else {
      synchronized(this) {
        if(_radarVisitorDao == null) {
          _radarVisitorDao = new RadarVisitorDao(this);
        }
        return _radarVisitorDao;
      }
    }
  }

  @Override
  public final CannedReplyDao cannedReplyDao() {
    // Same double-checked pattern; one CannedReplyDao per database instance.
    if (_cannedReplyDao != null) {
      return _cannedReplyDao;
    } else {
      synchronized(this) {
        if(_cannedReplyDao == null) {
          _cannedReplyDao = new CannedReplyDao(this);
        }
        return _cannedReplyDao;
      }
    }
  }
}

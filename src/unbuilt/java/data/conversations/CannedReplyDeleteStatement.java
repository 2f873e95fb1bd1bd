/*
 * Supplies the SQL text for a shared Room statement, chosen by the kind passed in; one class
 * serves deletes for several tables.
 */
package data.conversations;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CannedReplyDeleteStatement extends SharedSQLiteStatement {
  public final int kind;

  public CannedReplyDeleteStatement(final RoomDatabase database, final int kind) {
    super(database);
    this.kind = kind;
  }

  @Override
  public final String createQuery() {
    // Any kind outside 0 through 4, such as 5 or -1, falls to the radar_visitors delete by id.
    switch (kind) {
      case 0:
        return "DELETE FROM canned_replies WHERE id = ?";

      case 1:
        return "DELETE FROM canned_replies";

      case 2:
        return "DELETE FROM conversations WHERE archived = ?";

      case 3:
        return "DELETE FROM messages WHERE sessionId = ?";

      case 4:
        return "DELETE FROM radar_visitors";

      default:
        return "DELETE FROM radar_visitors WHERE id = ?";
    }
  }
}

/*
 * Room DAO for radar visitors: getAll reads once, and observeAll emits again whenever the table
 * changes.
 */
package data.conversations

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import click.sendchat.agent.data.local.db.RadarVisitorEntity
import kotlinx.coroutines.flow.Flow

/** The cached radar list, kept in the order it was written. */
@Dao
interface RadarVisitorDao {
    @Query("SELECT * FROM radar_visitors")
    suspend fun getAll(): List<RadarVisitorEntity>

    @Query("SELECT * FROM radar_visitors")
    fun observeAll(): Flow<List<RadarVisitorEntity>>

    /**
     * REPLACE overwrites a visitor with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun write(visitors: List<RadarVisitorEntity>)

    /**
     * Observers of observeAll then receive an empty list.
     */
    @Query("DELETE FROM radar_visitors")
    suspend fun clearAll()
}

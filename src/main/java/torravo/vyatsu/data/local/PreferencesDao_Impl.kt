/*
 * Room implementation of PreferencesDao's three database methods. get runs on a read-only
 * connection without a transaction, while put and delete each run in a write transaction. Every
 * method prepares one statement over the preferences table and closes it when done.
 */
package torravo.vyatsu.data.local

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import kotlin.reflect.KClass

@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "REMOVAL"
)
internal class PreferencesDao_Impl(
  __db: RoomDatabase,
) : PreferencesDao {
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  public override suspend fun `get`(key: String): String? {
    val _sql: String = "SELECT `value` FROM preferences WHERE `key` = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _result: String?
        if (_stmt.step()) {
          // A row holding NULL reads as null, the same as a missing key, so callers cannot tell
          // these two cases apart.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The key is the primary key, so OR REPLACE swaps the old row for the new one. No other table
   * references preferences, so the replace cascades nowhere.
   */
  public override suspend fun put(key: String, `value`: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT OR REPLACE INTO preferences (`key`, `value`) VALUES (?, ?)"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _argIndex = 2
      _stmt.bindText(_argIndex, `value`)
      _stmt.step()
    }
  }

  /**
   * When the key is not stored, the DELETE matches no row and completes without error.
   */
  public override suspend fun delete(key: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM preferences WHERE `key` = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Room implementation of GroupDao over the groups and group_periods tables. Writes go through
 * performSuspending with isReadOnly false and a transaction, and reads use a read-only connection
 * without one. observeAll instead uses createFlow and re-queries whenever groups changes. Each
 * read prepares a statement, looks up its columns by name, walks the rows with step and closes the
 * statement in finally. Seasons go to and from text through the two private helpers, not through a
 * registered converter.
 */
package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.Season

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "REMOVAL"
)
internal class GroupDao_Impl(
  __db: RoomDatabase,
) : GroupDao {
  private val __db: RoomDatabase

  /**
   * Periods are only ever inserted, never upserted. Replacing a group's periods therefore means
   * calling deleteAllPeriods and then insertPeriods.
   */
  private val __insertAdapterOfGroupPeriodEntity: EntityInsertAdapter<GroupPeriodEntity>

  /**
   * Groups are written only through this upsert, so an existing group keeps its rows in other
   * tables.
   */
  private val __upsertAdapterOfGroupEntity: EntityUpsertAdapter<GroupEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGroupPeriodEntity = object : EntityInsertAdapter<GroupPeriodEntity>() {
      // A zero id is bound as NULL through nullif, so SQLite assigns a new rowid. OR ABORT fails
      // the insert on a conflicting row instead of overwriting it.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `group_periods` (`id`,`groupId`,`season`,`weekStart`,`weekEnd`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GroupPeriodEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.groupId)
        statement.bindText(3, __Season_enumToString(entity.season))
        statement.bindLong(4, entity.weekStart)
        statement.bindLong(5, entity.weekEnd)
      }
    }
    // The upsert tries the plain insert first and, when it fails on the primary key (a unique
    // constraint), runs the update for the same entity. The row is changed in place, never deleted,
    // so ON DELETE CASCADE does not remove the group's periods and schedules, as an
    // INSERT OR REPLACE would.
    this.__upsertAdapterOfGroupEntity = EntityUpsertAdapter<GroupEntity>(object : EntityInsertAdapter<GroupEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `groups` (`id`,`name`,`faculty`,`lastSyncedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GroupEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.faculty)
        // syncedAt is written to the lastSyncedAt column, the name that observeAll and maxSyncedAt
        // read back.
        statement.bindLong(4, entity.syncedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<GroupEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `groups` SET `id` = ?,`name` = ?,`faculty` = ?,`lastSyncedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GroupEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.faculty)
        statement.bindLong(4, entity.syncedAt)
        // The fifth placeholder is the WHERE id, so SET id = ? writes back the same value and the
        // key never changes.
        statement.bindText(5, entity.id)
      }
    })
  }

  /**
   * All rows are written in one transaction, so a failure leaves none of them stored.
   */
  public override suspend fun insertAll(groups: List<GroupEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGroupEntity.upsert(_connection, groups)
  }

  /**
   * One transaction for the whole batch. Because the insert uses OR ABORT, a nonzero id that
   * already exists throws, and none of the batch's rows stay stored.
   */
  public override suspend fun insertPeriods(periods: List<GroupPeriodEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupPeriodEntity.insert(_connection, periods)
  }

  public override fun observeAll(): Flow<List<GroupEntity>> {
    // The ORDER BY is done in SQL, so the list reaches the picker already sorted by faculty and
    // then name.
    val _sql: String = "SELECT * FROM `groups` ORDER BY faculty, name"
    // Watches only groups: inserting or deleting periods does not re-emit. The first emission
    // comes right after collection starts.
    return createFlow(__db, false, arrayOf("groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up once, before the loop. A missing column throws instead of
        // reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfFaculty: Int = getColumnIndexOrThrow(_stmt, "faculty")
        val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncedAt")
        val _result: MutableList<GroupEntity> = mutableListOf()
        // step returns false after the last row, so an empty table gives an empty list rather than
        // null.
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpFaculty: String
          _tmpFaculty = _stmt.getText(_columnIndexOfFaculty)
          val _tmpSyncedAt: Long
          _tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
          _item = GroupEntity(_tmpId,_tmpName,_tmpFaculty,_tmpSyncedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // finally closes the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getFaculties(): List<String> {
    val _sql: String = "SELECT DISTINCT faculty FROM `groups` ORDER BY faculty"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects a single column, so index 0 is read directly without a name lookup.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun maxSyncedAt(): Long? {
    // MAX over an empty table still yields one row, holding NULL, which reads back as null.
    val _sql: String = "SELECT MAX(lastSyncedAt) FROM `groups`"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          // A MAX query always returns a row, so this branch only guards against the unexpected.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): GroupEntity? {
    val _sql: String = "SELECT * FROM `groups` WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfFaculty: Int = getColumnIndexOrThrow(_stmt, "faculty")
        val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncedAt")
        val _result: GroupEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpFaculty: String
          _tmpFaculty = _stmt.getText(_columnIndexOfFaculty)
          val _tmpSyncedAt: Long
          _tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
          _result = GroupEntity(_tmpId,_tmpName,_tmpFaculty,_tmpSyncedAt)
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
   * For example, with todayEpoch 20000, a period spanning 19990..19996 is dropped and one spanning
   * 19997..20003 is kept.
   */
  public override suspend fun getCurrentAndFuturePeriods(groupId: String, todayEpoch: Long): List<GroupPeriodEntity> {
    // A period ending today still counts as current.
    val _sql: String = "SELECT * FROM group_periods WHERE groupId = ? AND weekEnd >= ? ORDER BY weekStart"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, todayEpoch)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfWeekStart: Int = getColumnIndexOrThrow(_stmt, "weekStart")
        val _columnIndexOfWeekEnd: Int = getColumnIndexOrThrow(_stmt, "weekEnd")
        val _result: MutableList<GroupPeriodEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupPeriodEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpSeason: Season
          // An unknown season text throws here and fails the whole query, unlike Converters, which
          // falls back to a default.
          _tmpSeason = __Season_stringToEnum(_stmt.getText(_columnIndexOfSeason))
          val _tmpWeekStart: Long
          _tmpWeekStart = _stmt.getLong(_columnIndexOfWeekStart)
          val _tmpWeekEnd: Long
          _tmpWeekEnd = _stmt.getLong(_columnIndexOfWeekEnd)
          _item = GroupPeriodEntity(_tmpId,_tmpGroupId,_tmpSeason,_tmpWeekStart,_tmpWeekEnd)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every period of every group. Groups, schedules, days and lessons are left alone.
   */
  public override suspend fun deleteAllPeriods(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM group_periods"
    // use closes the statement after the single step that runs the DELETE.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Seasons are stored as their constant names, as in ScheduleDao_Impl.
   */
  private fun __Season_enumToString(_value: Season): String = when (_value) {
    // The when covers every Season constant. A new constant needs a branch here and one in
    // __Season_stringToEnum.
    Season.AUTUMN -> "AUTUMN"
    Season.SPRING -> "SPRING"
  }

  /**
   * The reverse of __Season_enumToString. Text it does not recognise throws
   * IllegalArgumentException.
   */
  private fun __Season_stringToEnum(_value: String): Season = when (_value) {
    "AUTUMN" -> Season.AUTUMN
    "SPRING" -> Season.SPRING
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Empty because Season is handled by the private helpers above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

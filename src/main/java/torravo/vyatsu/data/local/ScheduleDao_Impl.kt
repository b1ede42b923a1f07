/*
 * Persists a study group's weekly schedules, their days and each day's lessons in SQLite through
 * Room, and reads them back ordered by week or by date. Writes run inside a write transaction via
 * performSuspending, one-shot reads run read-only outside a transaction, and the observe methods
 * wrap the same queries in flows from createFlow that re-run when a listed table changes. Rows are
 * linked only by ids: reads join lessons.dayId to days.id and days.scheduleId to schedules.id. So
 * the id returned by insertSchedule has to go into each day, and the ids returned by insertDays
 * into each lesson, in that order. Season is stored as its constant name by two private helpers,
 * while LessonType goes through one shared Converters instance.
 */
package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.LessonType
import torravo.vyatsu.domain.model.Season

import androidx.room.EntityInsertAdapter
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
/**
 * Implements ScheduleDao against the given RoomDatabase; statement preparation, binding and row
 * mapping all happen here, and the only state kept is the database, the converters and three
 * insert adapters built once in init.
 */
internal class ScheduleDao_Impl(
  __db: RoomDatabase,
) : ScheduleDao {
  /**
   * Database used for every connection, both for write transactions and for the flows that watch
   * table invalidation.
   */
  private val __db: RoomDatabase

  /**
   * Created once per DAO and used for both directions of the LessonType column mapping, so what
   * the lesson adapter writes is what the lesson reads decode.
   */
  private val __converters: Converters = Converters()

  /**
   * Each adapter is built once in init and reused for every insert; it pairs an SQL statement with
   * a bind function that fills the placeholders by position.
   */
  private val __insertAdapterOfScheduleEntity: EntityInsertAdapter<ScheduleEntity>

  private val __insertAdapterOfDayEntity: EntityInsertAdapter<DayEntity>

  private val __insertAdapterOfLessonEntity: EntityInsertAdapter<LessonEntity>
  init {
    this.__db = __db
    // A schedule whose id is 0 binds 0, which nullif turns into NULL so SQLite assigns a fresh
    // rowid; any nonzero id is inserted as given. OR ABORT means a constraint conflict makes the
    // statement throw, so the write transaction does not commit, instead of replacing the existing
    // schedule.
    this.__insertAdapterOfScheduleEntity = object : EntityInsertAdapter<ScheduleEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `schedules` (`id`,`groupId`,`season`,`weekStart`,`weekEnd`,`lastSyncedAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ScheduleEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.groupId)
        // Stores the constant name, for example Season.AUTUMN becomes the text AUTUMN, which is
        // also what deleteSchedule's season argument has to match.
        statement.bindText(3, __Season_enumToString(entity.season))
        statement.bindLong(4, entity.weekStart)
        statement.bindLong(5, entity.weekEnd)
        statement.bindLong(6, entity.lastSyncedAt)
      }
    }
    // Unlike schedules, a day that conflicts with an existing row replaces it, so re-inserting a
    // day with the same nonzero id overwrites that row rather than failing.
    this.__insertAdapterOfDayEntity = object : EntityInsertAdapter<DayEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `days` (`id`,`scheduleId`,`date`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DayEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.scheduleId)
        statement.bindLong(3, entity.date)
      }
    }
    // Lessons also use OR REPLACE and the same nullif id rule; the fourteen placeholders are bound
    // in the column order listed here, so adding a column means changing both this list and bind.
    this.__insertAdapterOfLessonEntity = object : EntityInsertAdapter<LessonEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `lessons` (`id`,`dayId`,`date`,`slotIndex`,`start`,`end`,`lessonIndex`,`raw`,`room`,`groupName`,`subgroup`,`subject`,`type`,`teacher`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LessonEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.dayId)
        statement.bindLong(3, entity.date)
        // The Int fields slotIndex, start, end and lessonIndex are widened to Long because
        // SQLiteStatement binds integers only as Long.
        statement.bindLong(4, entity.slotIndex.toLong())
        statement.bindLong(5, entity.start.toLong())
        statement.bindLong(6, entity.end.toLong())
        statement.bindLong(7, entity.lessonIndex.toLong())
        statement.bindText(8, entity.raw)
        // Nullable text columns bind an explicit NULL when the value is absent, since bindText
        // takes a non-null String.
        val _tmpRoom: String? = entity.room
        if (_tmpRoom == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRoom)
        }
        val _tmpGroupName: String? = entity.groupName
        if (_tmpGroupName == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpGroupName)
        }
        val _tmpSubgroup: String? = entity.subgroup
        if (_tmpSubgroup == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpSubgroup)
        }
        val _tmpSubject: String? = entity.subject
        if (_tmpSubject == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpSubject)
        }
        // Type is always bound as text in whatever form Converters produces; both lesson reads
        // decode it with the matching stringToLessonType.
        statement.bindText(13, __converters.lessonTypeToString(entity.type))
        val _tmpTeacher: String? = entity.teacher
        if (_tmpTeacher == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpTeacher)
        }
      }
    }
  }

  /**
   * Runs with isReadOnly false and inTransaction true, and returns the new row's id, which callers
   * use as scheduleId for the days they insert next.
   */
  public override suspend fun insertSchedule(schedule: ScheduleEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfScheduleEntity.insertAndReturnId(_connection, schedule)
    _result
  }

  /**
   * Inserts all days in one transaction and returns their row ids, one per element and in input
   * order; an empty list inserts nothing and returns an empty list.
   */
  public override suspend fun insertDays(days: List<DayEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfDayEntity.insertAndReturnIdsList(_connection, days)
    _result
  }

  /**
   * Returns no ids, since no query here joins on a lesson's id.
   */
  public override suspend fun insertLessons(lessons: List<LessonEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLessonEntity.insert(_connection, lessons)
  }

  /**
   * Newest week first because of ORDER BY weekStart DESC.
   */
  public override fun observeSchedules(groupId: String): Flow<List<ScheduleEntity>> {
    val _sql: String = "SELECT * FROM schedules WHERE groupId = ? ORDER BY weekStart DESC"
    // Only the schedules table is watched, so changes to days or lessons alone do not trigger a
    // new emission; each emission is a fresh list built by re-running the query.
    return createFlow(__db, false, arrayOf("schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a row fails to map, for example when
      // season holds text other than AUTUMN or SPRING.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        // Column positions are looked up by name once per query, before stepping; an absent column
        // throws rather than reading the wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfWeekStart: Int = getColumnIndexOrThrow(_stmt, "weekStart")
        val _columnIndexOfWeekEnd: Int = getColumnIndexOrThrow(_stmt, "weekEnd")
        val _columnIndexOfLastSyncedAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncedAt")
        val _result: MutableList<ScheduleEntity> = mutableListOf()
        // Each step advances to the next row; a group with no schedules yields an empty list, not
        // null.
        while (_stmt.step()) {
          val _item: ScheduleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpSeason: Season
          _tmpSeason = __Season_stringToEnum(_stmt.getText(_columnIndexOfSeason))
          val _tmpWeekStart: Long
          _tmpWeekStart = _stmt.getLong(_columnIndexOfWeekStart)
          val _tmpWeekEnd: Long
          _tmpWeekEnd = _stmt.getLong(_columnIndexOfWeekEnd)
          val _tmpLastSyncedAt: Long
          _tmpLastSyncedAt = _stmt.getLong(_columnIndexOfLastSyncedAt)
          _item = ScheduleEntity(_tmpId,_tmpGroupId,_tmpSeason,_tmpWeekStart,_tmpWeekEnd,_tmpLastSyncedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as observeSchedules, but run once read-only with no transaction and
   * returned directly.
   */
  public override suspend fun getSchedules(groupId: String): List<ScheduleEntity> {
    val _sql: String = "SELECT * FROM schedules WHERE groupId = ? ORDER BY weekStart DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfWeekStart: Int = getColumnIndexOrThrow(_stmt, "weekStart")
        val _columnIndexOfWeekEnd: Int = getColumnIndexOrThrow(_stmt, "weekEnd")
        val _columnIndexOfLastSyncedAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncedAt")
        val _result: MutableList<ScheduleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpSeason: Season
          _tmpSeason = __Season_stringToEnum(_stmt.getText(_columnIndexOfSeason))
          val _tmpWeekStart: Long
          _tmpWeekStart = _stmt.getLong(_columnIndexOfWeekStart)
          val _tmpWeekEnd: Long
          _tmpWeekEnd = _stmt.getLong(_columnIndexOfWeekEnd)
          val _tmpLastSyncedAt: Long
          _tmpLastSyncedAt = _stmt.getLong(_columnIndexOfLastSyncedAt)
          _item = ScheduleEntity(_tmpId,_tmpGroupId,_tmpSeason,_tmpWeekStart,_tmpWeekEnd,_tmpLastSyncedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The inner join keeps only days whose scheduleId points at a schedule of this group; days from
   * every week of the group come back together, sorted by date ascending.
   */
  public override suspend fun getDaysForGroup(groupId: String): List<DayEntity> {
    val _sql: String =
        "SELECT days.* FROM days INNER JOIN schedules ON schedules.id = days.scheduleId WHERE schedules.groupId = ? ORDER BY days.date"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScheduleId: Int = getColumnIndexOrThrow(_stmt, "scheduleId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _result: MutableList<DayEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DayEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpScheduleId: Long
          _tmpScheduleId = _stmt.getLong(_columnIndexOfScheduleId)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          _item = DayEntity(_tmpId,_tmpScheduleId,_tmpDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lessons are reached through two inner joins, so a lesson whose day or schedule row is missing
   * is left out. Sorting by date, then slotIndex, then lessonIndex places, for example, two
   * lessons in slot 2 of one date in lessonIndex order after everything in slot 1 of that date.
   */
  public override suspend fun getLessonsForGroup(groupId: String): List<LessonEntity> {
    val _sql: String =
        "SELECT lessons.* FROM lessons INNER JOIN days ON days.id = lessons.dayId INNER JOIN schedules ON schedules.id = days.scheduleId WHERE schedules.groupId = ? ORDER BY lessons.date, lessons.slotIndex, lessons.lessonIndex"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDayId: Int = getColumnIndexOrThrow(_stmt, "dayId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSlotIndex: Int = getColumnIndexOrThrow(_stmt, "slotIndex")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfEnd: Int = getColumnIndexOrThrow(_stmt, "end")
        val _columnIndexOfLessonIndex: Int = getColumnIndexOrThrow(_stmt, "lessonIndex")
        val _columnIndexOfRaw: Int = getColumnIndexOrThrow(_stmt, "raw")
        val _columnIndexOfRoom: Int = getColumnIndexOrThrow(_stmt, "room")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfSubgroup: Int = getColumnIndexOrThrow(_stmt, "subgroup")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTeacher: Int = getColumnIndexOrThrow(_stmt, "teacher")
        val _result: MutableList<LessonEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LessonEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDayId: Long
          _tmpDayId = _stmt.getLong(_columnIndexOfDayId)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpSlotIndex: Int
          // Stored integers come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits; values written by the lesson adapter came from Int fields and so
          // round-trip unchanged.
          _tmpSlotIndex = _stmt.getLong(_columnIndexOfSlotIndex).toInt()
          val _tmpStart: Int
          _tmpStart = _stmt.getLong(_columnIndexOfStart).toInt()
          val _tmpEnd: Int
          _tmpEnd = _stmt.getLong(_columnIndexOfEnd).toInt()
          val _tmpLessonIndex: Int
          _tmpLessonIndex = _stmt.getLong(_columnIndexOfLessonIndex).toInt()
          val _tmpRaw: String
          _tmpRaw = _stmt.getText(_columnIndexOfRaw)
          // isNull is checked before getText so that a missing room becomes Kotlin null rather
          // than being read as text; the same pattern follows for groupName, subgroup, subject and
          // teacher.
          val _tmpRoom: String?
          if (_stmt.isNull(_columnIndexOfRoom)) {
            _tmpRoom = null
          } else {
            _tmpRoom = _stmt.getText(_columnIndexOfRoom)
          }
          val _tmpGroupName: String?
          if (_stmt.isNull(_columnIndexOfGroupName)) {
            _tmpGroupName = null
          } else {
            _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          }
          val _tmpSubgroup: String?
          if (_stmt.isNull(_columnIndexOfSubgroup)) {
            _tmpSubgroup = null
          } else {
            _tmpSubgroup = _stmt.getText(_columnIndexOfSubgroup)
          }
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          // Type is read without a null check because the adapter always binds it as text.
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          val _tmpType: LessonType
          _tmpType = __converters.stringToLessonType(_tmp)
          val _tmpTeacher: String?
          if (_stmt.isNull(_columnIndexOfTeacher)) {
            _tmpTeacher = null
          } else {
            _tmpTeacher = _stmt.getText(_columnIndexOfTeacher)
          }
          _item =
              LessonEntity(_tmpId,_tmpDayId,_tmpDate,_tmpSlotIndex,_tmpStart,_tmpEnd,_tmpLessonIndex,_tmpRaw,_tmpRoom,_tmpGroupName,_tmpSubgroup,_tmpSubject,_tmpType,_tmpTeacher)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Watches days and schedules, so deleting a schedule or rewriting a day re-runs the query;
   * lesson changes alone do not.
   */
  public override fun observeDaysForGroup(groupId: String): Flow<List<DayEntity>> {
    val _sql: String =
        "SELECT days.* FROM days INNER JOIN schedules ON schedules.id = days.scheduleId WHERE schedules.groupId = ? ORDER BY days.date"
    return createFlow(__db, false, arrayOf("days", "schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScheduleId: Int = getColumnIndexOrThrow(_stmt, "scheduleId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _result: MutableList<DayEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DayEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpScheduleId: Long
          _tmpScheduleId = _stmt.getLong(_columnIndexOfScheduleId)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          _item = DayEntity(_tmpId,_tmpScheduleId,_tmpDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Watches all three tables the joins read, so a change to any of them re-emits the full ordered
   * lesson list for the group.
   */
  public override fun observeLessonsForGroup(groupId: String): Flow<List<LessonEntity>> {
    val _sql: String =
        "SELECT lessons.* FROM lessons INNER JOIN days ON days.id = lessons.dayId INNER JOIN schedules ON schedules.id = days.scheduleId WHERE schedules.groupId = ? ORDER BY lessons.date, lessons.slotIndex, lessons.lessonIndex"
    return createFlow(__db, false, arrayOf("lessons", "days", "schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDayId: Int = getColumnIndexOrThrow(_stmt, "dayId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSlotIndex: Int = getColumnIndexOrThrow(_stmt, "slotIndex")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfEnd: Int = getColumnIndexOrThrow(_stmt, "end")
        val _columnIndexOfLessonIndex: Int = getColumnIndexOrThrow(_stmt, "lessonIndex")
        val _columnIndexOfRaw: Int = getColumnIndexOrThrow(_stmt, "raw")
        val _columnIndexOfRoom: Int = getColumnIndexOrThrow(_stmt, "room")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfSubgroup: Int = getColumnIndexOrThrow(_stmt, "subgroup")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTeacher: Int = getColumnIndexOrThrow(_stmt, "teacher")
        val _result: MutableList<LessonEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LessonEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDayId: Long
          _tmpDayId = _stmt.getLong(_columnIndexOfDayId)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpSlotIndex: Int
          _tmpSlotIndex = _stmt.getLong(_columnIndexOfSlotIndex).toInt()
          val _tmpStart: Int
          _tmpStart = _stmt.getLong(_columnIndexOfStart).toInt()
          val _tmpEnd: Int
          _tmpEnd = _stmt.getLong(_columnIndexOfEnd).toInt()
          val _tmpLessonIndex: Int
          _tmpLessonIndex = _stmt.getLong(_columnIndexOfLessonIndex).toInt()
          val _tmpRaw: String
          _tmpRaw = _stmt.getText(_columnIndexOfRaw)
          val _tmpRoom: String?
          if (_stmt.isNull(_columnIndexOfRoom)) {
            _tmpRoom = null
          } else {
            _tmpRoom = _stmt.getText(_columnIndexOfRoom)
          }
          val _tmpGroupName: String?
          if (_stmt.isNull(_columnIndexOfGroupName)) {
            _tmpGroupName = null
          } else {
            _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          }
          val _tmpSubgroup: String?
          if (_stmt.isNull(_columnIndexOfSubgroup)) {
            _tmpSubgroup = null
          } else {
            _tmpSubgroup = _stmt.getText(_columnIndexOfSubgroup)
          }
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          val _tmpType: LessonType
          _tmpType = __converters.stringToLessonType(_tmp)
          val _tmpTeacher: String?
          if (_stmt.isNull(_columnIndexOfTeacher)) {
            _tmpTeacher = null
          } else {
            _tmpTeacher = _stmt.getText(_columnIndexOfTeacher)
          }
          _item =
              LessonEntity(_tmpId,_tmpDayId,_tmpDate,_tmpSlotIndex,_tmpStart,_tmpEnd,_tmpLessonIndex,_tmpRaw,_tmpRoom,_tmpGroupName,_tmpSubgroup,_tmpSubject,_tmpType,_tmpTeacher)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the days of one schedule by scheduleId; with no matching rows it completes without
   * error. The statement itself touches only the days table.
   */
  public override suspend fun deleteDaysForSchedule(scheduleId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM days WHERE scheduleId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, scheduleId)
      // A single step runs the DELETE, which returns no rows.
      _stmt.step()
    }
  }

  /**
   * Changes only lastSyncedAt of the schedule with this id; an unknown id updates zero rows and
   * does not fail.
   */
  public override suspend fun updateLastSyncedAt(scheduleId: Long, lastSyncedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE schedules SET lastSyncedAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, lastSyncedAt)
      _argIndex = 2
      _stmt.bindLong(_argIndex, scheduleId)
      _stmt.step()
    }
  }

  /**
   * Matches one week by three values; season is compared as raw text, so callers must pass the
   * stored constant name such as SPRING, and a value written any other way deletes nothing.
   */
  public override suspend fun deleteSchedule(
    groupId: String,
    season: String,
    weekStart: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM schedules WHERE groupId = ? AND season = ? AND weekStart = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 2
      _stmt.bindText(_argIndex, season)
      _argIndex = 3
      _stmt.bindLong(_argIndex, weekStart)
      _stmt.step()
    }
  }

  /**
   * Removes every schedule row of the group in one statement; the statement itself touches only
   * the schedules table.
   */
  public override suspend fun deleteAll(groupId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM schedules WHERE groupId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    }
  }

  // Deletes all schedules of the group except the `keep` newest by weekStart.
  public override suspend fun trim(groupId: String, keep: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "\n        DELETE FROM schedules\n        WHERE groupId = ?\n          AND id NOT IN (\n              SELECT id FROM schedules\n              WHERE groupId = ?\n              ORDER BY weekStart DESC\n              LIMIT ?\n          )\n        "
    // groupId is bound twice because it fills both the outer filter and the subquery. With five
    // schedules and keep 3, the subquery returns the ids of the three highest weekStart values and
    // the two older rows are deleted. keep 0 leaves the subquery empty and deletes all of the
    // group's schedules, while a negative keep means no limit in SQLite and deletes nothing. Ties
    // on weekStart at the cutoff are kept or deleted in an unspecified order.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 3
      _stmt.bindLong(_argIndex, keep.toLong())
      _stmt.step()
    }
  }

  /**
   * The when has no else branch, so adding a Season constant stops compilation until a mapping is
   * added here.
   */
  private fun __Season_enumToString(_value: Season): String = when (_value) {
    Season.AUTUMN -> "AUTUMN"
    Season.SPRING -> "SPRING"
  }

  /**
   * Inverse of the helper above; any other stored text throws IllegalArgumentException, which
   * escapes from the read call or from the flow collecting it.
   */
  private fun __Season_stringToEnum(_value: String): Season = when (_value) {
    "AUTUMN" -> Season.AUTUMN
    "SPRING" -> Season.SPRING
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Reports no required converter classes; the Converters used above is constructed directly in
     * this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Builds, removes and checks an SQLite schema for two parallel timetable trees plus a key-value
 * table, working on whatever connection it is handed. Groups own periods and schedules, schedules
 * own days, and days own lessons; departments mirror this with department_periods,
 * teacher_schedules, teacher_days and teacher_lessons, and preferences stands alone.
 * createAllTables and onValidateSchema describe the same eleven tables, one as SQL and one as
 * expected TableInfo shapes, and the second is compared against the live database. onOpen turns on
 * foreign keys, which is what makes the ON DELETE CASCADE chains in the schema take effect. The
 * only shared state is the database field, which only onOpen reads.
 */
package torravo.vyatsu.data.local;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates, drops, opens, cleans up after migration and validates the schema of the database it is
 * given. Any change to a CREATE statement in createAllTables must be mirrored in onValidateSchema,
 * or validation fails.
 */
public final class ScheduleDatabaseDelegate extends RoomOpenDelegate {
    /**
     * Held so onOpen can reach initInvalidationTracker; no other method here reads it.
     */
    public final AppDatabase_Impl database;

    /**
     * The first super argument, 4, is the schema version Room compares with the version stored in
     * the file to decide whether migrations must run. The third argument is a second hash that
     * Room also accepts when it checks the stored one.
     */
    public ScheduleDatabaseDelegate(final AppDatabase_Impl database) {
        // The identity hash (second argument) is the same hash that createAllTables writes into
        // room_master_table. The two must change together.
        super(4, "38abab3f8c5b39625b6a4de9d58968ca", "8e9ed3adf294c7338b6bac88b6c8edba");
        // The reference is kept as given; nothing in this class opens or closes the database
        // itself.
        this.database = database;
    }

    /**
     * Runs on a database with no tables. Every statement uses IF NOT EXISTS, so a table or index
     * already present is left as it is, even if its definition differs, rather than raising an
     * error. Each index comes right after its table, because CREATE INDEX on a missing table
     * fails. Parent tables come before their children, so each REFERENCES target already exists.
     */
    @Override
    public void createAllTables(final SQLiteConnection db) {
        // Group ids are text primary keys, so inserting an existing id conflicts instead of adding
        // a second row.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `groups` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `faculty` TEXT NOT NULL, `lastSyncedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Deleting a group cascades to its periods. The groupId index below lets that cascade and
        // lookups by group avoid a full table scan.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `group_periods` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT NOT NULL, `season` TEXT NOT NULL, `weekStart` INTEGER NOT NULL, `weekEnd` INTEGER NOT NULL, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A plain index like this one allows any number of rows with the same groupId; only the
        // UNIQUE index further down limits duplicates.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_group_periods_groupId` ON `group_periods` (`groupId`)");
        // Deleting a group also cascades to its schedules. Each schedule then cascades to its days
        // and each day to its lessons, so one delete clears the whole chain.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT NOT NULL, `season` TEXT NOT NULL, `weekStart` INTEGER NOT NULL, `weekEnd` INTEGER NOT NULL, `lastSyncedAt` INTEGER NOT NULL, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_schedules_groupId` ON `schedules` (`groupId`)");
        // Allows at most one schedule per group, season and starting week. A second row with the
        // same three values violates this index.
        SQLite.execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS `index_schedules_groupId_season_weekStart` ON `schedules` (`groupId`, `season`, `weekStart`)");
        // Days hang off schedules, not groups, so deleting a group reaches a day only through its
        // schedule. Nothing here stops two day rows with the same scheduleId and date.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `days` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scheduleId` INTEGER NOT NULL, `date` INTEGER NOT NULL, FOREIGN KEY(`scheduleId`) REFERENCES `schedules`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_days_scheduleId` ON `days` (`scheduleId`)");
        // Lets day lookups by date avoid scanning the days of every schedule.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_days_date` ON `days` (`date`)");
        // Unlike teacher_lessons, teacher is nullable here. The nullable text columns are room,
        // groupName, subgroup, subject and teacher.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `lessons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dayId` INTEGER NOT NULL, `date` INTEGER NOT NULL, `slotIndex` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `lessonIndex` INTEGER NOT NULL, `raw` TEXT NOT NULL, `room` TEXT, `groupName` TEXT, `subgroup` TEXT, `subject` TEXT, `type` TEXT NOT NULL, `teacher` TEXT, FOREIGN KEY(`dayId`) REFERENCES `days`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes dayId so the cascade from days and per-day lesson lookups avoid a full scan of
        // lessons.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_lessons_dayId` ON `lessons` (`dayId`)");
        // Lessons carry their own date column, so queries by date can use this index without
        // joining days.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_lessons_date` ON `lessons` (`date`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_lessons_subject` ON `lessons` (`subject`)");
        // Rows where room or subject is NULL are still entered in these indexes. Each insert or
        // update of an indexed column also writes to the matching index, and lessons has four of
        // them.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_lessons_room` ON `lessons` (`room`)");
        // Key-value store with one row per key.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `preferences` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
        // Departments use a text primary key named departmentId instead of id, so inserting an
        // existing departmentId conflicts, just as for groups.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `departments` (`departmentId` TEXT NOT NULL, `name` TEXT NOT NULL, `faculty` TEXT NOT NULL, `lastSyncedAt` INTEGER NOT NULL, PRIMARY KEY(`departmentId`))");
        // Department tables reference departmentId rather than an id column. The foreign key and
        // validation below use that name.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `department_periods` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `departmentId` TEXT NOT NULL, `season` TEXT NOT NULL, `weekStart` INTEGER NOT NULL, `weekEnd` INTEGER NOT NULL, FOREIGN KEY(`departmentId`) REFERENCES `departments`(`departmentId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Serves the cascade from departments and lookups of periods by department.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_department_periods_departmentId` ON `department_periods` (`departmentId`)");
        // Same shape as schedules but keyed to departments. Deleting a department cascades here
        // and on through teacher_days to teacher_lessons.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `teacher_schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `departmentId` TEXT NOT NULL, `season` TEXT NOT NULL, `weekStart` INTEGER NOT NULL, `weekEnd` INTEGER NOT NULL, `lastSyncedAt` INTEGER NOT NULL, FOREIGN KEY(`departmentId`) REFERENCES `departments`(`departmentId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Same role as index_schedules_groupId, keyed on departmentId.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_teacher_schedules_departmentId` ON `teacher_schedules` (`departmentId`)");
        // Allows at most one teacher schedule per department, season and starting week.
        SQLite.execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS `index_teacher_schedules_departmentId_season_weekStart` ON `teacher_schedules` (`departmentId`, `season`, `weekStart`)");
        // The column is named scheduleId, as in days, but it points at teacher_schedules, so
        // teacher days and group days never share a parent table.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `teacher_days` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scheduleId` INTEGER NOT NULL, `date` INTEGER NOT NULL, FOREIGN KEY(`scheduleId`) REFERENCES `teacher_schedules`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_teacher_days_scheduleId` ON `teacher_days` (`scheduleId`)");
        // Same role as index_days_date, for teacher days.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_teacher_days_date` ON `teacher_days` (`date`)");
        // Here teacher is NOT NULL, so a teacher lesson cannot be stored without a teacher.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `teacher_lessons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dayId` INTEGER NOT NULL, `date` INTEGER NOT NULL, `slotIndex` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `lessonIndex` INTEGER NOT NULL, `raw` TEXT NOT NULL, `room` TEXT, `groupName` TEXT, `subgroup` TEXT, `subject` TEXT, `type` TEXT NOT NULL, `teacher` TEXT NOT NULL, FOREIGN KEY(`dayId`) REFERENCES `teacher_days`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The indexes here cover dayId, teacher, room and subject. Unlike lessons, teacher_lessons
        // has no index on date.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_teacher_lessons_dayId` ON `teacher_lessons` (`dayId`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_teacher_lessons_teacher` ON `teacher_lessons` (`teacher`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_teacher_lessons_room` ON `teacher_lessons` (`room`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_teacher_lessons_subject` ON `teacher_lessons` (`subject`)");
        // Holds the identity hash. INSERT OR REPLACE with the fixed row id keeps a single row, so
        // calling this again overwrites the hash instead of adding rows.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room reads this row on later opens and compares it with the hashes given to the
        // constructor, so the string here decides whether an existing file is accepted.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '38abab3f8c5b39625b6a4de9d58968ca')");
    }

    /**
     * Drops every table that createAllTables makes except room_master_table. IF EXISTS makes each
     * drop a no-op when the table is already gone. With foreign keys on, SQLite runs an implicit
     * DELETE before dropping a table. Dropping groups first therefore cascades deletes into
     * group_periods, schedules, days and lessons. Because every reference is ON DELETE CASCADE,
     * child rows never block a drop. Indexes go away with their tables, so none is dropped by
     * name.
     */
    @Override
    public void dropAllTables(final SQLiteConnection db) {
        // room_master_table is not dropped. Its row is overwritten by the next createAllTables.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `groups`");
        // The drops follow creation order. A child dropped after its parent has already been
        // emptied by the parent's implicit delete.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `group_periods`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `schedules`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `days`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `lessons`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `preferences`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `departments`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `department_periods`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `teacher_schedules`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `teacher_days`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `teacher_lessons`");
    }

    /**
     * Nothing runs after the tables are first created; all schema work happens in createAllTables.
     */
    @Override
    public void onCreate(final SQLiteConnection db) {
    }

    @Override
    public void onOpen(final SQLiteConnection db) {
        SQLite.execSQL(db, "PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection, the same call Room's generated code
        // makes. On a writable connection (PRAGMA query_only off) it keeps temporary storage in
        // memory, lets triggers fire on changes made by other triggers, recreates
        // room_table_modification_log empty (as a TEMP table unless temp tracking is disabled) and
        // marks the observed tables for a resync. The tracker internals it touches are not
        // reachable from Java, and internalInitInvalidationTracker is protected, so the call goes
        // through a bridge on AppDatabase_Impl.
        this.database.initInvalidationTracker(db);
    }

    /**
     * Nothing is done before migrations start.
     */
    @Override
    public void onPreMigrate(final SQLiteConnection db) {
    }

    /**
     * Only triggers are cleaned up after migrations. Tables and rows are left as the migrations
     * produced them.
     */
    @Override
    public void onPostMigrate(final SQLiteConnection db) {
        // Collects every trigger name before dropping anything. The drops then run only after the
        // query on sqlite_master is closed, and never while it is still being read.
        final ArrayList<String> _triggerNames = new ArrayList<String>();
        // Try-with-resources closes the statement even if step or getText throws, so the read is
        // always released before any drop begins.
        try (SQLiteStatement _stmt = db.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'")) {
            // step returns true once per trigger row and false when the rows run out. With no
            // triggers the list stays empty and the loop below does nothing.
            while (_stmt.step()) {
                _triggerNames.add(_stmt.getText(0));
            }
        }
        for (String triggerName : _triggerNames) {
            // Only triggers with this prefix are dropped, and all other triggers are kept. None of
            // the tables created here carries such triggers, so any that exist are removed.
            if (triggerName.startsWith("room_fts_content_sync_")) {
                // The name is taken as stored in sqlite_master. IF EXISTS keeps the drop from
                // failing if the trigger is already gone when it runs.
                SQLite.execSQL(db, "DROP TRIGGER IF EXISTS " + triggerName);
            }
        }
    }

    /**
     * Each expected table is built from three parts: an ordered map of columns, a set of foreign
     * keys and a set of indexes. TableInfo.equals compares the name, columns, foreign keys and
     * indexes with what is read back. Column types are compared by their SQLite affinity, so the
     * INTEGER and TEXT strings here must agree with the SQL. A table missing from the database
     * reads back with no columns, so it fails when its turn comes.
     */
    @Override
    public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection db) {
        // Builds the expected shape of each table and compares it with what the database holds.
        // Tables are checked in this order, and the first mismatch is returned at once, so later
        // tables go unchecked.
        final Map<String, TableInfo.Column> _columnsGroups = new LinkedHashMap<>();
        // The fourth argument is 1 only for each table's primary-key column and 0 for every other
        // column.
        _columnsGroups.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Every non-key column of groups passes true for notNull, matching NOT NULL in its CREATE
        // statement. Flipping either side alone makes validation fail at groups.
        _columnsGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("faculty", new TableInfo.Column("faculty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default value is null because no CREATE statement here has a DEFAULT clause. Adding
        // one in SQL alone would break the match.
        _columnsGroups.put("lastSyncedAt", new TableInfo.Column("lastSyncedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // These empty sets mean groups is expected to have no foreign keys and no declared
        // indexes.
        final Set<TableInfo.ForeignKey> _foreignKeysGroups = new LinkedHashSet<>();
        final Set<TableInfo.Index> _indicesGroups = new LinkedHashSet<>();
        // The table name is part of the comparison, so it must equal the name passed to
        // TableInfo.read on the next line.
        final TableInfo _infoGroups = new TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
        // Reads the live table's columns, foreign keys and indexes from SQLite on the same
        // connection.
        final TableInfo _existingGroups = TableInfo.read(db, "groups");
        // The failure message names the table and its entity class and prints both shapes, so the
        // differing column, key or index can be seen.
        if (!_infoGroups.equals(_existingGroups)) {
            return new RoomOpenDelegate.ValidationResult(false, "groups(torravo.vyatsu.data.local.GroupEntity).\n Expected:\n" + _infoGroups + "\n Found:\n" + _existingGroups);
        }
        final Map<String, TableInfo.Column> _columnsGroupPeriods = new LinkedHashMap<>();
        // AUTOINCREMENT is not part of TableInfo. For this id only the INTEGER type, NOT NULL and
        // primary-key position 1 are checked.
        _columnsGroupPeriods.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupPeriods.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupPeriods.put("season", new TableInfo.Column("season", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupPeriods.put("weekStart", new TableInfo.Column("weekStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupPeriods.put("weekEnd", new TableInfo.Column("weekEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysGroupPeriods = new LinkedHashSet<>();
        // Mirrors ON DELETE CASCADE / ON UPDATE NO ACTION from the CREATE statement. Changing
        // either side alone fails validation.
        _foreignKeysGroupPeriods.add(new TableInfo.ForeignKey("groups", "CASCADE", "NO ACTION", List.of("groupId"), List.of("id")));
        final Set<TableInfo.Index> _indicesGroupPeriods = new LinkedHashSet<>();
        // Index columns in the CREATE statements carry no direction, which SQLite treats as
        // ascending, hence "ASC" for each column.
        _indicesGroupPeriods.add(new TableInfo.Index("index_group_periods_groupId", false, List.of("groupId"), List.of("ASC")));
        final TableInfo _infoGroupPeriods = new TableInfo("group_periods", _columnsGroupPeriods, _foreignKeysGroupPeriods, _indicesGroupPeriods);
        final TableInfo _existingGroupPeriods = TableInfo.read(db, "group_periods");
        // Reached only after groups matched; the same equality check now applies to group_periods.
        if (!_infoGroupPeriods.equals(_existingGroupPeriods)) {
            return new RoomOpenDelegate.ValidationResult(false, "group_periods(torravo.vyatsu.data.local.GroupPeriodEntity).\n Expected:\n" + _infoGroupPeriods + "\n Found:\n" + _existingGroupPeriods);
        }
        final Map<String, TableInfo.Column> _columnsSchedules = new LinkedHashMap<>();
        _columnsSchedules.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedules.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedules.put("season", new TableInfo.Column("season", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedules.put("weekStart", new TableInfo.Column("weekStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedules.put("weekEnd", new TableInfo.Column("weekEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedules.put("lastSyncedAt", new TableInfo.Column("lastSyncedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSchedules = new LinkedHashSet<>();
        // Repeats the groups foreign key of group_periods, with the same CASCADE and NO ACTION
        // actions.
        _foreignKeysSchedules.add(new TableInfo.ForeignKey("groups", "CASCADE", "NO ACTION", List.of("groupId"), List.of("id")));
        final Set<TableInfo.Index> _indicesSchedules = new LinkedHashSet<>();
        _indicesSchedules.add(new TableInfo.Index("index_schedules_groupId", false, List.of("groupId"), List.of("ASC")));
        // The unique flag and the column order must match the CREATE UNIQUE INDEX statement
        // exactly.
        _indicesSchedules.add(new TableInfo.Index("index_schedules_groupId_season_weekStart", true, Arrays.asList(new String[]{"groupId", "season", "weekStart"}), Arrays.asList(new String[]{"ASC", "ASC", "ASC"})));
        final TableInfo _infoSchedules = new TableInfo("schedules", _columnsSchedules, _foreignKeysSchedules, _indicesSchedules);
        final TableInfo _existingSchedules = TableInfo.read(db, "schedules");
        if (!_infoSchedules.equals(_existingSchedules)) {
            return new RoomOpenDelegate.ValidationResult(false, "schedules(torravo.vyatsu.data.local.ScheduleEntity).\n Expected:\n" + _infoSchedules + "\n Found:\n" + _existingSchedules);
        }
        final Map<String, TableInfo.Column> _columnsDays = new LinkedHashMap<>();
        _columnsDays.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // scheduleId is INTEGER, matching the INTEGER id of schedules that it references.
        _columnsDays.put("scheduleId", new TableInfo.Column("scheduleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDays.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDays = new LinkedHashSet<>();
        // Points at schedules(id), so only group schedules own these rows; teacher_days has its
        // own key to teacher_schedules.
        _foreignKeysDays.add(new TableInfo.ForeignKey("schedules", "CASCADE", "NO ACTION", List.of("scheduleId"), List.of("id")));
        final Set<TableInfo.Index> _indicesDays = new LinkedHashSet<>();
        _indicesDays.add(new TableInfo.Index("index_days_scheduleId", false, List.of("scheduleId"), List.of("ASC")));
        // Two single-column indexes are expected: one on scheduleId and one on date.
        _indicesDays.add(new TableInfo.Index("index_days_date", false, List.of("date"), List.of("ASC")));
        final TableInfo _infoDays = new TableInfo("days", _columnsDays, _foreignKeysDays, _indicesDays);
        final TableInfo _existingDays = TableInfo.read(db, "days");
        if (!_infoDays.equals(_existingDays)) {
            return new RoomOpenDelegate.ValidationResult(false, "days(torravo.vyatsu.data.local.DayEntity).\n Expected:\n" + _infoDays + "\n Found:\n" + _existingDays);
        }
        final Map<String, TableInfo.Column> _columnsLessons = new LinkedHashMap<>();
        // Lessons has fourteen columns, and all fourteen must appear with the same names, types,
        // nullability and key positions for the map to match.
        _columnsLessons.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("dayId", new TableInfo.Column("dayId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("slotIndex", new TableInfo.Column("slotIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("lessonIndex", new TableInfo.Column("lessonIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // raw is required text, so every lesson row carries it even when the nullable fields below
        // are NULL.
        _columnsLessons.put("raw", new TableInfo.Column("raw", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullability here must match the CREATE statement. In this table room, groupName,
        // subgroup, subject and teacher are nullable.
        _columnsLessons.put("room", new TableInfo.Column("room", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("subgroup", new TableInfo.Column("subgroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // type is NOT NULL in both lesson tables, so it is true here as well.
        _columnsLessons.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("teacher", new TableInfo.Column("teacher", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysLessons = new LinkedHashSet<>();
        // Together with the keys above, this completes the cascade from groups through schedules
        // and days down to lessons.
        _foreignKeysLessons.add(new TableInfo.ForeignKey("days", "CASCADE", "NO ACTION", List.of("dayId"), List.of("id")));
        final Set<TableInfo.Index> _indicesLessons = new LinkedHashSet<>();
        _indicesLessons.add(new TableInfo.Index("index_lessons_dayId", false, List.of("dayId"), List.of("ASC")));
        _indicesLessons.add(new TableInfo.Index("index_lessons_date", false, List.of("date"), List.of("ASC")));
        _indicesLessons.add(new TableInfo.Index("index_lessons_subject", false, List.of("subject"), List.of("ASC")));
        // The indexes form a set, so the order they are added in does not affect the comparison.
        // Each one's columns, directions and unique flag must still match.
        _indicesLessons.add(new TableInfo.Index("index_lessons_room", false, List.of("room"), List.of("ASC")));
        final TableInfo _infoLessons = new TableInfo("lessons", _columnsLessons, _foreignKeysLessons, _indicesLessons);
        final TableInfo _existingLessons = TableInfo.read(db, "lessons");
        if (!_infoLessons.equals(_existingLessons)) {
            return new RoomOpenDelegate.ValidationResult(false, "lessons(torravo.vyatsu.data.local.LessonEntity).\n Expected:\n" + _infoLessons + "\n Found:\n" + _existingLessons);
        }
        final Map<String, TableInfo.Column> _columnsPreferences = new LinkedHashMap<>();
        // key is the primary key at position 1. With no foreign keys or indexes, only the two NOT
        // NULL text columns of preferences are checked.
        _columnsPreferences.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreferences.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPreferences = new LinkedHashSet<>();
        final Set<TableInfo.Index> _indicesPreferences = new LinkedHashSet<>();
        final TableInfo _infoPreferences = new TableInfo("preferences", _columnsPreferences, _foreignKeysPreferences, _indicesPreferences);
        // Read on the same connection as every other table.
        final TableInfo _existingPreferences = TableInfo.read(db, "preferences");
        if (!_infoPreferences.equals(_existingPreferences)) {
            return new RoomOpenDelegate.ValidationResult(false, "preferences(torravo.vyatsu.data.local.PreferenceEntity).\n Expected:\n" + _infoPreferences + "\n Found:\n" + _existingPreferences);
        }
        final Map<String, TableInfo.Column> _columnsDepartments = new LinkedHashMap<>();
        // The primary key here is departmentId, so position 1 goes to that column and not to an
        // id.
        _columnsDepartments.put("departmentId", new TableInfo.Column("departmentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDepartments.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDepartments.put("faculty", new TableInfo.Column("faculty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDepartments.put("lastSyncedAt", new TableInfo.Column("lastSyncedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDepartments = new LinkedHashSet<>();
        final Set<TableInfo.Index> _indicesDepartments = new LinkedHashSet<>();
        final TableInfo _infoDepartments = new TableInfo("departments", _columnsDepartments, _foreignKeysDepartments, _indicesDepartments);
        final TableInfo _existingDepartments = TableInfo.read(db, "departments");
        if (!_infoDepartments.equals(_existingDepartments)) {
            return new RoomOpenDelegate.ValidationResult(false, "departments(torravo.vyatsu.data.local.DepartmentEntity).\n Expected:\n" + _infoDepartments + "\n Found:\n" + _existingDepartments);
        }
        final Map<String, TableInfo.Column> _columnsDepartmentPeriods = new LinkedHashMap<>();
        // id here is an INTEGER key, while the departmentId below is TEXT, matching the type of
        // the departments primary key it references.
        _columnsDepartmentPeriods.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDepartmentPeriods.put("departmentId", new TableInfo.Column("departmentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDepartmentPeriods.put("season", new TableInfo.Column("season", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDepartmentPeriods.put("weekStart", new TableInfo.Column("weekStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDepartmentPeriods.put("weekEnd", new TableInfo.Column("weekEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDepartmentPeriods = new LinkedHashSet<>();
        // Both the local and the referenced column are departmentId, matching the departments
        // primary key.
        _foreignKeysDepartmentPeriods.add(new TableInfo.ForeignKey("departments", "CASCADE", "NO ACTION", List.of("departmentId"), List.of("departmentId")));
        final Set<TableInfo.Index> _indicesDepartmentPeriods = new LinkedHashSet<>();
        _indicesDepartmentPeriods.add(new TableInfo.Index("index_department_periods_departmentId", false, List.of("departmentId"), List.of("ASC")));
        final TableInfo _infoDepartmentPeriods = new TableInfo("department_periods", _columnsDepartmentPeriods, _foreignKeysDepartmentPeriods, _indicesDepartmentPeriods);
        final TableInfo _existingDepartmentPeriods = TableInfo.read(db, "department_periods");
        if (!_infoDepartmentPeriods.equals(_existingDepartmentPeriods)) {
            return new RoomOpenDelegate.ValidationResult(false, "department_periods(torravo.vyatsu.data.local.DepartmentPeriodEntity).\n Expected:\n" + _infoDepartmentPeriods + "\n Found:\n" + _existingDepartmentPeriods);
        }
        final Map<String, TableInfo.Column> _columnsTeacherSchedules = new LinkedHashMap<>();
        // The columns mirror schedules, with departmentId in place of groupId.
        _columnsTeacherSchedules.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherSchedules.put("departmentId", new TableInfo.Column("departmentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherSchedules.put("season", new TableInfo.Column("season", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherSchedules.put("weekStart", new TableInfo.Column("weekStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherSchedules.put("weekEnd", new TableInfo.Column("weekEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherSchedules.put("lastSyncedAt", new TableInfo.Column("lastSyncedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTeacherSchedules = new LinkedHashSet<>();
        // Same department foreign key as department_periods, with the same actions.
        _foreignKeysTeacherSchedules.add(new TableInfo.ForeignKey("departments", "CASCADE", "NO ACTION", List.of("departmentId"), List.of("departmentId")));
        final Set<TableInfo.Index> _indicesTeacherSchedules = new LinkedHashSet<>();
        _indicesTeacherSchedules.add(new TableInfo.Index("index_teacher_schedules_departmentId", false, List.of("departmentId"), List.of("ASC")));
        // Like the unique index on schedules: columns departmentId, season and weekStart in that
        // order, all ascending, with unique set to true.
        _indicesTeacherSchedules.add(new TableInfo.Index("index_teacher_schedules_departmentId_season_weekStart", true, Arrays.asList(new String[]{"departmentId", "season", "weekStart"}), Arrays.asList(new String[]{"ASC", "ASC", "ASC"})));
        final TableInfo _infoTeacherSchedules = new TableInfo("teacher_schedules", _columnsTeacherSchedules, _foreignKeysTeacherSchedules, _indicesTeacherSchedules);
        final TableInfo _existingTeacherSchedules = TableInfo.read(db, "teacher_schedules");
        if (!_infoTeacherSchedules.equals(_existingTeacherSchedules)) {
            return new RoomOpenDelegate.ValidationResult(false, "teacher_schedules(torravo.vyatsu.data.local.TeacherScheduleEntity).\n Expected:\n" + _infoTeacherSchedules + "\n Found:\n" + _existingTeacherSchedules);
        }
        final Map<String, TableInfo.Column> _columnsTeacherDays = new LinkedHashMap<>();
        _columnsTeacherDays.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherDays.put("scheduleId", new TableInfo.Column("scheduleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherDays.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTeacherDays = new LinkedHashSet<>();
        // The target table is teacher_schedules, not schedules, even though the local column is
        // named scheduleId as in days.
        _foreignKeysTeacherDays.add(new TableInfo.ForeignKey("teacher_schedules", "CASCADE", "NO ACTION", List.of("scheduleId"), List.of("id")));
        final Set<TableInfo.Index> _indicesTeacherDays = new LinkedHashSet<>();
        _indicesTeacherDays.add(new TableInfo.Index("index_teacher_days_scheduleId", false, List.of("scheduleId"), List.of("ASC")));
        _indicesTeacherDays.add(new TableInfo.Index("index_teacher_days_date", false, List.of("date"), List.of("ASC")));
        final TableInfo _infoTeacherDays = new TableInfo("teacher_days", _columnsTeacherDays, _foreignKeysTeacherDays, _indicesTeacherDays);
        final TableInfo _existingTeacherDays = TableInfo.read(db, "teacher_days");
        if (!_infoTeacherDays.equals(_existingTeacherDays)) {
            return new RoomOpenDelegate.ValidationResult(false, "teacher_days(torravo.vyatsu.data.local.TeacherDayEntity).\n Expected:\n" + _infoTeacherDays + "\n Found:\n" + _existingTeacherDays);
        }
        final Map<String, TableInfo.Column> _columnsTeacherLessons = new LinkedHashMap<>();
        // The fourteen columns mirror lessons in name and type.
        _columnsTeacherLessons.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("dayId", new TableInfo.Column("dayId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("slotIndex", new TableInfo.Column("slotIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("lessonIndex", new TableInfo.Column("lessonIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("raw", new TableInfo.Column("raw", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // room, groupName, subgroup and subject stay nullable here, as in lessons; teacher is the
        // only column whose nullability differs between the two lesson tables.
        _columnsTeacherLessons.put("room", new TableInfo.Column("room", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("subgroup", new TableInfo.Column("subgroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherLessons.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike lessons, teacher is required here, matching NOT NULL in the teacher_lessons
        // CREATE statement.
        _columnsTeacherLessons.put("teacher", new TableInfo.Column("teacher", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTeacherLessons = new LinkedHashSet<>();
        // teacher_lessons references teacher_days(id), completing the cascade from departments
        // through teacher_schedules and teacher_days.
        _foreignKeysTeacherLessons.add(new TableInfo.ForeignKey("teacher_days", "CASCADE", "NO ACTION", List.of("dayId"), List.of("id")));
        final Set<TableInfo.Index> _indicesTeacherLessons = new LinkedHashSet<>();
        _indicesTeacherLessons.add(new TableInfo.Index("index_teacher_lessons_dayId", false, List.of("dayId"), List.of("ASC")));
        // teacher_lessons expects an index on teacher that lessons lacks, while lessons has a date
        // index that teacher_lessons lacks.
        _indicesTeacherLessons.add(new TableInfo.Index("index_teacher_lessons_teacher", false, List.of("teacher"), List.of("ASC")));
        _indicesTeacherLessons.add(new TableInfo.Index("index_teacher_lessons_room", false, List.of("room"), List.of("ASC")));
        _indicesTeacherLessons.add(new TableInfo.Index("index_teacher_lessons_subject", false, List.of("subject"), List.of("ASC")));
        final TableInfo _infoTeacherLessons = new TableInfo("teacher_lessons", _columnsTeacherLessons, _foreignKeysTeacherLessons, _indicesTeacherLessons);
        final TableInfo _existingTeacherLessons = TableInfo.read(db, "teacher_lessons");
        // teacher_lessons is checked last; a failure here means the ten earlier tables all
        // matched.
        if (!_infoTeacherLessons.equals(_existingTeacherLessons)) {
            return new RoomOpenDelegate.ValidationResult(false, "teacher_lessons(torravo.vyatsu.data.local.TeacherLessonEntity).\n Expected:\n" + _infoTeacherLessons + "\n Found:\n" + _existingTeacherLessons);
        }
        // Reached only when all eleven tables match. The message is null in this case.
        return new RoomOpenDelegate.ValidationResult(true, null);
    }
}

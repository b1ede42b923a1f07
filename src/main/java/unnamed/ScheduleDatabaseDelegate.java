package unnamed;

import torravo.vyatsu.data.local.AppDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Creates, drops, opens, cleans up after migration and validates the schema of the database it is
 * given. Any change to a CREATE statement in createAllTables must be mirrored in onValidateSchema,
 * or validation fails.
 */
public final class ScheduleDatabaseDelegate extends SchemaDelegate {
    public final AppDatabase_Impl database;

    public ScheduleDatabaseDelegate(final AppDatabase_Impl database) {
        // The first argument is the same hash that createAllTables writes into room_master_table.
        // The two must change together.
        super("38abab3f8c5b39625b6a4de9d58968ca", 4, "8eac8b2018a1c54fc0b0fe716fea8bae");
        this.database = database;
    }

    @Override
    public void createAllTables(final Database db) {
        // Group ids are text primary keys, so inserting an existing id conflicts instead of adding
        // a second row.
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `groups` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `faculty` TEXT NOT NULL, `lastSyncedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Deleting a group cascades to its periods. The groupId index below lets that cascade and
        // lookups by group avoid a full table scan.
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `group_periods` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT NOT NULL, `season` TEXT NOT NULL, `weekStart` INTEGER NOT NULL, `weekEnd` INTEGER NOT NULL, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_group_periods_groupId` ON `group_periods` (`groupId`)");
        // Deleting a group also cascades to its schedules. Each schedule then cascades to its days
        // and each day to its lessons, so one delete clears the whole chain.
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT NOT NULL, `season` TEXT NOT NULL, `weekStart` INTEGER NOT NULL, `weekEnd` INTEGER NOT NULL, `lastSyncedAt` INTEGER NOT NULL, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_schedules_groupId` ON `schedules` (`groupId`)");
        // Allows at most one schedule per group, season and starting week. A second row with the
        // same three values violates this index.
        SqlExecutor.execSql(db, "CREATE UNIQUE INDEX IF NOT EXISTS `index_schedules_groupId_season_weekStart` ON `schedules` (`groupId`, `season`, `weekStart`)");
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `days` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scheduleId` INTEGER NOT NULL, `date` INTEGER NOT NULL, FOREIGN KEY(`scheduleId`) REFERENCES `schedules`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_days_scheduleId` ON `days` (`scheduleId`)");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_days_date` ON `days` (`date`)");
        // Unlike teacher_lessons, teacher is nullable here. The nullable text columns are room,
        // groupName, subgroup, subject and teacher.
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `lessons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dayId` INTEGER NOT NULL, `date` INTEGER NOT NULL, `slotIndex` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `lessonIndex` INTEGER NOT NULL, `raw` TEXT NOT NULL, `room` TEXT, `groupName` TEXT, `subgroup` TEXT, `subject` TEXT, `type` TEXT NOT NULL, `teacher` TEXT, FOREIGN KEY(`dayId`) REFERENCES `days`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_lessons_dayId` ON `lessons` (`dayId`)");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_lessons_date` ON `lessons` (`date`)");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_lessons_subject` ON `lessons` (`subject`)");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_lessons_room` ON `lessons` (`room`)");
        // Key-value store with one row per key.
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `preferences` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `departments` (`departmentId` TEXT NOT NULL, `name` TEXT NOT NULL, `faculty` TEXT NOT NULL, `lastSyncedAt` INTEGER NOT NULL, PRIMARY KEY(`departmentId`))");
        // Department tables reference departmentId rather than an id column. The foreign key and
        // validation below use that name.
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `department_periods` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `departmentId` TEXT NOT NULL, `season` TEXT NOT NULL, `weekStart` INTEGER NOT NULL, `weekEnd` INTEGER NOT NULL, FOREIGN KEY(`departmentId`) REFERENCES `departments`(`departmentId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_department_periods_departmentId` ON `department_periods` (`departmentId`)");
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `teacher_schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `departmentId` TEXT NOT NULL, `season` TEXT NOT NULL, `weekStart` INTEGER NOT NULL, `weekEnd` INTEGER NOT NULL, `lastSyncedAt` INTEGER NOT NULL, FOREIGN KEY(`departmentId`) REFERENCES `departments`(`departmentId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_teacher_schedules_departmentId` ON `teacher_schedules` (`departmentId`)");
        // Allows at most one teacher schedule per department, season and starting week.
        SqlExecutor.execSql(db, "CREATE UNIQUE INDEX IF NOT EXISTS `index_teacher_schedules_departmentId_season_weekStart` ON `teacher_schedules` (`departmentId`, `season`, `weekStart`)");
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `teacher_days` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scheduleId` INTEGER NOT NULL, `date` INTEGER NOT NULL, FOREIGN KEY(`scheduleId`) REFERENCES `teacher_schedules`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_teacher_days_scheduleId` ON `teacher_days` (`scheduleId`)");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_teacher_days_date` ON `teacher_days` (`date`)");
        // Here teacher is NOT NULL, so a teacher lesson cannot be stored without a teacher.
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS `teacher_lessons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dayId` INTEGER NOT NULL, `date` INTEGER NOT NULL, `slotIndex` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `lessonIndex` INTEGER NOT NULL, `raw` TEXT NOT NULL, `room` TEXT, `groupName` TEXT, `subgroup` TEXT, `subject` TEXT, `type` TEXT NOT NULL, `teacher` TEXT NOT NULL, FOREIGN KEY(`dayId`) REFERENCES `teacher_days`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_teacher_lessons_dayId` ON `teacher_lessons` (`dayId`)");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_teacher_lessons_teacher` ON `teacher_lessons` (`teacher`)");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_teacher_lessons_room` ON `teacher_lessons` (`room`)");
        SqlExecutor.execSql(db, "CREATE INDEX IF NOT EXISTS `index_teacher_lessons_subject` ON `teacher_lessons` (`subject`)");
        // Holds the identity hash. INSERT OR REPLACE with the fixed row id keeps a single row, so
        // calling this again overwrites the hash instead of adding rows.
        SqlExecutor.execSql(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SqlExecutor.execSql(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '38abab3f8c5b39625b6a4de9d58968ca')");
    }

    @Override
    public void dropAllTables(final Database db) {
        // room_master_table is not dropped. Its row is overwritten by the next createAllTables.
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `groups`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `group_periods`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `schedules`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `days`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `lessons`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `preferences`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `departments`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `department_periods`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `teacher_schedules`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `teacher_days`");
        SqlExecutor.execSql(db, "DROP TABLE IF EXISTS `teacher_lessons`");
    }

    @Override
    public void onCreate(final Database db) {
    }

    @Override
    public void onOpen(final Database db) {
        SqlExecutor.execSql(db, "PRAGMA foreign_keys = ON");
        final TableInvalidationTracker tracker = this.database.getInvalidationTracker();
        final TriggerTracker triggerTracker = tracker.triggerTracker;
        // Reads whether this connection is read-only. The statement is closed on both paths: on
        // failure it is closed with the error attached and the error is rethrown, otherwise it is
        // closed right after the value is read.
        final Statement queryOnlyStmt = db.prepare("PRAGMA query_only");
        boolean queryOnly;
        try {
            queryOnlyStmt.step();
            queryOnly = queryOnlyStmt.readBoolean();
        } catch (final Throwable e) {
            try {
                throw e;
            } finally {
                AutoCloseables.closeFinally(queryOnlyStmt, e);
            }
        }
        AutoCloseables.closeFinally(queryOnlyStmt, null);
        // Modification tracking is only set up on writable connections
        if (!queryOnly) {
            // Keeps temporary storage, including a TEMP modification log, in memory instead of on
            // disk.
            SqlExecutor.execSql(db, "PRAGMA temp_store = MEMORY");
            // Lets triggers fire on changes made by other triggers.
            SqlExecutor.execSql(db, "PRAGMA recursive_triggers = 1");
            // Dropping first means the log always starts empty on open, so no rows survive from an
            // earlier state.
            SqlExecutor.execSql(db, "DROP TABLE IF EXISTS room_table_modification_log");
            // Both branches create the same columns. Only where the table lives differs.
            if (triggerTracker.useTempTable) {
                SqlExecutor.execSql(db, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
            } else {
                // With the temp table disabled, removing "TEMP" turns the statement into a plain
                // CREATE TABLE in the main schema. This relies on "TEMP" appearing only once in
                // the statement, as the keyword.
                SqlExecutor.execSql(db, StringFunctions.replace("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)", "TEMP", ""));
            }
            final TableObserverState states = triggerTracker.observedTableStates;
            final ReentrantLock lock = states.lock;
            lock.lock();
            try {
                // The log was just recreated empty, so observed-table state is marked for a
                // resync. The flag is set under the state's own lock.
                states.needsSync = true;
            } finally {
                lock.unlock();
            }
        }
        synchronized (tracker.trackerLock) {
        }
    }

    @Override
    public void onPreMigrate(final Database db) {
    }

    @Override
    public void onPostMigrate(final Database db) {
        // Collects every trigger name before dropping anything. The drops then run only after the
        // query on sqlite_master is closed, and never while it is still being read.
        final StringCollection _triggerNames = StringUtil.newListBuilder();
        final Statement _stmt = db.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
            while (_stmt.step()) {
                _triggerNames.add(_stmt.getText(0));
            }
        } catch (final Throwable e) {
            try {
                throw e;
            } finally {
                AutoCloseables.closeFinally(_stmt, e);
            }
        }
        AutoCloseables.closeFinally(_stmt, null);
        ListIterator localIterator = StringUtil.build(_triggerNames).listIterator(0);
        while (true) {
            ListCursor cursor = (ListCursor) localIterator;
            if (!cursor.hasNext()) {
                break;
            }

            String it = (String) cursor.next();
            // Only triggers with this prefix are dropped, and all other triggers are kept. None of
            // the tables created here carries such triggers, so any that exist are removed.
            if (StringFunctions.startsWith(it, "room_fts_content_sync_", false)) {
                SqlExecutor.execSql(db, "DROP TRIGGER IF EXISTS " + it);
            }
        }
    }

    @Override
    public ValidationResult onValidateSchema(final Database db) {
        // Builds the expected shape of each table and compares it with what the database holds.
        // Tables are checked in this order, and the first mismatch is returned at once, so later
        // tables go unchecked.
        final Map<String, ColumnInfo> _columnsGroups = new LinkedHashMap<>();
        // The fourth argument is 1 only for each table's primary-key column and 0 for every other
        // column.
        _columnsGroups.put("id", new ColumnInfo("id", "TEXT", true, 1, null, 1));
        _columnsGroups.put("name", new ColumnInfo("name", "TEXT", true, 0, null, 1));
        _columnsGroups.put("faculty", new ColumnInfo("faculty", "TEXT", true, 0, null, 1));
        _columnsGroups.put("lastSyncedAt", new ColumnInfo("lastSyncedAt", "INTEGER", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysGroups = new LinkedHashSet<>();
        final Set<IndexInfo> _indicesGroups = new LinkedHashSet<>();
        final TableInfo _infoGroups = new TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
        final TableInfo _existingGroups = TableInfoReader.read(db, "groups");
        // The failure message names the table and its entity class and prints both shapes, so the
        // differing column, key or index can be seen.
        if (!_infoGroups.equals(_existingGroups)) {
            return new ValidationResult("groups(torravo.vyatsu.data.local.GroupEntity).\n Expected:\n" + _infoGroups + "\n Found:\n" + _existingGroups, false);
        }
        final Map<String, ColumnInfo> _columnsGroupPeriods = new LinkedHashMap<>();
        _columnsGroupPeriods.put("id", new ColumnInfo("id", "INTEGER", true, 1, null, 1));
        _columnsGroupPeriods.put("groupId", new ColumnInfo("groupId", "TEXT", true, 0, null, 1));
        _columnsGroupPeriods.put("season", new ColumnInfo("season", "TEXT", true, 0, null, 1));
        _columnsGroupPeriods.put("weekStart", new ColumnInfo("weekStart", "INTEGER", true, 0, null, 1));
        _columnsGroupPeriods.put("weekEnd", new ColumnInfo("weekEnd", "INTEGER", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysGroupPeriods = new LinkedHashSet<>();
        // Mirrors ON DELETE CASCADE / ON UPDATE NO ACTION from the CREATE statement. Changing
        // either side alone fails validation.
        _foreignKeysGroupPeriods.add(new ForeignKeyInfo("groups", "CASCADE", "NO ACTION", StringUtil.listOf("groupId"), StringUtil.listOf("id")));
        final Set<IndexInfo> _indicesGroupPeriods = new LinkedHashSet<>();
        _indicesGroupPeriods.add(new IndexInfo("index_group_periods_groupId", false, StringUtil.listOf("groupId"), StringUtil.listOf("ASC")));
        final TableInfo _infoGroupPeriods = new TableInfo("group_periods", _columnsGroupPeriods, _foreignKeysGroupPeriods, _indicesGroupPeriods);
        final TableInfo _existingGroupPeriods = TableInfoReader.read(db, "group_periods");
        if (!_infoGroupPeriods.equals(_existingGroupPeriods)) {
            return new ValidationResult("group_periods(torravo.vyatsu.data.local.GroupPeriodEntity).\n Expected:\n" + _infoGroupPeriods + "\n Found:\n" + _existingGroupPeriods, false);
        }
        final Map<String, ColumnInfo> _columnsSchedules = new LinkedHashMap<>();
        _columnsSchedules.put("id", new ColumnInfo("id", "INTEGER", true, 1, null, 1));
        _columnsSchedules.put("groupId", new ColumnInfo("groupId", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("season", new ColumnInfo("season", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("weekStart", new ColumnInfo("weekStart", "INTEGER", true, 0, null, 1));
        _columnsSchedules.put("weekEnd", new ColumnInfo("weekEnd", "INTEGER", true, 0, null, 1));
        _columnsSchedules.put("lastSyncedAt", new ColumnInfo("lastSyncedAt", "INTEGER", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysSchedules = new LinkedHashSet<>();
        _foreignKeysSchedules.add(new ForeignKeyInfo("groups", "CASCADE", "NO ACTION", StringUtil.listOf("groupId"), StringUtil.listOf("id")));
        final Set<IndexInfo> _indicesSchedules = new LinkedHashSet<>();
        _indicesSchedules.add(new IndexInfo("index_schedules_groupId", false, StringUtil.listOf("groupId"), StringUtil.listOf("ASC")));
        // The unique flag and the column order must match the CREATE UNIQUE INDEX statement
        // exactly.
        _indicesSchedules.add(new IndexInfo("index_schedules_groupId_season_weekStart", true, StringUtil.listOfArray(new String[]{"groupId", "season", "weekStart"}), StringUtil.listOfArray(new String[]{"ASC", "ASC", "ASC"})));
        final TableInfo _infoSchedules = new TableInfo("schedules", _columnsSchedules, _foreignKeysSchedules, _indicesSchedules);
        final TableInfo _existingSchedules = TableInfoReader.read(db, "schedules");
        if (!_infoSchedules.equals(_existingSchedules)) {
            return new ValidationResult("schedules(torravo.vyatsu.data.local.ScheduleEntity).\n Expected:\n" + _infoSchedules + "\n Found:\n" + _existingSchedules, false);
        }
        final Map<String, ColumnInfo> _columnsDays = new LinkedHashMap<>();
        _columnsDays.put("id", new ColumnInfo("id", "INTEGER", true, 1, null, 1));
        _columnsDays.put("scheduleId", new ColumnInfo("scheduleId", "INTEGER", true, 0, null, 1));
        _columnsDays.put("date", new ColumnInfo("date", "INTEGER", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysDays = new LinkedHashSet<>();
        _foreignKeysDays.add(new ForeignKeyInfo("schedules", "CASCADE", "NO ACTION", StringUtil.listOf("scheduleId"), StringUtil.listOf("id")));
        final Set<IndexInfo> _indicesDays = new LinkedHashSet<>();
        _indicesDays.add(new IndexInfo("index_days_scheduleId", false, StringUtil.listOf("scheduleId"), StringUtil.listOf("ASC")));
        _indicesDays.add(new IndexInfo("index_days_date", false, StringUtil.listOf("date"), StringUtil.listOf("ASC")));
        final TableInfo _infoDays = new TableInfo("days", _columnsDays, _foreignKeysDays, _indicesDays);
        final TableInfo _existingDays = TableInfoReader.read(db, "days");
        if (!_infoDays.equals(_existingDays)) {
            return new ValidationResult("days(torravo.vyatsu.data.local.DayEntity).\n Expected:\n" + _infoDays + "\n Found:\n" + _existingDays, false);
        }
        final Map<String, ColumnInfo> _columnsLessons = new LinkedHashMap<>();
        _columnsLessons.put("id", new ColumnInfo("id", "INTEGER", true, 1, null, 1));
        _columnsLessons.put("dayId", new ColumnInfo("dayId", "INTEGER", true, 0, null, 1));
        _columnsLessons.put("date", new ColumnInfo("date", "INTEGER", true, 0, null, 1));
        _columnsLessons.put("slotIndex", new ColumnInfo("slotIndex", "INTEGER", true, 0, null, 1));
        _columnsLessons.put("start", new ColumnInfo("start", "INTEGER", true, 0, null, 1));
        _columnsLessons.put("end", new ColumnInfo("end", "INTEGER", true, 0, null, 1));
        _columnsLessons.put("lessonIndex", new ColumnInfo("lessonIndex", "INTEGER", true, 0, null, 1));
        _columnsLessons.put("raw", new ColumnInfo("raw", "TEXT", true, 0, null, 1));
        // Nullability here must match the CREATE statement. In this table room, groupName,
        // subgroup, subject and teacher are nullable.
        _columnsLessons.put("room", new ColumnInfo("room", "TEXT", false, 0, null, 1));
        _columnsLessons.put("groupName", new ColumnInfo("groupName", "TEXT", false, 0, null, 1));
        _columnsLessons.put("subgroup", new ColumnInfo("subgroup", "TEXT", false, 0, null, 1));
        _columnsLessons.put("subject", new ColumnInfo("subject", "TEXT", false, 0, null, 1));
        _columnsLessons.put("type", new ColumnInfo("type", "TEXT", true, 0, null, 1));
        _columnsLessons.put("teacher", new ColumnInfo("teacher", "TEXT", false, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysLessons = new LinkedHashSet<>();
        _foreignKeysLessons.add(new ForeignKeyInfo("days", "CASCADE", "NO ACTION", StringUtil.listOf("dayId"), StringUtil.listOf("id")));
        final Set<IndexInfo> _indicesLessons = new LinkedHashSet<>();
        _indicesLessons.add(new IndexInfo("index_lessons_dayId", false, StringUtil.listOf("dayId"), StringUtil.listOf("ASC")));
        _indicesLessons.add(new IndexInfo("index_lessons_date", false, StringUtil.listOf("date"), StringUtil.listOf("ASC")));
        _indicesLessons.add(new IndexInfo("index_lessons_subject", false, StringUtil.listOf("subject"), StringUtil.listOf("ASC")));
        _indicesLessons.add(new IndexInfo("index_lessons_room", false, StringUtil.listOf("room"), StringUtil.listOf("ASC")));
        final TableInfo _infoLessons = new TableInfo("lessons", _columnsLessons, _foreignKeysLessons, _indicesLessons);
        final TableInfo _existingLessons = TableInfoReader.read(db, "lessons");
        if (!_infoLessons.equals(_existingLessons)) {
            return new ValidationResult("lessons(torravo.vyatsu.data.local.LessonEntity).\n Expected:\n" + _infoLessons + "\n Found:\n" + _existingLessons, false);
        }
        final Map<String, ColumnInfo> _columnsPreferences = new LinkedHashMap<>();
        _columnsPreferences.put("key", new ColumnInfo("key", "TEXT", true, 1, null, 1));
        _columnsPreferences.put("value", new ColumnInfo("value", "TEXT", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysPreferences = new LinkedHashSet<>();
        final Set<IndexInfo> _indicesPreferences = new LinkedHashSet<>();
        final TableInfo _infoPreferences = new TableInfo("preferences", _columnsPreferences, _foreignKeysPreferences, _indicesPreferences);
        final TableInfo _existingPreferences = TableInfoReader.read(db, "preferences");
        if (!_infoPreferences.equals(_existingPreferences)) {
            return new ValidationResult("preferences(torravo.vyatsu.data.local.PreferenceEntity).\n Expected:\n" + _infoPreferences + "\n Found:\n" + _existingPreferences, false);
        }
        final Map<String, ColumnInfo> _columnsDepartments = new LinkedHashMap<>();
        _columnsDepartments.put("departmentId", new ColumnInfo("departmentId", "TEXT", true, 1, null, 1));
        _columnsDepartments.put("name", new ColumnInfo("name", "TEXT", true, 0, null, 1));
        _columnsDepartments.put("faculty", new ColumnInfo("faculty", "TEXT", true, 0, null, 1));
        _columnsDepartments.put("lastSyncedAt", new ColumnInfo("lastSyncedAt", "INTEGER", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysDepartments = new LinkedHashSet<>();
        final Set<IndexInfo> _indicesDepartments = new LinkedHashSet<>();
        final TableInfo _infoDepartments = new TableInfo("departments", _columnsDepartments, _foreignKeysDepartments, _indicesDepartments);
        final TableInfo _existingDepartments = TableInfoReader.read(db, "departments");
        if (!_infoDepartments.equals(_existingDepartments)) {
            return new ValidationResult("departments(torravo.vyatsu.data.local.DepartmentEntity).\n Expected:\n" + _infoDepartments + "\n Found:\n" + _existingDepartments, false);
        }
        final Map<String, ColumnInfo> _columnsDepartmentPeriods = new LinkedHashMap<>();
        _columnsDepartmentPeriods.put("id", new ColumnInfo("id", "INTEGER", true, 1, null, 1));
        _columnsDepartmentPeriods.put("departmentId", new ColumnInfo("departmentId", "TEXT", true, 0, null, 1));
        _columnsDepartmentPeriods.put("season", new ColumnInfo("season", "TEXT", true, 0, null, 1));
        _columnsDepartmentPeriods.put("weekStart", new ColumnInfo("weekStart", "INTEGER", true, 0, null, 1));
        _columnsDepartmentPeriods.put("weekEnd", new ColumnInfo("weekEnd", "INTEGER", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysDepartmentPeriods = new LinkedHashSet<>();
        // Both the local and the referenced column are departmentId, matching the departments
        // primary key.
        _foreignKeysDepartmentPeriods.add(new ForeignKeyInfo("departments", "CASCADE", "NO ACTION", StringUtil.listOf("departmentId"), StringUtil.listOf("departmentId")));
        final Set<IndexInfo> _indicesDepartmentPeriods = new LinkedHashSet<>();
        _indicesDepartmentPeriods.add(new IndexInfo("index_department_periods_departmentId", false, StringUtil.listOf("departmentId"), StringUtil.listOf("ASC")));
        final TableInfo _infoDepartmentPeriods = new TableInfo("department_periods", _columnsDepartmentPeriods, _foreignKeysDepartmentPeriods, _indicesDepartmentPeriods);
        final TableInfo _existingDepartmentPeriods = TableInfoReader.read(db, "department_periods");
        if (!_infoDepartmentPeriods.equals(_existingDepartmentPeriods)) {
            return new ValidationResult("department_periods(torravo.vyatsu.data.local.DepartmentPeriodEntity).\n Expected:\n" + _infoDepartmentPeriods + "\n Found:\n" + _existingDepartmentPeriods, false);
        }
        final Map<String, ColumnInfo> _columnsTeacherSchedules = new LinkedHashMap<>();
        _columnsTeacherSchedules.put("id", new ColumnInfo("id", "INTEGER", true, 1, null, 1));
        _columnsTeacherSchedules.put("departmentId", new ColumnInfo("departmentId", "TEXT", true, 0, null, 1));
        _columnsTeacherSchedules.put("season", new ColumnInfo("season", "TEXT", true, 0, null, 1));
        _columnsTeacherSchedules.put("weekStart", new ColumnInfo("weekStart", "INTEGER", true, 0, null, 1));
        _columnsTeacherSchedules.put("weekEnd", new ColumnInfo("weekEnd", "INTEGER", true, 0, null, 1));
        _columnsTeacherSchedules.put("lastSyncedAt", new ColumnInfo("lastSyncedAt", "INTEGER", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysTeacherSchedules = new LinkedHashSet<>();
        _foreignKeysTeacherSchedules.add(new ForeignKeyInfo("departments", "CASCADE", "NO ACTION", StringUtil.listOf("departmentId"), StringUtil.listOf("departmentId")));
        final Set<IndexInfo> _indicesTeacherSchedules = new LinkedHashSet<>();
        _indicesTeacherSchedules.add(new IndexInfo("index_teacher_schedules_departmentId", false, StringUtil.listOf("departmentId"), StringUtil.listOf("ASC")));
        _indicesTeacherSchedules.add(new IndexInfo("index_teacher_schedules_departmentId_season_weekStart", true, StringUtil.listOfArray(new String[]{"departmentId", "season", "weekStart"}), StringUtil.listOfArray(new String[]{"ASC", "ASC", "ASC"})));
        final TableInfo _infoTeacherSchedules = new TableInfo("teacher_schedules", _columnsTeacherSchedules, _foreignKeysTeacherSchedules, _indicesTeacherSchedules);
        final TableInfo _existingTeacherSchedules = TableInfoReader.read(db, "teacher_schedules");
        if (!_infoTeacherSchedules.equals(_existingTeacherSchedules)) {
            return new ValidationResult("teacher_schedules(torravo.vyatsu.data.local.TeacherScheduleEntity).\n Expected:\n" + _infoTeacherSchedules + "\n Found:\n" + _existingTeacherSchedules, false);
        }
        final Map<String, ColumnInfo> _columnsTeacherDays = new LinkedHashMap<>();
        _columnsTeacherDays.put("id", new ColumnInfo("id", "INTEGER", true, 1, null, 1));
        _columnsTeacherDays.put("scheduleId", new ColumnInfo("scheduleId", "INTEGER", true, 0, null, 1));
        _columnsTeacherDays.put("date", new ColumnInfo("date", "INTEGER", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysTeacherDays = new LinkedHashSet<>();
        _foreignKeysTeacherDays.add(new ForeignKeyInfo("teacher_schedules", "CASCADE", "NO ACTION", StringUtil.listOf("scheduleId"), StringUtil.listOf("id")));
        final Set<IndexInfo> _indicesTeacherDays = new LinkedHashSet<>();
        _indicesTeacherDays.add(new IndexInfo("index_teacher_days_scheduleId", false, StringUtil.listOf("scheduleId"), StringUtil.listOf("ASC")));
        _indicesTeacherDays.add(new IndexInfo("index_teacher_days_date", false, StringUtil.listOf("date"), StringUtil.listOf("ASC")));
        final TableInfo _infoTeacherDays = new TableInfo("teacher_days", _columnsTeacherDays, _foreignKeysTeacherDays, _indicesTeacherDays);
        final TableInfo _existingTeacherDays = TableInfoReader.read(db, "teacher_days");
        if (!_infoTeacherDays.equals(_existingTeacherDays)) {
            return new ValidationResult("teacher_days(torravo.vyatsu.data.local.TeacherDayEntity).\n Expected:\n" + _infoTeacherDays + "\n Found:\n" + _existingTeacherDays, false);
        }
        final Map<String, ColumnInfo> _columnsTeacherLessons = new LinkedHashMap<>();
        _columnsTeacherLessons.put("id", new ColumnInfo("id", "INTEGER", true, 1, null, 1));
        _columnsTeacherLessons.put("dayId", new ColumnInfo("dayId", "INTEGER", true, 0, null, 1));
        _columnsTeacherLessons.put("date", new ColumnInfo("date", "INTEGER", true, 0, null, 1));
        _columnsTeacherLessons.put("slotIndex", new ColumnInfo("slotIndex", "INTEGER", true, 0, null, 1));
        _columnsTeacherLessons.put("start", new ColumnInfo("start", "INTEGER", true, 0, null, 1));
        _columnsTeacherLessons.put("end", new ColumnInfo("end", "INTEGER", true, 0, null, 1));
        _columnsTeacherLessons.put("lessonIndex", new ColumnInfo("lessonIndex", "INTEGER", true, 0, null, 1));
        _columnsTeacherLessons.put("raw", new ColumnInfo("raw", "TEXT", true, 0, null, 1));
        _columnsTeacherLessons.put("room", new ColumnInfo("room", "TEXT", false, 0, null, 1));
        _columnsTeacherLessons.put("groupName", new ColumnInfo("groupName", "TEXT", false, 0, null, 1));
        _columnsTeacherLessons.put("subgroup", new ColumnInfo("subgroup", "TEXT", false, 0, null, 1));
        _columnsTeacherLessons.put("subject", new ColumnInfo("subject", "TEXT", false, 0, null, 1));
        _columnsTeacherLessons.put("type", new ColumnInfo("type", "TEXT", true, 0, null, 1));
        // Unlike lessons, teacher is required here, matching NOT NULL in the teacher_lessons
        // CREATE statement.
        _columnsTeacherLessons.put("teacher", new ColumnInfo("teacher", "TEXT", true, 0, null, 1));
        final Set<ForeignKeyInfo> _foreignKeysTeacherLessons = new LinkedHashSet<>();
        _foreignKeysTeacherLessons.add(new ForeignKeyInfo("teacher_days", "CASCADE", "NO ACTION", StringUtil.listOf("dayId"), StringUtil.listOf("id")));
        final Set<IndexInfo> _indicesTeacherLessons = new LinkedHashSet<>();
        _indicesTeacherLessons.add(new IndexInfo("index_teacher_lessons_dayId", false, StringUtil.listOf("dayId"), StringUtil.listOf("ASC")));
        _indicesTeacherLessons.add(new IndexInfo("index_teacher_lessons_teacher", false, StringUtil.listOf("teacher"), StringUtil.listOf("ASC")));
        _indicesTeacherLessons.add(new IndexInfo("index_teacher_lessons_room", false, StringUtil.listOf("room"), StringUtil.listOf("ASC")));
        _indicesTeacherLessons.add(new IndexInfo("index_teacher_lessons_subject", false, StringUtil.listOf("subject"), StringUtil.listOf("ASC")));
        final TableInfo _infoTeacherLessons = new TableInfo("teacher_lessons", _columnsTeacherLessons, _foreignKeysTeacherLessons, _indicesTeacherLessons);
        final TableInfo _existingTeacherLessons = TableInfoReader.read(db, "teacher_lessons");
        if (!_infoTeacherLessons.equals(_existingTeacherLessons)) {
            return new ValidationResult("teacher_lessons(torravo.vyatsu.data.local.TeacherLessonEntity).\n Expected:\n" + _infoTeacherLessons + "\n Found:\n" + _existingTeacherLessons, false);
        }
        // Reached only when all eleven tables match. The message is null in this case.
        return new ValidationResult(null, true);
    }
}

/*
 * Room database for the schedule app. It builds each DAO lazily on first use and hands schema
 * creation and validation to ScheduleDatabaseDelegate. It also names the same eleven tables both
 * to the invalidation tracker and to clearAllTables. No auto-migrations or extra type converters
 * are declared, so every schema change must come through the delegate.
 */
package torravo.vyatsu.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

import kotlin.reflect.KClass

@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "REMOVAL"
)
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy builds each DAO once on first access, with Kotlin's default synchronized mode, so every
   * caller shares the same instance bound to this database.
   */
  private val _groupDao: Lazy<GroupDao> = lazy {
    GroupDao_Impl(this)
  }

  private val _scheduleDao: Lazy<ScheduleDao> = lazy {
    ScheduleDao_Impl(this)
  }

  private val _preferencesDao: Lazy<PreferencesDao> = lazy {
    PreferencesDao_Impl(this)
  }

  /**
   * The schema (version 4, identity hash, CREATE statements and validation) lives in the Java
   * ScheduleDatabaseDelegate.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = ScheduleDatabaseDelegate(this)
    return _openDelegate
  }

  /**
   * Bridge for ScheduleDatabaseDelegate.onOpen: internalInitInvalidationTracker is protected in
   * RoomDatabase, so only a subclass can call it, and the Java delegate is not one.
   */
  public fun initInvalidationTracker(connection: SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty: there are no shadow tables and no views, so each table is tracked under
    // its own name.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Observers created with createFlow, such as GroupDao_Impl.observeAll, re-run only when one of
    // these named tables changes. A table left out here would not notify its observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "groups", "group_periods", "schedules", "days", "lessons", "preferences", "departments", "department_periods", "teacher_schedules", "teacher_days", "teacher_lessons")
  }

  /**
   * true: the tables have foreign keys, so Room defers their checks while it deletes.
   */
  public override fun clearAllTables() {
    super.performClear(true, "groups", "group_periods", "schedules", "days", "lessons", "preferences", "departments", "department_periods", "teacher_schedules", "teacher_days", "teacher_lessons")
  }

  /**
   * Each DAO class reports the converters it needs. GroupDao_Impl and PreferencesDao_Impl return
   * empty lists.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(GroupDao::class, GroupDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ScheduleDao::class, ScheduleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PreferencesDao::class, PreferencesDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty, matching createAutoMigrations below, which supplies no migrations.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations exist, so upgrading from an older schema version depends on
   * ScheduleDatabaseDelegate.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun groupDao(): GroupDao = _groupDao.value

  public override fun scheduleDao(): ScheduleDao = _scheduleDao.value

  public override fun preferencesDao(): PreferencesDao = _preferencesDao.value
}

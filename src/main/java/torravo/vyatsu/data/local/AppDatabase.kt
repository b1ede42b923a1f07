package torravo.vyatsu.data.local

import androidx.room.RoomDatabase

/**
 * Room finds the generated AppDatabase_Impl next to this class by name.
 */
abstract class AppDatabase : RoomDatabase() {
  abstract fun groupDao(): GroupDao

  abstract fun scheduleDao(): ScheduleDao

  abstract fun preferencesDao(): PreferencesDao
}

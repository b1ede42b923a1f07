/*
 * Builds one Room database from the application context and hands out the repositories and the
 * updater that share it. The database is created when the container is constructed. Each
 * repository is created lazily on first access and then reused, so every caller gets the same
 * instance. The updater is built on top of the same preferences repository.
 */
package torravo.vyatsu.di

import torravo.vyatsu.data.local.AppDatabase
import torravo.vyatsu.data.repository.GroupRepositoryImpl
import torravo.vyatsu.data.repository.PreferencesRepositoryImpl
import torravo.vyatsu.data.repository.ScheduleRepositoryImpl
import torravo.vyatsu.domain.repository.GroupRepository
import torravo.vyatsu.domain.repository.PreferencesRepository
import torravo.vyatsu.domain.repository.ScheduleRepository
import torravo.vyatsu.update.AppUpdater

import android.content.Context

import androidx.room.Room

class AppContainer(context: Context) {
    /**
     * Destructive migration fallback means a schema version change with no migration drops and
     * recreates the stored data instead of failing.
     */
    private val database: AppDatabase = Room.databaseBuilder(
        context.applicationContext,
        AppDatabase::class.java,
        "vyatsu_schedule.db",
    )
        .fallbackToDestructiveMigration(true)
        .build()

    val groupRepository: GroupRepository by lazy {
        GroupRepositoryImpl(database.groupDao())
    }

    val scheduleRepository: ScheduleRepository by lazy {
        ScheduleRepositoryImpl(database.scheduleDao(), database.groupDao())
    }

    val preferencesRepository: PreferencesRepository by lazy {
        PreferencesRepositoryImpl(database.preferencesDao())
    }

    val appUpdater: AppUpdater by lazy {
        AppUpdater(context.applicationContext, preferencesRepository)
    }
}

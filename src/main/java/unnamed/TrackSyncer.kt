package unnamed

import java.util.ArrayList

class TrackSyncer(val scope: TrackDatabase) {
	val cache = TrackCache(12)
	val streamer = EntityAdapter(7, this)
	val sanitizer = EntityAdapter(8)
	val normalizer = EntityAdapter(9, this)

	companion object {
		@JvmStatic
		suspend fun replaceSchedule(
			syncer: TrackSyncer,
			p: ParsedSchedule,
			scheduleNode: ArrayList<DayEntity>,
			oldNode: ArrayList<LessonEntity2>,
		) {
			runOnDatabase(ScheduleKeyTask(p.title, p.type.name, p.date, 0), syncer.scope, false, true)
			val newSchedule =
				(runOnDatabase(DaoTask(syncer, 27, p), syncer.scope, false, true) as Number).toLong()
			val newDays = scheduleNode.map {
				val date = it.date
				val subgroup = it.subgroup
				DayEntity(date, newSchedule, subgroup)
			}
			runOnDatabase(LongTask(newSchedule, 6), syncer.scope, false, true)
			// Ids are paired with days by position, so there must be one per day, in order.
			val insertedIds = runOnDatabase(DaoTask(syncer, 29, newDays), syncer.scope, false, true) as List<*>
			// Maps each old day's id to the id its new copy was inserted under (newDays keeps the
			// order of scheduleNode).
			val oldToNew = scheduleNode.zip(insertedIds).associateBy(
				{ it.first.id },
				{ (it.second as Number).toLong() }
			)
			// getValue throws if a lesson's day has no new copy.
			val newNode = oldNode.map {
				it.copy(dayId = oldToNew.getValue(it.dayId))
			}
			runOnDatabase(DaoTask(syncer, 28, newNode), syncer.scope, false, true)
		}
	}
}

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
			// Maps each day's subgroup to the id it was inserted under.
			val oldToNew = newDays.zip(insertedIds).associateBy(
				{ it.first.subgroup },
				{ (it.second as Number).toLong() }
			)
			// getValue throws if a lesson's subgroup has no new day. Duplicate subgroups keep the
			// last id.
			val newNode = oldNode.map {
				it.copy(dayId = oldToNew.getValue(it.subgroup))
			}
			runOnDatabase(DaoTask(syncer, 28, newNode), syncer.scope, false, true)
		}
	}
}

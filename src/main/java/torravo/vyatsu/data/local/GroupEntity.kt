package torravo.vyatsu.data.local

/**
 * The id is the group's text key and the primary key of the groups table. syncedAt is stored in
 * the lastSyncedAt column, in epoch milliseconds.
 */
data class GroupEntity(val id: String, val name: String, val faculty: String, val syncedAt: Long)

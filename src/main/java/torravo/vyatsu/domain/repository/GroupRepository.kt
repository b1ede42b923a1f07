/*
 * Contract for group data: a Flow of the group list, one-shot reads of groups and faculty names,
 * and two refresh calls that return a Boolean.
 */
package torravo.vyatsu.domain.repository

import torravo.vyatsu.domain.model.Group
import kotlinx.coroutines.flow.Flow

interface GroupRepository {
    fun observeGroups(): Flow<List<Group>>
    suspend fun getGroups(): List<Group>
    suspend fun getFaculties(): List<String>
    suspend fun refreshIfStale(): Boolean
    suspend fun forceRefresh(): Boolean
}

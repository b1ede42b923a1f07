/*
 * Holds one building's number, street address and latitude and longitude coordinates.
 */
package torravo.vyatsu.data.static_

data class Building(
    val number: Int,
    val address: String,
    val latitude: Double,
    val longitude: Double,
)

package torravo.vyatsu.data.static_

/**
 * Start and end of one pair as shown, e.g. "8:20" and "9:50".
 */
data class CallTime(val start: String, val end: String)

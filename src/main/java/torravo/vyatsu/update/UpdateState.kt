package torravo.vyatsu.update

/**
 * What the updater is doing, as the settings screen shows it.
 */
sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data object UpToDate : UpdateState
    data class Available(val version: String, val notes: String?) : UpdateState
    /** Progress in percent, or null while the size is unknown. */
    data class Downloading(val progress: Int?) : UpdateState
    data object ReadyToInstall : UpdateState
    data class Failed(val message: String) : UpdateState
}

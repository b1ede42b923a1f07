/*
 * Connects the settings screen to AppUpdater and the stored auto-update preferences. Update
 * progress comes straight from the updater's state flow. The auto-update switch and first-run
 * dialog flags are local flows seeded from PreferencesRepository. Other actions pass through to
 * the updater.
 */
package torravo.vyatsu.ui.settings

import torravo.vyatsu.domain.repository.PreferencesRepository
import torravo.vyatsu.update.AppUpdater
import torravo.vyatsu.update.UpdateState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UpdateViewModel(
  private val updater: AppUpdater,
  private val preferencesRepository: PreferencesRepository,
) : ViewModel() {
  val updateState: StateFlow<UpdateState> = updater.state

  private val _autoEnabled = MutableStateFlow(false)
  val autoEnabled: StateFlow<Boolean> = _autoEnabled.asStateFlow()

  private val _showFirstRunDialog = MutableStateFlow(false)
  val showFirstRunDialog: StateFlow<Boolean> = _showFirstRunDialog.asStateFlow()

  /**
   * Both flags start false until this coroutine reads the stored values, so the first-run dialog
   * cannot show before the read finishes.
   */
  init {
    viewModelScope.launch {
      _autoEnabled.value = preferencesRepository.autoUpdateEnabled()
      _showFirstRunDialog.value = !preferencesRepository.autoUpdateAsked()
    }
  }

  public fun setAutoEnabled(enabled: Boolean) {
    _autoEnabled.value = enabled
    updater.setAutoEnabled(enabled)
    // Enabling auto-update without install permission opens the unknown-sources settings screen;
    // disabling it skips this check.
    if (enabled && !updater.canRequestInstalls()) {
      updater.openUnknownSourcesSettings()
    }
  }

  /**
   * Records that the question was asked, so init keeps the dialog hidden on later creations, then
   * applies the chosen setting.
   */
  public fun onFirstRunDecision(enable: Boolean) {
    _showFirstRunDialog.value = false
    viewModelScope.launch { preferencesRepository.setAutoUpdateAsked(true) }
    setAutoEnabled(enable)
  }

  public fun checkNow() {
    updater.checkForUpdate()
  }

  public fun downloadAndInstall() {
    updater.downloadAndInstall()
  }

  public fun installDownloadedApk() {
    updater.installDownloadedApk()
  }

  public fun canRequestInstalls(): Boolean = updater.canRequestInstalls()

  public fun openUnknownSourcesSettings() {
    updater.openUnknownSourcesSettings()
  }
}

/*
 * Adapts a creation lambda into a ViewModelProvider.Factory, ignoring the requested class and
 * casting the lambda's result.
 */
package torravo.vyatsu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class SimpleFactory<T : ViewModel>(private val create: () -> T) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
}

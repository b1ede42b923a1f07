/*
 * Entry activity: runs the auto-update check on a fresh launch, then shows AppRoot inside
 * MaterialTheme.
 */
package torravo.vyatsu

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null only on a fresh start, so rotation or a restore does not
        // repeat the check.
        if (savedInstanceState == null) (application as VyatsuApplication).container.appUpdater.autoUpdateOnLaunch()
        setContent { MaterialTheme { AppRoot() } }
    }
}

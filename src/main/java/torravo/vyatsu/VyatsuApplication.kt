package torravo.vyatsu

import torravo.vyatsu.di.AppContainer
import android.app.Application
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

class VyatsuApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // PdfBox-Android reads its fonts and glyph lists from the app's assets.
        PDFBoxResourceLoader.init(applicationContext)
        container = AppContainer(this)
    }
}

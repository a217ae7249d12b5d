/*
 * Empty AndroidViewModel base that the music view models below extend.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel

open class MSBaseViewModel(app: Application) : AndroidViewModel(app) {

}

/*
 * A ViewModel that holds LiveData for the screen height and for a material name. The height is
 * read once from ScreenUtils at construction. The name starts unset until a caller writes to it.
 */
package com.yy.bi.videoeditor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bi.basesdk.util.ScreenUtils

class MaterialEditModel : ViewModel() {

  private val screenHeight: MutableLiveData<Int> = MutableLiveData()

  private val materialName: MutableLiveData<String> = MutableLiveData()

  init {
    screenHeight.value = ScreenUtils.getInstance().getScreenHeight().toInt()
  }


  fun getScreenHeight(): MutableLiveData<Int> {
    return screenHeight
  }

  fun getMaterialName(): MutableLiveData<String> {
    return materialName
  }
}

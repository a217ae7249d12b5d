/*
 * Registers a guide route whose guide flow just finishes the activity at once.
 */
package com.bi.minivideo.main

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/CameraGuide/Activity")
class GuideCameraActivity :TransparentGuideActivity(){

    override fun startGuideFlow() {
        finish()
    }
}

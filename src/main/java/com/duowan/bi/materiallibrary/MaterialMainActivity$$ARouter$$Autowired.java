package com.duowan.bi.materiallibrary;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills the routed fields from intent extras; pushId keeps its current value when the extra is
 * absent.
 */
public class MaterialMainActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MaterialMainActivity substitute = (MaterialMainActivity)target;
        substitute.imageProgress = substitute.getIntent().getStringExtra("ext_image_progress");
        substitute.pushId = substitute.getIntent().getLongExtra("ext_push_id", substitute.pushId);
    }
}

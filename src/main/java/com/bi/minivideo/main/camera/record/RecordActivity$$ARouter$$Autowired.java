/*
 * Copies RecordActivity's routed fields from its launch intent: inject casts the target, reads
 * each string extra by its key, and reads the two long extras with the field's current value as
 * the fallback.
 */
package com.bi.minivideo.main.camera.record;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RecordActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        RecordActivity substitute = (RecordActivity)target;
        substitute.mMaterialId = substitute.getIntent().getStringExtra("materialId");
        substitute.mMaterialType = substitute.getIntent().getStringExtra("materialType");
        substitute.mMaterialIds = substitute.getIntent().getStringExtra("materialIds");
        // When hashTag or ext_push_id is absent, the long field keeps its current value, so a
        // later inject keeps the earlier value; a missing string extra sets its field to null
        // instead.
        substitute.mHashTag = substitute.getIntent().getLongExtra("hashTag", substitute.mHashTag);
        substitute.mMusicTagId = substitute.getIntent().getStringExtra("musicTagId");
        substitute.mMusicTagLocalPath = substitute.getIntent().getStringExtra("musicTagLocalPath");
        substitute.mMusicTagLocalName = substitute.getIntent().getStringExtra("musicTagLocalName");
        substitute.mSourceFrom = substitute.getIntent().getStringExtra("source_from");
        substitute.extPushId = substitute.getIntent().getLongExtra("ext_push_id", substitute.extPushId);
    }
}

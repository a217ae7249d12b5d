/*
 * Copies the intent extras "url", "width" and "height" into the matching MaterialPreviewActivity
 * fields. When width or height is missing, the field keeps its current value as the default.
 */
package com.duowan.bi.materiallibrary;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MaterialPreviewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MaterialPreviewActivity substitute = (MaterialPreviewActivity)target;
    substitute.imageUrl = substitute.getIntent().getStringExtra("url");
    substitute.imageWidth = substitute.getIntent().getIntExtra("width", substitute.imageWidth);
    substitute.imageHeight = substitute.getIntent().getIntExtra("height", substitute.imageHeight);
  }
}

/*
 * Hosts the material library. On first creation it records a show event and places a
 * MaterialMainFragment, built from the image-progress extra and the push id, into the content
 * container. start() launches it for a result. A request-code-0 result marked ext_image_crop is
 * forwarded to this activity's own caller, and the activity then closes.
 */
package com.duowan.bi.materiallibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.statistics.StatisticsUtil;

@Route(path = "/app/materiallibrarymain")
public class MaterialMainActivity extends BaseActivity {


    @Autowired(name = "ext_image_progress")
    public String imageProgress;

    @Autowired(name = "ext_push_id")
    public long pushId;

    /**
     * A null activity makes this a no-op. The request code comes back in the caller's
     * onActivityResult.
     */
    public static void start(Activity activity, String imageProgress, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MaterialMainActivity.class);

        intent.putExtra("ext_image_progress", imageProgress);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // Only crop results are acted on; any other result from request 0 is ignored here.
        if (requestCode == 0) {
            String imageProgress = data.getStringExtra("ext_image_progress");
            if ("ext_image_crop".equals(imageProgress)) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public boolean initViews() {
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills pushId and imageProgress, after which imageProgress is re-read from the
        // intent. pushId comes only from injection.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.bi_me_activity);
        setTitle(R.string.main_pic_tab_title);
        imageProgress = getIntent().getStringExtra("ext_image_progress");
        StatisticsUtil.onEvent("MaterialLibShow");
        // On recreation, the fragment manager restores the fragment tagged with the class's simple
        // name, so a new one is built only on first creation.
        if (savedInstanceState == null) {
            MaterialMainFragment mainFragment = MaterialMainFragment.newInstance(imageProgress, pushId);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_fl, mainFragment, MaterialMainFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getPageId() {
        return 0;
    }
}

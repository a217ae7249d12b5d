/*
 * Hosts the dubbing editor. launch packs the material item, audio path, video path and from flag
 * into intent extras. initData reads them back, adds a MaterialDubbingEditAdjustFragment built
 * from them into the container and titles the screen with the material name.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentTransaction;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;

import java.io.Serializable;

/**
 * 配音编辑界面
 */

public class MaterialDubbingActivity extends BaseActivity {

    private MaterialItem materialItem;
    private String audioPath;
    private String videoPath;
    private int fromFlag;

    /**
     * The extra keys here must match the ones initData reads.
     */
    public static void launch(Context context, MaterialItem materialItem, String audioPath, String videoPath, int fromFlag) {
        Intent intent = new Intent(context, MaterialDubbingActivity.class);
        intent.putExtra("material_item",materialItem);
        intent.putExtra("audio_path",audioPath);
        intent.putExtra("video_path",videoPath);
        intent.putExtra("from_flag",fromFlag);
        context.startActivity(intent);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_dubbing_activity);
        return true;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        audioPath = intent.getStringExtra("audio_path");
        videoPath = intent.getStringExtra("video_path");
        fromFlag = intent.getIntExtra("from_flag", 0);
        if (intent.hasExtra("material_item")) {
            Serializable temp = intent.getSerializableExtra("material_item");
            // An extra that is not a MaterialItem returns before the fragment is added, leaving
            // the screen empty.
            if (!(temp instanceof MaterialItem)) return;
            materialItem = (MaterialItem) temp;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container,MaterialDubbingEditAdjustFragment.newInstance(materialItem,audioPath, videoPath,fromFlag));
        // commitAllowingStateLoss lets the add go through even after the activity's state was
        // saved, at the cost of it not surviving a restore.
        transaction.commitAllowingStateLoss();
        setTitleText(materialItem.bi_name);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }
}

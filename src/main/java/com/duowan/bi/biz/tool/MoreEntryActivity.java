/*
 * Shows a full-screen tool menu with no title bar, started without a transition animation. It
 * offers two entries, face mix and name mix, and fades them in with the alpha_in animation. Each
 * entry starts its activity, reports a statistics event and finishes the menu. A tap on the root
 * background just finishes it.
 */
package com.duowan.bi.biz.tool;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DoutuFaceMixActivity;
import com.duowan.bi.doutu.DoutuNameMixActivity;
import com.duowan.bi.utils.StatisticsUtil2;

public class MoreEntryActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, MoreEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.more_entry_activity);

        findViewById(R.id.root_layout).setOnClickListener(this);

        View face_mix = findViewById(R.id.tool_func_mix_face);
        View mix_name = findViewById(R.id.tool_func_mix_name);
        // One Animation instance is started on both views, so they fade in together.
        Animation entryAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);

        face_mix.setOnClickListener(this);
        face_mix.startAnimation(entryAnim);

        mix_name.setOnClickListener(this);
        mix_name.startAnimation(entryAnim);

        return true;
    }

    @Override
    public void onClick(View v) {
        // Each branch finishes this activity, so pressing back from a tool returns to the screen
        // beneath this menu.
        switch (v.getId()) {
            case R.id.tool_func_mix_face:
                startActivity(new Intent(this, DoutuFaceMixActivity.class));
                StatisticsUtil2.reportEvent(this, "toolMainTopFuncClick", "换脸");
                finish();
                break;
            case R.id.tool_func_mix_name:
                startActivity(new Intent(this, DoutuNameMixActivity.class));
                StatisticsUtil2.reportEvent(this, "toolMainTopFuncClick", "名字恶搞");
                finish();
                break;
            case R.id.root_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getPageId() {
        return 0;
    }

}

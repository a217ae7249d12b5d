/*
 * Hosts a single MomentFragment for the list type given in the launch intent and shows the given
 * title. launch writes the "title" and "type" extras, and initData reads them back, adds the
 * fragment to the container and sets the title.
 */
package com.duowan.bi.biz.discovery;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.view.ToastUtil;

public class SingleMomentActivity extends BaseActivity {

    public static void launch(Context context, int type, String title) {
        Intent intent = new Intent(context, SingleMomentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.single_moment_activity);
        return true;
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        // Integer.MIN_VALUE marks a missing type extra. In that case a warning shows and neither
        // the fragment nor the title is set.
        int type = getIntent().getIntExtra("type", Integer.MIN_VALUE);
        if (type == Integer.MIN_VALUE){
            ToastUtil.showWarning("噢~加载不到可用数据~");
            return;
        }
        try {
            FragmentManager fManager = getSupportFragmentManager();
            FragmentTransaction fTransaction = fManager.beginTransaction();
            MomentFragment fragment = MomentFragment.newInstance(type);
            fTransaction.add(R.id.container_layout, fragment, "SingleMomentActivity");
            // commitAllowingStateLoss lets the add go through even after state has been saved.
            // setUserVisibleHint(true) marks the fragment as visible because it is shown directly.
            // Any exception is printed, and the title is still set afterwards.
            fTransaction.commitAllowingStateLoss();
            fragment.setUserVisibleHint(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitleText(title);
    }

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 2;
    }
}

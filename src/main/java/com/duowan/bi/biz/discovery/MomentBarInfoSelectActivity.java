/*
 * Lets the user pick a topic from a list fetched from the server and returns the choice to the
 * caller as an activity result. start opens the screen for a result. initViews binds the recycler,
 * and initData installs the adapter and requests the list. bindListeners sends the tapped item
 * back under the "barinfo" extra and closes the screen. The listener is attached to the adapter
 * that initData creates, so the adapter is null until initData has run.
 */
package com.duowan.bi.biz.discovery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.MomentBarInfoSelectAdapter;
import com.duowan.bi.proto.request.BarListRequest;
import com.duowan.bi.wup.ZB.BarListRsp;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

import java.io.Serializable;

public class MomentBarInfoSelectActivity extends BaseActivity {
    private MomentBarInfoSelectAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public int getPageId() {
        return 2;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.moment_barinfo_select_activity);
        recyclerView = (RecyclerView) findViewById(R.id.base_brv);
        setBackIcon(R.drawable.fw_close_icon_selector);
        return true;
    }

    @Override
    public void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MomentBarInfoSelectAdapter(this);
        recyclerView.setAdapter(adapter);
        loadBarList();
        setTitleText("选择话题");
    }

    private void loadBarList() {
        BarListRequest request = new BarListRequest(1);
        ProtoCallback callback = new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                BarListRsp rsp = response.getResponse(BarListRequest.class);
                // The response is ignored unless the result code is 0 and a body was parsed, so a
                // failed request leaves the current list untouched.
                if (response.getResultCode(BarListRequest.class) != 0 || rsp == null)
                    return;
                // The list is cleared before adding so that a second delivery replaces the first
                // instead of appending to it. With CACHE_NET, a cached response can be followed by
                // a network one.
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                adapter.addData(rsp.vBarInfo);
            }
        };
        sendWupRequest(callback, CachePolicy.CACHE_NET, request);
    }

    @Override
    public void bindListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                Intent resultIntent = new Intent();
                // The item is cast to Serializable for the extra, so the adapter's element type
                // must implement it or this cast throws ClassCastException.
                resultIntent.putExtra("barinfo", (Serializable) MomentBarInfoSelectActivity.this.adapter.getItem(i));
                setResult(RESULT_OK, resultIntent);
                MomentBarInfoSelectActivity.this.finish();
            }
        });
    }

    /**
     * The caller gets RESULT_OK with the "barinfo" extra in onActivityResult for requestCode once
     * an item is tapped.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MomentBarInfoSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}

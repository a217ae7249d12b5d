/*
 * Full-screen result page that shows the generated image from the "url" extra and offers a back
 * button that finishes the activity. initViews must find the views before bindListeners uses
 * returnIcon, and it returns false without loading anything when the extra is empty. onCreate also
 * requests level task 3 and shows a level-up or an error message from the reply.
 */
package com.duowan.bi.tool;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.Method;

public class MaterialEditFullResultActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView previewImage;
    private ImageView returnIcon;

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void bindListeners() {
        returnIcon.setOnClickListener(this);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_edit_full_result_activity);

        previewImage = (SimpleDraweeView) findViewById(R.id.preview_pic_sdv);
        returnIcon = (ImageView) findViewById(R.id.return_iv);

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        previewImage.setImageURI(Uri.parse(url));

        return true;
    }

    @Override
    public void initData() {
        // The tip is posted on the main handler to appear 500 ms after initData runs.
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showTip("请截图保存");
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        if (v == returnIcon) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback checks isDestroyed so a late reply shows nothing on a finished activity; a
        // null result is ignored.
        LevelTaskProto.requestLevelTask(3, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult data) {
                if (!isDestroyed() && data != null) {
                    if (data.success) {
                        LevelTaskProto.showLevelUp(MaterialEditFullResultActivity.this);
                    } else {
                        ToastUtil.showError(data.message);
                    }
                }
                return null;
            }
        });
    }
}

/*
 * Builds the debug environment screen from EnvSettingHelper's stored values, and each control
 * writes straight back to the helper when it changes, so the screen has no save step. The server
 * radio group, the two checkboxes and the country link are independent of one another, and the
 * back button just finishes the screen.
 */
package com.bi.minivideo.env;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.bi.baseapi.uriprovider.Env;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;

/**
 * The debug environment settings that BaseActivity's shake dialog opens by name: the server
 * environment, the meta-info and play-buffer flags (through EnvSettingHelper) and the country
 * (CountryChooseActivity).
 */
public class EnvSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_env_setting);
        EnvSettingHelper helper = EnvSettingHelper.getInstance();

        RadioGroup envGroup = findViewById(R.id.rg_env);
        Env env = helper.getUriSetting();
        // Dev and Test select their own buttons, and any other environment value shows as Product.
        envGroup.check(env == Env.Dev ? R.id.rb_env_dev : env == Env.Test ? R.id.rb_env_test : R.id.rb_env_product);
        // The listener is attached after check(), so showing the stored value does not call
        // setUriSetting. Any checked id other than dev or test writes Env.Product.
        envGroup.setOnCheckedChangeListener((group, checkedId) -> helper.setUriSetting(
                checkedId == R.id.rb_env_dev ? Env.Dev : checkedId == R.id.rb_env_test ? Env.Test : Env.Product));

        CheckBox metaInfo = findViewById(R.id.cb_env_meta_info);
        // Setting the checked state before the listener is attached keeps the restored value from
        // being written back. The same order is used for the play-buffer box.
        metaInfo.setChecked(helper.isShowMetaInfoSettings());
        metaInfo.setOnCheckedChangeListener((view, checked) -> helper.setShowMetaInfoSettings(checked));

        CheckBox playBuffer = findViewById(R.id.cb_env_play_buffer);
        playBuffer.setChecked(helper.isShowPlayBufferSettings());
        playBuffer.setOnCheckedChangeListener((view, checked) -> helper.setShowPlayBufferSettings(checked));

        // The country is picked on its own screen, and this screen stays underneath it.
        findViewById(R.id.tv_env_country).setOnClickListener(
                v -> startActivity(new Intent(this, CountryChooseActivity.class)));
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }
}

/*
 * Login screen offering QQ, WeChat, phone login and phone registration, each gated on the
 * agreement checkbox. onClick creates QqLoginHelper or WeixinLoginHelper on first use and passes
 * them the externalLaunch flag read in initData. The activity listens on EventBus from initViews
 * and finishes on any UserProfileEvent, which the helpers post after a login succeeds. onDestroy
 * unregisters and releases both helpers. clickPending ignores further taps until onResume clears
 * it and dismisses the loading dialog.
 */
package com.duowan.bi.account.login;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.account.login.phone.PhoneLoginActivity;
import com.duowan.bi.account.login.phone.RegisterStepOneActivity;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private View qqLoginLayout;
	private View wxLoginLayout;
	private View phoneLoginView;
	private View phoneRegisterView;
	private ImageView agreeCheckbox;
	private TextView userAgreementView;

	private boolean externalLaunch;
	private boolean agreed = false;
	/**
	 * Set when a login or navigation starts and cleared only in onResume, so repeated taps while
	 * the QQ or WeChat app or a phone page is opening are ignored.
	 */
	private boolean clickPending = false;

	private QqLoginHelper qqLogin;
	private WeixinLoginHelper wxLogin;

	/**
	 * Returns the agreement flag and shows a toast when it is false, so each login branch needs
	 * only one if.
	 */
	private boolean checkAgreed() {
		if (!agreed) {
			ToastUtil.show("请先勾选同意用户协议～");
		}
		return agreed;
	}

	private void updateAgreeCheckbox() {
		agreeCheckbox.setImageResource(agreed ? R.drawable.icon_guide_checkbox_selected : R.drawable.icon_guide_checkbox_unselected);
	}

	@Override
	public void bindListeners() {
		qqLoginLayout.setOnClickListener(this);
		wxLoginLayout.setOnClickListener(this);
		phoneLoginView.setOnClickListener(this);
		phoneRegisterView.setOnClickListener(this);
		agreeCheckbox.setOnClickListener(this);
		userAgreementView.setOnClickListener(this);
	}

	@Override
	public boolean initViews() {
		setContentView(R.layout.login_activity);
		// Registration is needed for onEventMainThread to close the screen after login; it is
		// paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);

		qqLoginLayout = findViewById(R.id.qq_login_rl);
		wxLoginLayout = findViewById(R.id.wx_login_rl);
		phoneLoginView = findViewById(R.id.phone_login);
		phoneRegisterView = findViewById(R.id.phone_register);
		agreeCheckbox = findViewById(R.id.btn_agree);
		userAgreementView = findViewById(R.id.btn_user_agreement);
		userAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		updateAgreeCheckbox();

		return true;
	}

	@Override
	public void initData() {
		setTitleText("登录");

		Intent intent = getIntent();
		// Defaults to false; passed as the helpers' second constructor argument, which in
		// QqLoginHelper sends success to AppContextHolder.handleExternalLoginSuccess instead of
		// finishing this screen.
		externalLaunch = intent.getBooleanExtra("ext_from_fw", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the QQ helper receives activity results; before QQ is first tapped the result is
		// dropped.
		if (qqLogin != null) {
			qqLogin.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		if (clickPending) {
			return;
		}

		switch (view.getId()) {
			case R.id.qq_login_rl:
				if (checkAgreed()) {
					if (qqLogin == null) {
						qqLogin = new QqLoginHelper(this, externalLaunch);
					}
					clickPending = true;
					// Loading appears only when startLogin returns true, that is, when QQ is
					// installed and the SDK login was launched.
					if (qqLogin.startLogin()) {
						showLoading();
					}
				}
				break;
			case R.id.wx_login_rl:
				if (checkAgreed()) {
					if (wxLogin == null) {
						wxLogin = new WeixinLoginHelper(this, externalLaunch);
					}
					clickPending = true;
					if (wxLogin.requestWxAuth()) {
						showLoading();
					}
				}
				break;
			case R.id.phone_login:
				if (checkAgreed()) {
					clickPending = true;
					PhoneLoginActivity.start(this, "");
				}
				break;
			case R.id.phone_register:
				if (checkAgreed()) {
					clickPending = true;
					RegisterStepOneActivity.start(this, "");
				}
				break;
			case R.id.btn_agree:
				// The flag lives only in this instance, so a newly created screen starts
				// unchecked, as set by the field initializer.
				agreed = !agreed;
				updateAgreeCheckbox();
				break;
			case R.id.btn_user_agreement:
				ImageViewerLauncher.launch(this, "http://app.example/app/index.php?r=desktop/agreement", getString(R.string.user_permission_and_privacy_protocol));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

		if (qqLogin != null) {
			// Cancels pending backend requests, which sendRequest tags with the helper's hashCode.
			qqLogin.cancelRequests();
		}
		if (wxLogin != null) {
			wxLogin.unregister();
		}
	}

	@Subscribe
	public void onEventMainThread(UserProfileEvent event) {
		finish();
	}

	@Override
	public int getPageId() {
		return 4;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs when the user comes back from the third-party app or a phone page, re-enabling
		// clicks and removing any loading left by a failed attempt.
		dismissLoading();
		clickPending = false;
	}
}

/*
 * Full-screen dialog that shows a fixed privacy notice with two tappable phrases, each opening a
 * terms page through ImageViewerLauncher. It also has confirm and cancel buttons that report 2 or
 * 1 to an optional result listener and then dismiss. The two-argument constructor builds the view,
 * wires the buttons and styles the text. The one-argument constructor then stores the host
 * activity and blocks outside touches and the back and menu keys, so the only way out is one of
 * the buttons.
 */
package com.duowan.bi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageViewerLauncher;

import org.jetbrains.annotations.NotNull;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
    private Activity hostActivity;

    private DialogInterface.OnClickListener resultListener;

    /**
     * hostActivity is assigned after the chained constructor has already built the spans. That
     * works because the span click handlers read it only when tapped.
     */
    public PrivacyPolicyDialog(@NonNull Context context) {
        this(context, R.style.bi_dialog);

        hostActivity = AppContextHolder.getActivity(context);
        //点击其他控件或空白处 不关闭窗口
        setCanceledOnTouchOutside(false);

        // Returning true consumes back and menu key events, so the back key cannot cancel the
        // dialog. All other keys pass through.
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss(), so it sees the dialog still showing. Without a
        // listener the buttons just close the dialog.
        switch (v.getId()) {
            case R.id.confirm_btn:

                if (resultListener != null) {
                    resultListener.onClick(PrivacyPolicyDialog.this, 2);
                }
                dismiss();
                break;
            case R.id.cancel_btn:
                if (resultListener != null) {
                    resultListener.onClick(PrivacyPolicyDialog.this, 1);
                }
                dismiss();
                break;

        }
    }

    /**
     * Builds the notice text and attaches a link span and a blue color span to each of the two key
     * phrases.
     */
    private void initAgreementText() {
        TextView agreementTextView = (TextView) findViewById(R.id.detail_tv);

        final String template = "欢迎使用Biu神器！\n" +
                "Biu神器非常重视用户的隐私和个人信息保护。您在使用我们的产品或服务时，我们可能会收集和使用您的相关信息：\n\n" +
                "1、您在我们平台上注册账户或使用浏览推荐、社区相关服务时，将会提供与使用服务相关的个人信息（可能包括联络方式、位置、交易等敏感信息）；\n\n" +
                "2、未经您同意，我们不会出售或出租您的任何信息；\n" +
                "3、您可以对上述信息进行访问、更正、删除以及撤回同意等。\n\n\n" +
                "更多详细信息，欢迎您点击查看使用条款和隐私政策，感谢您的信任！";

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(template);



        // Each span opens its own page, titled from a string resource, in the host activity.
        applyLinkSpan(builder, "使用条款", new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                ImageViewerLauncher.launch(hostActivity, "http://legal.example/user-protocol", getContext().getString(R.string.user_permission_protocol));
            }

            @Override
            public void updateDrawState(@NotNull TextPaint ds) {
                // Overrides the default link look: blue text, no underline and no shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);//关键点（设置颜色）
                ds.setUnderlineText(false);//去除下划线
                ds.clearShadowLayer();
            }
        });

        applyLinkSpan(builder, "隐私政策", new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                ImageViewerLauncher.launch(hostActivity, "http://legal.example/privacy-agreement", getContext().getString(R.string.user_privacy_protocol));
            }

            @Override
            public void updateDrawState(@NotNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);//关键点（设置颜色）
                ds.setUnderlineText(false);//去除下划线
                ds.clearShadowLayer();
            }
        });

        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());//不设置不生效
        agreementTextView.setText(builder);
        agreementTextView.setHighlightColor(Color.TRANSPARENT);//背景透明 不设置 当这个点击了，文字的下面背景会变成半透明的
    }


    /**
     * Sets the window to MATCH_PARENT in both directions. The display metrics read here are not
     * used for the size.
     */
    public PrivacyPolicyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_privacy_portal_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

        // Must run after setContentView, because it looks up the text view in that layout.
        initAgreementText();
    }

    /**
     * Span offsets come from a private copy of the notice text, so the builder must hold exactly
     * that text. A key absent from the text makes indexOf return -1, and setSpan then throws.
     * Example: a key at index 10 with 4 characters spans 10 to 14. Only the first occurrence is
     * covered.
     */
    public void applyLinkSpan(SpannableStringBuilder builder, String key, ClickableSpan clickableSpan) {
        final String template = "欢迎使用Biu神器！\n" +
                "Biu神器非常重视用户的隐私和个人信息保护。您在使用我们的产品或服务时，我们可能会收集和使用您的相关信息：\n\n" +
                "1、您在我们平台上注册账户或使用浏览推荐、社区相关服务时，将会提供与使用服务相关的个人信息（可能包括联络方式、位置、交易等敏感信息）；\n\n" +
                "2、未经您同意，我们不会出售或出租您的任何信息；\n" +
                "3、您可以对上述信息进行访问、更正、删除以及撤回同意等。\n\n\n" +
                "更多详细信息，欢迎您点击查看使用条款和隐私政策，感谢您的信任！";
        int index = template.indexOf(key);
        int agreementEnd = index + key.length();
        builder.setSpan(clickableSpan, index, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), index, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A null listener is allowed; the buttons then only dismiss.
     */
    public void setResultListener(DialogInterface.OnClickListener listener) {
        this.resultListener = listener;
    }
}

package com.duowan.bi.biz.survey;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.duowan.bi.BiWebViewActivity;
import com.dralavo.commonutil.util.PrefUtil;

/**
 * The user survey, a web page shown at most once. The home list asks for it each time its fifth
 * row is bound, so start only opens it while a survey address is set and it has not been shown.
 */
public class SurveyWebActivity extends BiWebViewActivity {
    /**
     * Address of the current survey, set by whoever publishes one.
     */
    public static final String PREF_KEY_SURVEY_URL = "pref_key_survey_url";
    private static final String PREF_KEY_SURVEY_SHOWN = "pref_key_survey_shown_url";

    public static void start(Context context) {
        String url = PrefUtil.getString(PREF_KEY_SURVEY_URL, null);
        if (TextUtils.isEmpty(url) || url.equals(PrefUtil.getString(PREF_KEY_SURVEY_SHOWN, null))) {
            return;
        }
        PrefUtil.putString(PREF_KEY_SURVEY_SHOWN, url);
        Intent intent = new Intent(context, SurveyWebActivity.class);
        intent.putExtra("ext_url", url);
        intent.putExtra("ext_title", "问卷调查");
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

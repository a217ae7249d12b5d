/*
 * Opens the env settings screen by class name and checks that the product environment starts
 * checked, that clicking the test option sets EnvUriSetting to Env.Test, and that the country row
 * opens the country screen. There a chosen country is stored and shown checked when the screen is
 * opened again from the same intent.
 */
package com.bi.minivideo.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.bi.baseapi.uriprovider.Env;
import com.bi.basesdk.EnvUriSetting;
import com.bi.basesdk.util.CountryUtil;
import com.bi.minivideo.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The env settings screen, opened by name as BaseActivity's shake dialog does, and its country screen. */
@RunWith(RobolectricTestRunner.class)
public class EnvSettingActivityTest {

    @Test
    public void choosingTheEnvironmentAndCountryIsKept() {
        // The class is named by string, so a moved or renamed screen fails here as it would when
        // opened by name.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.bi.minivideo.env.EnvSettingActivity");
        EnvSettingActivity env = (EnvSettingActivity) Robolectric.buildActivity(EnvSettingActivity.class, intent).setup().get();
        assertTrue(((RadioButton) env.findViewById(R.id.rb_env_product)).isChecked());

        env.findViewById(R.id.rb_env_test).performClick();
        // The choice is stored as soon as the button is clicked, with no confirm step.
        assertEquals(Env.Test, EnvUriSetting.getUriSetting());

        env.findViewById(R.id.tv_env_country).performClick();
        // The country screen is built from the intent the env screen started, so it gets whatever
        // extras that screen adds.
        Intent next = shadowOf(env).getNextStartedActivity();
        CountryChooseActivity country = Robolectric.buildActivity(CountryChooseActivity.class, next).setup().get();
        country.findViewById(R.id.rb_country_brazil).performClick();
        assertEquals("BR", CountryUtil.getCountry());

        // The same intent builds a fresh screen, whose checked button can come only from the
        // stored country.
        CountryChooseActivity again = Robolectric.buildActivity(CountryChooseActivity.class, next).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_country_brazil)).isChecked());
    }
}

package com.bi.minivideo.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.bi.basesdk.util.CountryUtil;
import com.bi.minivideo.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chosen country is kept and shown checked the next time the screen opens. */
@RunWith(RobolectricTestRunner.class)
public class CountryChooseActivityTest {

    @Test
    public void chosenCountryIsKept() {
        CountryChooseActivity first = Robolectric.buildActivity(CountryChooseActivity.class).setup().get();
        ((RadioButton) first.findViewById(R.id.rb_country_brazil)).performClick();
        assertEquals("BR", CountryUtil.getCountry());
        first.findViewById(R.id.tv_back).performClick();
        assertTrue(first.isFinishing());

        CountryChooseActivity again = Robolectric.buildActivity(CountryChooseActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_country_brazil)).isChecked());
    }
}

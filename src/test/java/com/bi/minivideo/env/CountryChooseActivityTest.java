/*
 * Checks the country screen: clicking a country's radio button stores that country in CountryUtil
 * at once, the back button finishes the screen, and a newly opened screen shows the stored country
 * checked. A second test subscribes a listener to the Sly bus and checks that the change event it
 * receives names the country clicked.
 */
package com.bi.minivideo.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.bi.basesdk.util.CountryChangeEvent;
import com.bi.basesdk.util.CountryUtil;
import com.bi.minivideo.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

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

        // A new screen, not the first, so its checked button can come only from the stored
        // country.
        CountryChooseActivity again = Robolectric.buildActivity(CountryChooseActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_country_brazil)).isChecked());
    }

    @Test
    public void theChangeEventCarriesTheChosenCountry() {
        CountryChooseActivity screen = Robolectric.buildActivity(CountryChooseActivity.class).setup().get();
        Listener listener = new Listener();
        // Unsubscribing in finally keeps the listener off the bus for later tests even if the
        // click throws.
        Sly.Companion.subscribe(listener);
        try {
            ((RadioButton) screen.findViewById(R.id.rb_country_india)).performClick();
        } finally {
            Sly.Companion.unSubscribe(listener);
        }
        // Checked after unsubscribing, so the event must already have been delivered by the time
        // the click returned.
        assertEquals("IN", listener.country);
    }

    public static class Listener {
        String country;

        @MessageBinding(scheduler = 2)
        public void onCountryChange(CountryChangeEvent event) {
            country = event.country;
        }
    }
}

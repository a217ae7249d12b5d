package com.duowan.bi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About us: its links open the business page and the web page with the address they name (the page loads it only after a layout with a size, which Robolectric does not make). */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void linksOpenTheirPages() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.business_cooperation_link).performClick();
        Intent business = shadowOf(about).getNextStartedActivity();
        assertEquals(BusinessCooperationActivity.class.getName(), business.getComponent().getClassName());
        Robolectric.buildActivity(BusinessCooperationActivity.class, business).setup();

        about.findViewById(R.id.copyright_protection_link).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals("http://api-host.example/app/index.php?r=h5page/copyright", web.getStringExtra("ext_url"));
        Robolectric.buildActivity(BiWebViewActivity.class, web).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

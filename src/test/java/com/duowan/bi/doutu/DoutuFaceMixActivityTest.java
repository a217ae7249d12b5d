package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Face stickers: the template categories fill the pager from the server. */
@RunWith(RobolectricTestRunner.class)
public class DoutuFaceMixActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void templateCategoriesFillThePager() throws Exception {
        // As MoreEntryActivity starts it.
        DoutuFaceMixActivity activity = Robolectric.buildActivity(DoutuFaceMixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoutuFaceMixActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.doutu_viewpager);
        DouTuMainFragmentTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals("熊猫头", pager.getAdapter().getPageTitle(0).toString());
    }
}

/*
 * Checks that ConfigCenter's singleton hands a key's change to every callback registered for it,
 * even when one callback unregisters itself during dispatch.
 */
package com.dralavo.config;

import static org.junit.Assert.assertEquals;

import com.dralavo.config.callback.ConfigChangeCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Config changes reach the key's callbacks, also when one leaves during its call. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest {

    @Test
    public void changesReachCallbacksThatMayLeave() {
        List<String> heard = new ArrayList<>();
        // This callback removes itself from inside its own call, so the dispatch loop must cope
        // with the list changing while it runs and still reach the next callback.
        ConfigCenter.INSTANCE.addCallback("reportVenusUpdateConfig", new ConfigChangeCallback() {
            @Override
            public void keyChanged(String value) {
                heard.add("once:" + value);
                ConfigCenter.INSTANCE.removeCallback("reportVenusUpdateConfig", this);
            }
        });
        ConfigChangeCallback stays = value -> heard.add("stays:" + value);
        ConfigCenter.INSTANCE.addCallback("reportVenusUpdateConfig", stays);
        ConfigCenter.INSTANCE.dispatchChanges(ConfigCenter.INSTANCE);
        ConfigCenter.INSTANCE.dispatchChanges(ConfigCenter.INSTANCE);
        // The singleton outlives this test, so the remaining callback is removed to leave no
        // listener behind for later tests.
        ConfigCenter.INSTANCE.removeCallback("reportVenusUpdateConfig", stays);

        // The first dispatch reaches both callbacks and the second reaches only the one that
        // stayed, which gives three entries in this order.
        assertEquals("[once:, stays:, stays:]", heard.toString());
    }
}

/*
 * Checks LocationHelper.INSTANCE.requestLocation on Robolectric's location manager: asked to use
 * the cache it gives the provider's last known fix, otherwise it gives the first location update,
 * and with every provider disabled it fails with a LocationException of type 14.
 */
package com.bi.basesdk.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** One fix comes from the cache when asked for, else from the first update; no provider is an error. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * Only latitude differs between the fixes the tests make; longitude is fixed.
     */
    private static Location at(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(121.47);
        return location;
    }

    @Test
    public void fixComesFromCacheOrFirstUpdate() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 31.23));
        // getLatitudeMicros scales degrees by one million: 31.23 gives 31230000.
        assertEquals(31230000, LocationHelper.INSTANCE.getLatitudeMicros(LocationHelper.INSTANCE.requestLocation(true).blockingGet()));

        // Subscribing before the update is simulated, so the request is waiting for it.
        TestObserver<Location> update = LocationHelper.INSTANCE.requestLocation(false).test();
        shadow.simulateLocation(at(LocationManager.GPS_PROVIDER, 39.9));
        // Idling the main looper delivers the simulated update to listeners on it before the value
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        update.assertValue(location -> location.getLatitude() == 39.9);
    }

    @Test
    public void noProviderIsAnError() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Every provider the manager knows is turned off, so none can serve the request.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        // The error is asserted right after subscribing with no update simulated, so it must be
        // emitted at once.
        LocationHelper.INSTANCE.requestLocation(false).test()
                .assertError(e -> ((LocationHelper.LocationException) e).getType() == 14);
    }
}

package com.yy.bi.videoeditor.weather;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The weather lookup of the template inputs answers from the server stand-in named by its address setting. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRepositoryTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void theWeatherOfThePlaceComesBack() throws Exception {
        Channel channel = WeatherRepository.INSTANCE.fetchWeather("39.91", "116.39");

        assertEquals("北京", channel.getLocation().getCity());
        assertEquals("晴", channel.getCurrent_observation().getCondition().getText());
    }
}

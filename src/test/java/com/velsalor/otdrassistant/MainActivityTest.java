package com.velsalor.otdrassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.velridor.sorlibinternal.ShadowSorDeliverBehindCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSorDeliverBehindCheck.class)
public class MainActivityTest {
    @Test
    public void opens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.chart));
    }
}

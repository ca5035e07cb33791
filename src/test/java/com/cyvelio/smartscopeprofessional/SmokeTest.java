package com.cyvelio.smartscopeprofessional;

import static org.junit.Assert.assertNotNull;

import com.cyvelio.smartscopeprofessional.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}

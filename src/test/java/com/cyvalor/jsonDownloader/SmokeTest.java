package com.cyvalor.jsonDownloader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        assertEquals("OK", RuntimeEnvironment.getApplication().getString(com.cyvalor.mdn.R.string.dialog_ok));
    }
}

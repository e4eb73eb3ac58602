package com.brabenex.jfcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TunaTest {

    @Test
    public void launchSetsAppContextAndInitialisesQuickSDK() throws Exception {
        Tuna tuna = GameRun.launch().get();

        assertSame(tuna, Tuna.APP_CONTEXT);
        assertEquals("YOUR_PRODUCT_CODE", AppConfig.getInstance().getProductCode());
    }
}

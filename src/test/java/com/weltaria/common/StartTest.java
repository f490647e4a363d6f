package com.weltaria.common;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends SdkTest {

    /** SdkTest has already waited for this app's online parameter sync to land from the stand-in. */
    @Test
    public void manifestAppSetsTheSdkGoing() throws Exception {
        // The cast holds only because the manifest names UserApp as the application.
        UserApp app = (UserApp) RuntimeEnvironment.getApplication();
        assertSame(app, UserApp.curApp());
        await(() -> logged("PayManager", "initInApplication success"));
    }
}

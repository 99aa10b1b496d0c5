package com.google.android.spotlightstories;

import org.junit.After;
import org.junit.BeforeClass;

/** Base of the tests that run the app: the replacement server is up, and the app's singletons are cleared after each test. */
public abstract class AppTestCase {
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }
}

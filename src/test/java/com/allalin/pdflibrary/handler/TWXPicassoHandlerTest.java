package com.allalin.pdflibrary.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TWXPicassoHandlerTest {

    /** The PDF SDK's licence check refuses the placeholder key, so no handler is built. */
    @Test
    public void getInstanceIsRefusedByTheLicenceCheck() {
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> TWXPicassoHandler.Companion.getInstance(RuntimeEnvironment.getApplication()));
        assertEquals("FAILED TO LOAD LIBRARY", refused.getCause().getMessage());
    }
}

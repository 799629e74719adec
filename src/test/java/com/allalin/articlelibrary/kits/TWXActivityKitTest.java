/*
 * Checks how TWXActivityKit finishes a screen. It should set RESULT_OK and put the message code,
 * the opener's REQUEST_CODE and extra data into the result intent.
 */
package com.allalin.articlelibrary.kits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TWXActivityKitTest {

    /**
     * Builds and creates a plain Activity whose starting intent carries the REQUEST_CODE extra
     * that the kit copies back.
     */
    private static Activity openedWithRequest(int requestCode) {
        return Robolectric.buildActivity(Activity.class, new Intent().putExtra("REQUEST_CODE", requestCode)).create().get();
    }

    @Test
    public void aScreenClosesWithItsMessageForTheScreenThatOpenedIt() {
        Activity paywall = openedWithRequest(7);
        TWXActivityKit.INSTANCE.finishWithMessage(11, paywall, "paid-collection");
        assertTrue(paywall.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        Intent result = shadowOf(paywall).getResultIntent();
        // The default of 2 differs from 11, so a missing MESSAGE extra fails this assertion.
        assertEquals(11, result.getIntExtra("com.allalin.twixlreader.MESSAGE", 2));
        // The request code 7 comes from the opening intent, not from the call, so the opener can
        // match the result to its request.
        assertEquals(7, result.getIntExtra("REQUEST_CODE", 0));
        assertEquals("paid-collection", result.getStringExtra("com.allalin.twixlreader.COLLECTION_ID"));

        Activity detail = openedWithRequest(10);
        // finishWithNavigateUp is expected to send message 8, with the number of screens to go
        // back, here 3, in its own extra.
        TWXActivityKit.INSTANCE.finishWithNavigateUp(detail, 3);
        result = shadowOf(detail).getResultIntent();
        assertEquals(8, result.getIntExtra("com.allalin.twixlreader.MESSAGE", 2));
        assertEquals(3, result.getIntExtra("com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK", -1));
    }
}

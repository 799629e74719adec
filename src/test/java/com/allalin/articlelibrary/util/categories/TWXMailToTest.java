/*
 * Checks that TWXMailTo.Companion.parse splits a mailto link into recipient, cc, subject and body,
 * with the percent-escapes in query values decoded, so %20 becomes a space.
 */
package com.allalin.articlelibrary.util.categories;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TWXMailToTest {

    @Test
    public void aMailtoLinkGivesTheMailsParts() {
        TWXMailTo mail = TWXMailTo.Companion.parse("mailto:editor@example.com?cc=desk@example.com&subject=Issue%203&body=Dear%20editor");
        assertEquals("editor@example.com", mail.getTo());
        assertEquals("desk@example.com", mail.getCc());
        assertEquals("Issue 3", mail.getSubject());
        assertEquals("Dear editor", mail.getBody());
    }
}

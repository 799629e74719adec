/*
 * Checks TWXString helpers: trimStringByString strips a separator repeated at both ends, and
 * remapString fills {keys} found in the map and leaves unknown placeholders as written.
 */
package com.allalin.articlelibrary.util.categories;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

public class TWXStringTest {

    @Test
    public void pageLinksAreTrimmedAndTemplatesFilledFromTheTextLibrary() {
        assertEquals("intro/3", TWXString.INSTANCE.trimStringByString("//intro/3/", "/"));
        assertEquals("Spring issue {icon-download-status}",
                TWXString.INSTANCE.remapString("{title} issue {icon-download-status}", Collections.singletonMap("title", "Spring")));
        // A null template with a null map gives an empty string, not an exception.
        assertEquals("", TWXString.INSTANCE.remapString(null, null));
    }
}

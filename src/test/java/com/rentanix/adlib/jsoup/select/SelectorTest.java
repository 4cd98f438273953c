/*
 * Checks Selector.select on a small jsoup document with nested divs. With one root it returns that
 * root's matches in document order. With a list of roots it returns each element once even when
 * the roots nest. A blank query throws IllegalArgumentException in both overloads.
 */
package com.rentanix.adlib.jsoup.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;

import java.util.Arrays;

public class SelectorTest {
    /**
     * outer holds "one" and the inner div; inner holds "two" and "three". "four" lies outside
     * outer, so no selection rooted at outer may return it.
     */
    private final Document doc = Jsoup.parse(
            "<div id=outer><p class=ad>one</p><div id=inner><p class=ad>two</p><p>three</p></div></div><p class=ad>four</p>");

    @Test
    public void selectsUnderOneRootInDocumentOrder() {
        Elements ads = Selector.select("p.ad", doc.getElementById("outer"));
        assertEquals(Arrays.asList("one", "two"), ads.eachText());
    }

    @Test
    public void selectsUnderSeveralRootsEachElementOnce() {
        Element outer = doc.getElementById("outer");
        Element inner = doc.getElementById("inner");
        // inner comes first in the list, so its "two" and "three" come first. outer then adds only
        // "one", because its other matches are already in the result.
        Elements ps = Selector.select("p", Arrays.asList(inner, outer));
        assertEquals(Arrays.asList("two", "three", "one"), ps.eachText());
    }

    @Test
    public void emptyQueryIsRefused() {
        // Both a whitespace-only query and an empty query are refused.
        assertThrows(IllegalArgumentException.class, () -> Selector.select("  ", doc));
        assertThrows(IllegalArgumentException.class, () -> Selector.select("", Arrays.asList((Element) doc)));
    }
}

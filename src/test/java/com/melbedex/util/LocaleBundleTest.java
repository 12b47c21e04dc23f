package com.melbedex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

import org.junit.Test;

public class LocaleBundleTest {

    private static final String[] BUNDLES = {"resources.test.First", "resources.test.Second"};

    @Test
    public void tableMergedFromSeveralBundlesTheLaterWinning() {
        Hashtable table = new Hashtable();
        UtilityLocaleBundle bundle = new UtilityLocaleBundle(table, BUNDLES);
        assertEquals("from the first bundle", table.get("onlyFirst"));
        assertEquals("from the second bundle", table.get("onlySecond"));
        assertEquals("Second title", table.get("title"));
        assertEquals(bundle.getLocale(), Localizer.getTableLocale(table));
    }

    @Test
    public void comparisonsInTheLocaleTakeNull() {
        UtilityLocaleBundle bundle = new UtilityLocaleBundle(new Hashtable());
        assertEquals(0, bundle.compareTo(null, null));
        assertTrue(bundle.compareTo(null, "on") < 0);
        assertTrue(bundle.compareTo("on", null) > 0);
        assertTrue(bundle.compareTo("Yes", "yes") != 0);
        assertEquals(0, bundle.compareToIgnoreCase("Yes", "yes"));
        assertTrue(bundle.compareToIgnoreCase("Yes", "No") != 0);
    }

    @Test(expected = NullPointerException.class)
    public void servletBundleWithoutSessionThrowsNullPointerException() {
        new ServletLocaleBundle(Fakes.response(new Hashtable(), new StringWriter()), Fakes.request(null),
                new Hashtable(), BUNDLES);
    }

    @Test
    public void servletBundleSetsUpANewSessionAndTheResponse() throws Exception {
        Hashtable attributes = new Hashtable();
        HttpSession session = Fakes.session(attributes);
        Hashtable sent = new Hashtable();
        StringWriter page = new StringWriter();
        Hashtable table = new Hashtable();

        ServletLocaleBundle bundle = new ServletLocaleBundle(Fakes.response(sent, page), Fakes.request(session),
                table, BUNDLES);

        assertSame(session, bundle.getSession());
        assertEquals(Integer.valueOf(4), attributes.get("servletVersionMajor"));
        assertEquals(Integer.valueOf(0), attributes.get("servletVersionMinor"));
        String encoding = (String) attributes.get("encoding");
        assertEquals("text/html; charset=" + encoding, sent.get("contentType"));
        assertEquals(attributes.get("locale"), bundle.getLocale());
        assertEquals("Second title", table.get("title"));

        // Redirect names no bundle
        new ServletLocaleBundle(Fakes.response(sent, page), Fakes.request(session), new Hashtable(), "");
        bundle.getPrintWriter().print("page");
        assertEquals("page", page.toString());
    }
}

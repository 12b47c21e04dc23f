package com.melbedex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Plain fakes of a session (its attributes in a table), a request (its
 * session) and a response (its content type and page) for the tests.
 */
class Fakes {

    /** a session whose attributes are kept in the given table */
    static HttpSession session(Hashtable attributes) {
        ServletContext context = (ServletContext) Proxy.newProxyInstance(Fakes.class.getClassLoader(),
                new Class[] {ServletContext.class}, (p, m, a) ->
                        m.getName().equals("getMajorVersion") ? 4 : m.getName().equals("getMinorVersion") ? 0 : null);
        return (HttpSession) Proxy.newProxyInstance(Fakes.class.getClassLoader(),
                new Class[] {HttpSession.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getAttribute": return attributes.get(a[0]);
                        case "setAttribute": attributes.put(a[0], a[1]); return null;
                        case "getServletContext": return context;
                        case "getId": return "S1";
                        case "getCreationTime": return 1000L;
                        default: return null;
                    }
                });
    }

    /** a request that has the given session (null: none) */
    static HttpServletRequest request(HttpSession session) {
        return (HttpServletRequest) Proxy.newProxyInstance(Fakes.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, (p, m, a) ->
                        m.getName().startsWith("getSession") ? session
                        : m.getName().equals("getRemoteAddr") ? "127.0.0.1" : null);
    }

    /** a response whose content type is put in the table under "contentType" */
    static HttpServletResponse response(Hashtable sent, StringWriter page) {
        PrintWriter writer = new PrintWriter(page);
        return (HttpServletResponse) Proxy.newProxyInstance(Fakes.class.getClassLoader(),
                new Class[] {HttpServletResponse.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "setContentType": sent.put("contentType", a[0]); return null;
                        case "encodeURL": return a[0];
                        case "getWriter": return writer;
                        default: return null;
                    }
                });
    }
}

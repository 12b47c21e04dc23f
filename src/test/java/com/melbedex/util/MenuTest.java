package com.melbedex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbedex.util.bean.MenuBean;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class MenuTest {

    private final HttpServletResponse res = Fakes.response(new Hashtable(), new StringWriter());

    /** a logged on session of host H at the given access level */
    private static HttpSession session(String access) {
        Hashtable attributes = new Hashtable();
        attributes.put("Company", "/c");
        attributes.put("HostName", "H");
        attributes.put("H-Access", access);
        return Fakes.session(attributes);
    }

    private String main(String access) {
        StringBuffer sb = new StringBuffer();
        Menu.setupMain(res, session(access), "H", "Main page", null, false, sb);
        return sb.toString();
    }

    private String monitor(String access) {
        StringBuffer sb = new StringBuffer();
        Menu.setupRTMonitor(res, session(access), "H", "Monitor", false, sb);
        return sb.toString();
    }

    @Test
    public void filterAccessKeepsTheLevelsThePagesKnowAndGivesOtherDigitsLevel2() {
        for (int access : new int[] {0, 1, 2, 3, 4, 6}) {
            assertEquals(access, Menu.filterAccess(access));
        }
        for (int access : new int[] {5, 7, 8, 9, -1}) {
            assertEquals(2, Menu.filterAccess(access));
        }
    }

    @Test
    public void masterEntryOnlyForTheMasterLevels() {
        assertTrue(main("15").contains("/c/servlet/SelectMaster?HostName=H"));
        assertTrue(main("0").contains("/c/servlet/SelectMaster?HostName=H"));
        for (String access : new String[] {"1", "2", "3", "4", "6"}) {
            assertFalse(access, main(access).contains("SelectMaster"));
        }
    }

    @Test
    public void monitorEntriesFollowTheChecksOfTheMonitorPages() {
        String master = monitor("15");
        assertTrue(master.contains("/c/jsp/monitor/linkview.jsp?HostName=H"));
        assertTrue(master.contains("/c/servlet/SelectCsm?HostName=H"));
        assertTrue(master.contains("/c/servlet/SelectVtam?HostName=H"));

        // the performance manager may not see LinkView (LogonToNewHost)
        assertFalse(monitor("2").contains("linkview.jsp"));
        assertTrue(monitor("2").contains("SelectCsm"));

        // levels 1 and 4 may not see the buffer monitors (SelectMonitor)
        for (String access : new String[] {"1", "4"}) {
            assertTrue(monitor(access).contains("linkview.jsp"));
            assertFalse(monitor(access).contains("SelectCsm"));
            assertFalse(monitor(access).contains("SelectVtam"));
        }
    }

    @Test
    public void barOffersEveryStartPageButTheCurrentOne() {
        StringBuffer sb = new StringBuffer();
        Menu.setupCommands(res, session("15"), "H", "Commands", sb);
        String menu = sb.toString();
        for (String page : new String[] {"/c/jsp/syspoint/syspoint.jsp?HostName=H", "/c/servlet/SelectReport?HostName=H",
                "/c/servlet/SelectMonitor?HostName=H", "/c/servlet/SelectHistoryReports?HostName=H",
                "/c/servlet/SelectSessionLog?HostName=H", "/c/servlet/StartStack?HostName=H",
                "/c/servlet/Redirect?WinName=SnmpWin&URL=/jsp/snmp/snmp.jsp&HostName=H", "/c/servlet/ChangeHost?HostName=H",
                "/c/servlet/Redirect?WinName=HelpWin", "/c/servlet/WinHome?HostName=H"}) {
            assertTrue(page, menu.contains(page));
        }
        assertFalse(menu.contains("SelectCommand"));
        assertTrue(menu.contains("<b>Commands</b>"));
    }

    @Test
    public void optionsWindowOnlyForPagesWithOptions() {
        StringBuffer sb = new StringBuffer();
        Menu.setupReports(res, session("2"), "H", "Reports", false, false, false, sb);
        assertFalse(sb.toString().contains("/servlet/Options"));

        sb.setLength(0);
        Menu.setupReports(res, session("2"), "H", "Reports", true, true, false, sb);
        assertTrue(sb.toString().contains("/c/servlet/Options?base=yes&servlet=ShowRealTimeOptions&dataFilter=yes&change=no"));

        sb.setLength(0);
        Menu.setupHistory(res, session("2"), "H", "CSM", false, "CSM", "3.5.", sb);
        // no Hide graphs: HideGraph lists no history graph
        assertTrue(sb.toString().contains("/c/servlet/Options?report=CSM&change=yes&ReportPrefix=3.5."));
    }

    @Test
    public void menuBeanGivesThePagesTheMenuBar() {
        MenuBean bean = new MenuBean();
        String menu = bean.getMenuStrBuf(res, session("4"), "H", "Main page", null, false).toString();
        assertTrue(menu.contains("Main page"));
        assertTrue(menu.contains("/c/servlet/SelectCommand?HostName=H"));
        assertFalse(menu.contains("SelectMaster"));
    }
}

/*
 * Turns a numeric result code from the beans into an error page. Each getPage overload has a
 * CErrors helper fill a two-slot parameter array, then passes both slots to a CErrors formatter;
 * the full form also takes a page width and company, the short form takes neither. The result is
 * stored in the static page field as well as returned. The locale bundle used for the pageFrom
 * comparisons is built once, when the class loads.
 */
package com.melbedex.util.bean;

import com.melbedex.util.CErrors;
import com.melbedex.util.UtilityLocaleBundle;

import java.text.Collator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class CErrorsBean
{
    /**
     * Shared by every instance; each getPage call overwrites it with the page it just built.
     */
    public static StringBuffer page = null;

    private static Hashtable resourceTable = new Hashtable();

    /**
     * Built from resourceTable when the class loads; its compareTo drives every pageFrom test in
     * the full getPage.
     */
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle( resourceTable );
    private static Locale locale = utilityLocaleBundle.getLocale();
    private static Collator comparator = utilityLocaleBundle.getComparator();

    /**
    * getPage( int errCode, String pageFrom, String host, short port, String width, String company, Vector localeErrorStrings )
    * This method gets the full text of the error message.
    */
    public StringBuffer getPage( int errCode, String pageFrom, String host, short port, String width, String company, Vector localeErrorStrings )
    {
        String[] parmList = new String[2];

        // Negative codes from -16 to -2 each map to one message, matching the returns of the
        // detail beans. For example, -3 from a port that fails Short.parseShort becomes
        // invalidPortNumber and -9 becomes hostDown. Code 0 and every other value fall to the
        // pageFrom-dependent branches below.
        switch( errCode )
        {
            case -16:
                CErrors.noCurrentHostDefined( parmList, host, String.valueOf( port ) );
                break;
            case -15:
                CErrors.noResourcesMonitored( parmList );
                break;
            case -14:
                CErrors.noClientsActive( parmList );
                break;
            case -13:
                CErrors.unsupportedEncodingError( parmList, localeErrorStrings );
                break;
            case -12:
                CErrors.unsupportedLocaleError( parmList, localeErrorStrings);
                break;
            case -11:
                CErrors.mismatchedResources( parmList );
                break;
            case -10:
                CErrors.noResourcesDefined( parmList );
                break;
            case -9:
                CErrors.hostDown( parmList );
                break;
            case -8:
                CErrors.invalidLogonInfo( parmList );
                break;
            case -7:
                CErrors.noAccessToHost( parmList, host, String.valueOf( port ) );
                break;
            case -6:
                CErrors.requiredFieldNotEntered( parmList );
                break;
            case -5:
                CErrors.noUserId( parmList );
                break;
            case -4:
                CErrors.IOError( parmList, host, port );
                break;
            case -3:
                CErrors.invalidPortNumber( parmList );
                break;
            case -2:
                CErrors.unknownHostError( parmList, host, port );
                break;
            // For code 0 the message depends on the calling page: pageFrom "LinkView" gives
            // noLinkViewData, "ViewHosts" gives noHostDefined, and a page not listed here gives
            // noDataFound.
            case 0:
                if( (utilityLocaleBundle.compareTo( pageFrom, "SysPoint" ) == 0) ||
                    (utilityLocaleBundle.compareTo( pageFrom, "ViewHosts" ) == 0) ||
                    (utilityLocaleBundle.compareTo( pageFrom, "DeleteHosts") == 0)    )
                    CErrors.noHostDefined( parmList );
                else if( utilityLocaleBundle.compareTo( pageFrom, "LinkView" ) == 0 )
                    CErrors.noLinkViewData( parmList );
                else if( utilityLocaleBundle.compareTo( pageFrom, "AlertDetail" ) == 0 )
                    CErrors.noAlertDetailData( parmList );
                else if( (utilityLocaleBundle.compareTo( pageFrom, "DeleteResource" ) == 0) ||
                     (utilityLocaleBundle.compareTo( pageFrom, "StartMonitor" ) == 0) ||
                     (utilityLocaleBundle.compareTo( pageFrom, "StopMonitor" ) == 0) )
                    CErrors.noResourcesDefined( parmList );
                else if( (utilityLocaleBundle.compareTo( pageFrom, "PerfAvailAlert" ) == 0 ) ||
                         (utilityLocaleBundle.compareTo( pageFrom, "ReviewMonitor" ) == 0 ) )
                    CErrors.noResourcesMonitored( parmList );
                else if( utilityLocaleBundle.compareTo( pageFrom, "StartMonitor" ) == 0 )
                    CErrors.errorStartingMonitor( parmList );
                else
                    CErrors.noDataFound( parmList );
                break;
            // Codes with no case of their own, such as -1 or any positive value, report the failed
            // operation of the calling page with host and port. When pageFrom matches none of the
            // listed pages, the message is unknownError.
            default:
                if( utilityLocaleBundle.compareTo( pageFrom, "ViewHosts" ) == 0 )
                    CErrors.errorViewingHost( parmList, host, String.valueOf( port ) );
                else if( utilityLocaleBundle.compareTo( pageFrom, "AddHost" ) == 0 )
                    CErrors.errorAddingHost( parmList, host, String.valueOf( port ) );
                else if( utilityLocaleBundle.compareTo( pageFrom, "AddResource" ) == 0 )
                    CErrors.errorAddingResource( parmList, host, String.valueOf( port ) );
                else if( utilityLocaleBundle.compareTo( pageFrom, "ViewResource" ) == 0 )
                    CErrors.errorViewingResource( parmList, host, String.valueOf( port ) );
                else if( utilityLocaleBundle.compareTo( pageFrom, "DeleteHosts" ) == 0 )
                    CErrors.errorDeletingHost( parmList, host, String.valueOf( port ) );
                else if( utilityLocaleBundle.compareTo( pageFrom, "RealTimePerformance" ) == 0 )
                    CErrors.errorRetrievingRespTime( parmList, host, String.valueOf( port ) );
                else
                    CErrors.unknownError( parmList );
                break;
        }
        // parmList[0] and parmList[1] hold whatever the chosen CErrors helper wrote, and are
        // passed with width and company to formatError.
        page = CErrors.formatError( parmList[0], parmList[1], width, company );
        return page;
    }

    /**
    * getPage( int errCode, String host, short port )
    * This method simply retrieves the abbreviated error message.
    */
    public StringBuffer getPage( int errCode, String host, short port )
    {
        String[] parmList = new String[2];

        switch( errCode )
        {
            case -16:
                CErrors.noCurrentHostDefined( parmList, host, String.valueOf( port ) );
                break;
            default:
                break;
        }
        page = CErrors.simpleFormatError( parmList[0], parmList[1] );
        return page;
    }

    /**
    * getPage( int errCode, String width, String company, Vector localeErrorStrings )
    * This method retrieves the full text of the no user id error message,
    * without any host-specific info.
    */
    public StringBuffer getPage( int errCode, String width, String company, Vector localeErrorStrings )
    {
        String[] parmList = new String[2];

        CErrors.noUserId( parmList );
        page = CErrors.formatError( parmList[0], parmList[1], width, company );
        return page;
    }
}

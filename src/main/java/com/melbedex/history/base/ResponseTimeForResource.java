/*
 * Asks a remote collector for the resource addresses that have response-time history in a date
 * range, and renders them as an HTML selection form. SelectResource reads connection details from
 * the session, sends a fixed binary request, and reads back a count followed by four-byte
 * addresses, which it formats in dotted form. The form sends every report parameter back as hidden
 * fields, together with the chosen address, to the DoResponseTimeForResource servlet under the
 * company path. An empty reply or a socket failure replaces the form with a formatted error.
 */
package com.melbedex.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.Decode;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.servlet.http.HttpSession;

public class ResponseTimeForResource
{
  // Localization-related code begins here
  private static java.util.Hashtable resourceTable = new java.util.Hashtable();
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.base.Base");
  private static java.util.Locale locale = utilityLocaleBundle.getLocale();
  private static java.text.NumberFormat numberFormatter = java.text.NumberFormat.getNumberInstance(locale);
  // End of Localization-related code


  public static StringBuffer SelectResource(
                                    String hostName,
                                    int startDay,
                                    short startJulDay,
                                    int startMonth,
                                    short startYear,
                                    short startHour,
                                    short endHour,
                                    short numberIn,
                                    short ReportType,
                                    short ReportSpan,
                                    HttpSession session,
									int numDataPoints
                                   ) 
    {
		
        // Any missing session key makes toString throw NullPointerException; the Access value is
        // read only to be carried forward in a hidden field.
        String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
        String portToDo = session.getAttribute(hostName + "-Port").toString();
        // The port must fit a signed short because it is written into the request header;
        // parseShort rejects anything larger.
        short PortIn = Short.parseShort(portToDo);
        String company = session.getAttribute("Company").toString();
        String Access = session.getAttribute(hostName + "-Access").toString();
        String encoding = session.getAttribute("encoding").toString();
		StringBuffer page = new StringBuffer();

        int k = 0;
		boolean GotData = false;
        short endJulDay = 0;
		String title = (String)resourceTable.get("responseTimeForResourceTitle");
        String[] Errors = new String[2];
        String[] Resources = new String[1200];

		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;

        try
        {
            iAddr = InetAddress.getByName(hostToDo); 

            echoSocket = new Socket(iAddr, PortIn);

            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            int PCode1 = 0xFE;
            int PCode2 = 0xFE;
            int PCode3 = 0x03;
            int PCode4 = 0x11;
            short CommandCode = 13;
            String UserID = "12345678";
            String Password = "12345678";
			String Reserved = "1234567890123456";
            // Equals the bytes written: 4 zero bytes, 2 port, 2 length, 4 code bytes, 2 command,
            // 16 credentials, 16 reserved and 8 for four date shorts, giving 54.
            short DataLength = 54;

            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);

            dOut.writeShort(PortIn);
            dOut.writeShort(DataLength);
            dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);
            dOut.writeShort(CommandCode);

            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);

			// Unlike the command-34 request, this layout has no span or hour fields, and the
			// reserved block comes before the dates.
			dOut.writeBytes(Reserved);
			dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
			endJulDay = startJulDay;
			// Weekly ranges end six days later and wrap into the next year. Example: start day 364
			// of a 366-day year gives 370, then day 4 with endYear incremented.
			if(ReportSpan == 3)
			{
				int endTmp = startJulDay + 6;
				int yearLen = new java.util.GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
				if(endTmp > yearLen)
				{
					endTmp -= yearLen;
				}
				endJulDay = (short)endTmp;
			}
			short endYear = startYear;
			if(endJulDay < startJulDay)
			{
				endYear++;
			}

			dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);

            // Without this flush the buffered request is never sent and the first readShort
            // blocks.
            dOut.flush();

            DataInputStream input = new DataInputStream(echoSocket.getInputStream());

            short RC = input.readShort();
            short ErrorCode = input.readShort();
			int NoEntries = 0;

            // Only an RC of 0 is followed by a header; any other code leaves NoEntries at 0, so
            // the no-data error is shown.
            if(RC == 0)
            {
					short Index = input.readShort();
					int Date = input.readInt();
					short NoEntriesIn = input.readShort();
					NoEntries = NoEntriesIn;
            }

            if(NoEntries == 0)
            {
                CErrors.noHistoryData(Errors, "History");
            }

            if(NoEntries > 0)
            {
				GotData = true;

                k = 0;
                while(NoEntries > 0)
                {
                    int AIn1 = input.readUnsignedByte();
                    int AIn2 = input.readUnsignedByte();
                    int AIn3 = input.readUnsignedByte();
                    int AIn4 = input.readUnsignedByte();

                    Resources[k]=(new StringBuffer().append(AIn1).append(".").
						append(AIn2).append(".").append(AIn3).append(".").append(AIn4).toString());
                    
                    NoEntries--;
                    k++;
                }
    		}

            input.close();
            echoSocket.close();
		        
        }
        catch(UnknownHostException e)
        {
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
        }
        catch(IOException e)
        {
            CErrors.IOError(Errors, hostToDo, PortIn);
        }
        finally
        {
            // Closes the socket on every path, including after the exceptions above.
            if (echoSocket != null)
            {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }
         
		if(ReportType == 0)
		{
	        title = title + " " + (String)resourceTable.get("report");
		}
		if(ReportType == 1)
		{
	        title = title + " " + (String)resourceTable.get("graph");
		}

		if(GotData)
		{
        
        // The form is built only when addresses arrived; otherwise the page is replaced below.
        page.append("<form action=" + company + "/servlet/DoResponseTimeForResource method=GET>");

        Object[] msgArgs = {Decode.decodeURL(hostName, encoding),hostToDo
        };   
        
        page.append("<center><table cellspacing=0 cellpadding=0 border=0>");
        page.append("<tr><td valign=top width=300><small>" + 
		    java.text.MessageFormat.format((String)resourceTable.get("responseTimeForResourceMsg"), msgArgs) 
               + "<br><br>");

        // These hidden fields repeat every input of this call, so the receiving servlet can
        // rebuild the same report for the selected address.
        page.append("<INPUT TYPE=Hidden Name=Company VALUE=" + company + ">");
        page.append("<INPUT TYPE=Hidden Name=Host VALUE=" + hostToDo + ">");
        page.append("<INPUT TYPE=Hidden Name=HostPort VALUE=" + PortIn + ">");
        page.append("<INPUT TYPE=Hidden Name=HostName VALUE=" + hostName + ">");
        page.append("<input type=hidden name=Access value=" + Access + ">");
        page.append("<input type=hidden name=StartDay value=" + startDay + ">");
        page.append("<input type=hidden name=StartJulDay value=" + startJulDay + ">");
        page.append("<input type=hidden name=StartMonth value=" + startMonth + ">");
        page.append("<input type=hidden name=StartYear value=" + startYear + ">");
		page.append("<input type=hidden name=StartHour value=" + startHour + ">");
        page.append("<input type=hidden name=EndHour value=" + endHour + ">");
        page.append("<input type=hidden name=ReportType value=" + ReportType + ">");
        page.append("<input type=hidden name=ReportSpan value=" + ReportSpan + ">");
		page.append("<input type=hidden name=NumDataPoints value=" + numDataPoints + ">");
		page.append("<INPUT TYPE=\"submit\" Value=\"" + (String)resourceTable.get("select") + "\"></small></td>");

		// The visible list height is capped at 14 rows. Example: 5 addresses give size 5, while 30
		// addresses give size 14 with scrolling.
		int s = 14;
				
		if(k < s)
		{
			s = k;
		}

        page.append("<td width=50>&nbsp;</td>");
		page.append("<td valign=top><SELECT NAME=Resource size=" + s + ">");

        // Options appear in the order the collector sent them, indexes 0 to k - 1.
        for(int t = 0; t < k; t++)
        {
			page.append("<OPTION> " + Resources[t]);
        }

        page.append("</SELECT></td></tr></table>");

		}
		// Appended even with no data, but the page is then replaced by the error page.
		page.append("</form>");

        if(!GotData)
        {
			page = com.melbedex.util.CErrors.formatError(Errors[0], Errors[1], "592", company);
        }

        // The closing tags are added after the replacement as well, so both the form and the error
        // page end with them.
        page.append("</BODY></HTML>");  
        
	return page;
    }
}

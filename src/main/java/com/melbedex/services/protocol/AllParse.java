/*
 * Asks a server for a text listing and turns it into HTML-like text. Both methods send a request
 * frame carrying a 16-character address and a list of 8-character application names converted by
 * Decode.createEBCDIC. They then read a reply of length-prefixed lines decoded by
 * Decode.NewEBCDIC. getPage returns every line, each prefixed by "<BR>". getConnectIDPage builds
 * the same page for one application and then extracts the section for a single connection id.
 * Lookup and I/O failures are swallowed, so callers get whatever text arrived before the failure,
 * possibly none.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class AllParse {


  /**
   * Applications must hold at least ApplCount names; only the first ApplCount are sent.
   */
  public static StringBuffer getPage( String hostToDo,
                                    short PortIn,
                                    String  Address,
                                    String  Applications[],
                                    int     ApplCount )
  {
    Socket echoSocket = null;
    InetAddress iAddr = null;
    InputStream datain = null;
    int BackNo = 0;
    StringBuffer page = new StringBuffer();

    try
    {
      iAddr = InetAddress.getByName( hostToDo );
      echoSocket = new Socket( iAddr, PortIn );

      OutputStream rawOut =echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();
      BufferedOutputStream buffOut=
         new BufferedOutputStream(rawOut);
      DataOutputStream dOut =
         new DataOutputStream(buffOut);
      DataInputStream dIn =
         new DataInputStream(rawIn);
      int PCode1 = 0xFE;
      int PCode2 = 0xFE;
      int PCode3 = 0x03;
      int PCode4 = 0x11;
      short CommandCode = 0x115;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      // The frame length is 78 fixed bytes plus 8 per name, so with 3 names it is 78 + 24 = 102.
      // writeShort sends only the low 16 bits of this int.
      int DataLength = 78 + ApplCount*8;
      int CmdOut = 0;

      dOut.write (0) ;
      dOut.write (0) ;
      dOut.write (0) ;
      dOut.write (0) ;
      dOut.writeShort ( PortIn );
      dOut.writeShort ( DataLength);
      dOut.write( PCode1  );
      dOut.write( PCode2  );
      dOut.write( PCode3  );
      dOut.write( PCode4   );
      dOut.writeShort( CommandCode   );
      dOut.writeBytes( UserID );
      dOut.writeBytes( Password );
      short Unused = 0;
      dOut.writeShort( 1 );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeBytes( Reserved );
      // The address field is exactly 16 bytes, converted one character at a time. Shorter text is
      // padded with blanks, and characters past the 16th are dropped.
      for( int t = 0 ; t < 16 ; t++ )
      {
        if( t < Address.length() )        
        {
          CmdOut = Decode.createEBCDIC( Address.substring( t, t+1 ) );
        }
        else
        {
          CmdOut = Decode.createEBCDIC( " " );
        }
        dOut.write( CmdOut );
      }


      // The name count precedes the names so the server knows how many 8-byte fields follow; each
      // name is padded or cut to 8 in the same way as the address.
      dOut.writeShort( ApplCount );
      for( int k = 0 ; k < ApplCount ; k++ )
      {
        for( int t = 0 ; t < 8 ; t++ )
        {
          if( t < Applications[k].length() )
          {
            CmdOut = Decode.createEBCDIC( Applications[k].substring( t, t+1));
          }
          else
          {
            CmdOut = Decode.createEBCDIC( " " );
          }
          dOut.write( CmdOut );
        }
      }

 
     dOut.flush();

        DataInputStream input = new DataInputStream( echoSocket.getInputStream() );

        short RC = input.readShort();
        input.readShort();
        if (RC == 0)
        {
          input.readShort();
          input.readInt();
          short BackNoIn         = input.readShort();
          BackNo = (int)BackNoIn;
        }

        int s = 0 ;

        // Each of the BackNo lines is a short byte count followed by that many bytes; a count of 0
        // still adds an empty "<BR>".
        for( int t = 0 ; t < BackNo ; t++)
        {
          short CmdLength2 = input.readShort();
          page.append( "<BR>" );

          for( s = 0 ; s < CmdLength2  ; s++)
          {
            int CmdByte1          = input.readUnsignedByte();
            String Str1 =  Decode.NewEBCDIC( CmdByte1 );
            // Only '>' and '<' are replaced, with "&gt" and "&lt", so server text cannot form tags
            // beside the "<BR>" breaks; every other character passes through.
            if( Str1.compareTo( ">" ) == 0 )
            {
              Str1 = "&gt";
            }
            if( Str1.compareTo( "<" ) == 0 )
            {
              Str1 = "&lt";
            }
            page.append( Str1 );
          }
        }


        input.close();
        echoSocket.close();

    }
    catch( UnknownHostException e )
    {

    }
    catch( IOException e )
    {

   }
    finally
    {
        if (echoSocket != null)
        {
            try { echoSocket.close(); } catch (IOException e) { }
        }
    }
    return page;
  }




  /**
   * Returns the page text from the matching "Id:" up to the next "Client Name:", or an empty
   * string if no id matches or the request failed. ConnectID must be at most 8 characters, or the
   * padding substring throws.
   */
  public static String getConnectIDPage( String hostToDo,
                                         short PortIn,
                                         String  Address,
                                         String  Application,
                                         String  ConnectID )
  {
    Socket echoSocket = null;
    InetAddress iAddr = null;
    InputStream datain = null;
    int BackNo = 0;
    StringBuffer page = new StringBuffer();


    try
    {
      iAddr = InetAddress.getByName( hostToDo );
      echoSocket = new Socket( iAddr, PortIn );

      OutputStream rawOut =echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();
      BufferedOutputStream buffOut=
         new BufferedOutputStream(rawOut);
      DataOutputStream dOut =
         new DataOutputStream(buffOut);
      DataInputStream dIn =
         new DataInputStream(rawIn);
      int PCode1 = 0xFE;
      int PCode2 = 0xFE;
      int PCode3 = 0x03;
      int PCode4 = 0x11;
      short CommandCode = 0x115;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      // One application name is sent, so the length is 78 + 1*8 = 86.
      int DataLength = 78 + 8;
      int CmdOut = 0;

      dOut.write (0) ;
      dOut.write (0) ;
      dOut.write (0) ;
      dOut.write (0) ;
      dOut.writeShort ( PortIn );
      dOut.writeShort ( DataLength);
      dOut.write( PCode1  );
      dOut.write( PCode2  );
      dOut.write( PCode3  );
      dOut.write( PCode4   );
      dOut.writeShort( CommandCode   );
      dOut.writeBytes( UserID );
      dOut.writeBytes( Password );
      short Unused = 0;
      dOut.writeShort( 1 );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeShort( Unused );
      dOut.writeBytes( Reserved );
      for( int t = 0 ; t < 16 ; t++ )
      {
        if( t < Address.length() )        
        {
          CmdOut = Decode.createEBCDIC( Address.substring( t, t+1 ) );
        }
        else
        {
          CmdOut = Decode.createEBCDIC( " " );
        }
        dOut.write( CmdOut );
      }


      // A name count of 1, matching the single 8-byte Application field that follows.
      dOut.writeShort( 1 );

        for( int t = 0 ; t < 8 ; t++ )
        {
          if( t < Application.length() )
          {
            CmdOut = Decode.createEBCDIC( Application.substring( t, t+1));
          }
          else
          {
            CmdOut = Decode.createEBCDIC( " " );
          }
          dOut.write( CmdOut );
        }

 
     dOut.flush();

        DataInputStream input = new DataInputStream( echoSocket.getInputStream() );

        short RC = input.readShort();
        input.readShort();
        if (RC == 0)
        {
          input.readShort();
          input.readInt();
          short BackNoIn         = input.readShort();
          BackNo = (int)BackNoIn;
        }

        int s = 0 ;
        int t = 0;
        String IDKeep = "";
        String ConnID = "";
        boolean doEntry = false;
        int Count = 0;

        for( t = 0 ; t < BackNo ; t++)
        {
          short CmdLength2 = input.readShort();

          page.append( "<BR>" );
          for( s = 0 ; s < CmdLength2  ; s++)
          {
            int CmdByte1          = input.readUnsignedByte();
            String Str1 =  Decode.NewEBCDIC( CmdByte1 );
            if( Str1.compareTo( ">" ) == 0 )
            {
              Str1 = "&gt";
            }
            if( Str1.compareTo( "<" ) == 0 )
            {
              Str1 = "&lt";
            }
            page.append( Str1 );
          }
        }


        input.close();
        echoSocket.close();

    }
    catch( UnknownHostException e )
    {

    }
    catch( IOException e )
    {

   }
    finally
    {
        if (echoSocket != null)
        {
            try { echoSocket.close(); } catch (IOException e) { }
        }
    }

   // pad the connection id with leading zeroes to 8 characters
   String zeroes = "00000000";
   // Padding example: "123" becomes "00000123", the 8-digit form that is compared against the page
   // text.
   String newConnId = zeroes.substring(0,8-ConnectID.length()) + ConnectID;

   String outPage = page.toString(); 
   String ReallyOut = "";
   boolean GotIt = false;
   int m = 0;
   // Visits each "Id:" in turn, starting each search one character past the previous hit, so the
   // loop advances and ends once no hit is left.
   while( !GotIt )
   {

   int p = outPage.indexOf("Id:",m);
   // A hit at index 0 is skipped, which cannot matter once any line was read because the page then
   // starts with "<BR>". The length test keeps the 8-character slice inside the text.
   if( p > 0 && p + 12 <= outPage.length() )
   {
     // The id is taken from 4 to 12 characters after the start of "Id:", skipping the one
     // character after the colon, so "Id: 00000123" yields "00000123".
     String ConnID = outPage.substring(p+4, p+12);
     if( ConnID.compareTo( newConnId ) == 0 )
     {
       // The section ends at the next "Client Name:" after the hit, or at the end of the page if
       // there is none.
       int n = outPage.indexOf("Client Name:", p );
       if( n < 0 )
       {
         n = outPage.length();
       }
       ReallyOut = outPage.substring(p,n);
       GotIt = true;
     }
     else
     {
       m = p+1;
     }
   }
   else
   {
     break;
   }

   }


    return ReallyOut;
  }


  
}

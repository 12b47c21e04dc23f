/*
 * Queries a server over a TCP socket for its list of connections and copies the returned records
 * into arrays supplied by the caller. Both methods send a fixed binary request frame. They then
 * read a reply header whose return code decides whether a record count follows, and read that many
 * fixed-size records. getNumberConnections collapses runs of records with the same application
 * name and port into counted entries. getConnections keeps each record that passes an application
 * and port filter and also collects the distinct application names. Neither method throws checked
 * exceptions: on a lookup or I/O failure it stops and reports what was filled so far.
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

public class AllConn {

  /**
   * Fills Applications, Port and Count in parallel from index 0 and returns how many entries were
   * filled, limited by the shortest of the three arrays. Returns 0 when the host cannot be reached
   * or the reply code is nonzero.
   */
  public static int getNumberConnections( String hostToDo,
                                          short PortIn,
                                          String[] Applications,
                                          int[] Port,
                                          int[] Count )
  {
    // k is the index of the last filled entry, so -1 means none; the final increment turns it into
    // a count.
    int k = -1;
    Socket echoSocket = null;
    InetAddress iAddr = null;
    InputStream datain = null;
    int BackNo = 0;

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
      short CommandCode = 0x114;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      // 62 equals the number of bytes written below, counted from the four leading zero bytes: 30
      // header bytes, 14 bytes of shorts, 16 reserved bytes and the final short.
      short DataLength = 62;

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
      dOut.writeShort( 8 );


 
     // The DataOutputStream sits on a BufferedOutputStream, so nothing reaches the socket until
     // this flush; the read below would otherwise wait for a reply to a request that was never
     // sent.
     dOut.flush();

        DataInputStream input = new DataInputStream( echoSocket.getInputStream() );

        // Reply header: a return code and a skipped short, then, only when the code is 0, a short,
        // an int and the record count. Any other code leaves BackNo at 0, so no records are read.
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

        String  SaveAppl = "";
        int     SavePort = 0;
        // Capacity bounds k so that no write lands past the end of any of the three arrays.
        int     Capacity = Math.min( Applications.length, Math.min( Port.length, Count.length ) );
        // Each record is 26 bytes: 8 name bytes, two ints, 2 port bytes, an int and two shorts.
        // Everything except the name and the port is read only to advance the stream.
        while( BackNo > 0 )
        {
          String ApplName = "";
          // The name is always 8 bytes, each converted by Decode.BackEBCDIC and joined, then
          // trimmed of surrounding blanks.
          for( s = 0 ; s < 8  ; s++)
          {
            int CmdByte1          = input.readUnsignedByte();
            ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
          }
          ApplName = ApplName.trim();
          input.readInt();
          int ConnID   = input.readInt();
          int FIn1               = input.readUnsignedByte();
          int FIn2               = input.readUnsignedByte();
          // The port is big-endian: bytes 0x01 and 0xBB give 187 + 1*256 = 443.
          int PortNum    = FIn2 + FIn1*256;
          // Only a record equal to the immediately preceding entry is merged, so A/23, A/23, B/23,
          // A/23 yields A/23 count 2, B/23 count 1, A/23 count 1. The k >= 0 test keeps the first
          // record from matching the empty initial SaveAppl.
          if( k >= 0 && SaveAppl.compareTo( ApplName ) == 0 && SavePort == PortNum )
          {
            Count[k]+=1;
          }
          else
          {
            // When a new entry would not fit, reading stops; the remaining records stay unread and
            // the socket is closed in finally.
            if( k + 1 >= Capacity )
            {
              break;
            }
            k+= 1;
            Applications[k] = ApplName;
            SaveAppl        = ApplName;
            Port[k]         = PortNum;
            SavePort        = PortNum;
            Count[k]        = 1;
          }
          input.readInt();
          input.readShort();
          input.readShort();
          BackNo-=1;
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
        // Closes the socket on every exit path, including after an exception; closing a socket
        // that is already closed has no effect.
        if (echoSocket != null)
        {
            try { echoSocket.close(); } catch (IOException e) { }
        }
    }
    // Converts the last index into a count: -1 becomes 0 when nothing was stored.
    k++;
    return k;
  }



  /**
   * Writes one entry per matching record into the seven parallel arrays from index 0 and returns
   * how many were written, limited by the shortest of them. ApplsUnique receives each distinct
   * name among the written entries, followed by a "*" marker.
   */
  public static int getConnections( String hostToDo,
                                    short PortIn,
                                    int   A1,
                                    int   A2,
                                    int   A3,
                                    int   A4,
                                    String[] Applications,
                                    int[] ConnIDs,
                                    String[] LocalIPs,
                                    int[] LocalPort,
                                    String[] ForeignIPs,
                                    int[]  ForeignPort,
                                    int[] Status,
                                    String ApplicationToDo,
                                    String PortToGet,
                                    String[] ApplsUnique )
  {
    int k = 0;
    Socket echoSocket = null;
    InetAddress iAddr = null;
    InputStream datain = null;
    int BackNo = 0;
    int ApplCount = 0;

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
      short CommandCode = 0x114;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      // 74 is the 62 bytes of the getNumberConnections frame plus 8 blank bytes and the 4 single
      // bytes A1 to A4.
      short DataLength = 74;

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
      dOut.writeShort( 4 );
      String UnusedStr = "        ";
      dOut.writeBytes( UnusedStr );
      // write keeps only the low 8 bits of each int, so A1 to A4 each travel as one byte; 300
      // would be sent as 44.
      dOut.write( A1 );
      dOut.write( A2 );
      dOut.write( A3 );
      dOut.write( A4 );


 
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

        int Capacity = Math.min( Math.min( Applications.length, ConnIDs.length ),
                         Math.min( Math.min( LocalIPs.length, LocalPort.length ),
                           Math.min( ForeignIPs.length, Math.min( ForeignPort.length, Status.length ) ) ) );

        // Records here are also 26 bytes, read as 8 name bytes, a connection id int, a local
        // address and port, a foreign address and port, and a state short.
        while( BackNo > 0 )
        {
          String ApplName = "";
          for( s = 0 ; s < 8  ; s++)
          {
            int CmdByte1          = input.readUnsignedByte();
            ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
          }
          ApplName = ApplName.trim();
          int ConnID   = input.readInt();

          int AIn1               = input.readUnsignedByte();
          int AIn2               = input.readUnsignedByte();
          int AIn3               = input.readUnsignedByte();
          int AIn4               = input.readUnsignedByte();
          String LocalIP  = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;

          int FIn1               = input.readUnsignedByte();
          int FIn2               = input.readUnsignedByte();
          int PortNum    = FIn2 + FIn1*256;
          AIn1               = input.readUnsignedByte();
          AIn2               = input.readUnsignedByte();
          AIn3               = input.readUnsignedByte();
          AIn4               = input.readUnsignedByte();
          String ForeignIP  = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
          FIn1               = input.readUnsignedByte();
          FIn2               = input.readUnsignedByte();
          int FPortNum    = FIn2 + FIn1*256;
          short ForeignState = input.readShort();

          // The port filter compares decimal text, so PortToGet "23" matches port 23 but "023"
          // does not. An empty ApplicationToDo or PortToGet matches every value.
          String  PortCompare = Integer.toString( PortNum );
          boolean doEntry = false;
          if( ApplicationToDo.compareTo( ApplName ) == 0 || ApplicationToDo.length() == 0  )
          {
            if( PortToGet.compareTo( PortCompare ) == 0 || PortToGet.length() == 0 )
            {
              doEntry = true;
            }
          }


          // Only a record that would be stored stops the loop when the arrays are full;
          // non-matching records keep being read and skipped.
          if ( doEntry && k >= Capacity )
          {
            break;
          }

          if ( doEntry )
          {
            Applications[k] = ApplName;
            ConnIDs[k] = ConnID;
            LocalIPs[k] = LocalIP;
            LocalPort[k] = PortNum;
            ForeignIPs[k] = ForeignIP;
            ForeignPort[k] = FPortNum;
            Status[k] = ForeignState;
            k++;
            boolean gotIt = false;
            // A linear search over the names already collected keeps duplicates out of
            // ApplsUnique.
            for( int b = 0 ; b < ApplCount && !gotIt ; b++ ) 
            {
              if( ApplName.compareTo( ApplsUnique[b] ) == 0 )
              {
                gotIt = true;
              }
            }
            // The +1 leaves the last slot free, so with a length of 3 at most 2 names are stored
            // and index 2 remains for the marker.
            if( !gotIt && ApplCount + 1 < ApplsUnique.length )
            {
              ApplsUnique[ApplCount] = ApplName;
              ApplCount++;
            }
          }
          BackNo-=1;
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
   // Because ApplCount never reaches ApplsUnique.length, this test fails only for an empty array;
   // the "*" marks the end of the collected names.
   if( ApplCount < ApplsUnique.length )
   {
     ApplsUnique[ApplCount] = "*";
   }
    return k;
  }
  
}

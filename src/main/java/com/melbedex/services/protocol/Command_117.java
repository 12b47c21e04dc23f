package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class Command_117 {

	static final int PCODE1		= 0xFE;  //administration protocol code
	static final int PCODE2		= 0xFE;  //administration protocol code
	static final int PCODE3		= 3;   //administration protocol code for OMVS data
	static final int PCODE4		= 17;  //administration protocol code for NetStat data
	static final int DATALEN		= 60;  //administration protocol length
	static final short COMMANDCODE	= 279; //socket report command code
	static final String USERID	= "12345678";     //userid
	static final String PASSWORD	= "12345678";     //password
	static final String RESERVED	= "1234567890123456";     //reserved

/**

	This method returns a WorkLoad Statistics (NetStat) report contained in 
	a NetStat report on the MVS NP host the client connected to.
	If a result count within zero and a positive integer is returned all data
	has been successfully obtained and can be retrieved from the respective storage
	vectors or areas supplied when calling this method.

@param  theNSR[] array of doubles for storing accumulative netStat report
		items in the following cell order; index will be as specified
		0	NbrOfSessionsSummary 
		1	InBytesSummary
		2	OutBytesSummary
		3	TotalInBytes
		4	InBytesUdpSummary
		5	OutBytesUdpSummary
		6	number of Event Engine UDP ports
		7	InBytes of Event Engine ports
		8	OutBytes of Event Engine ports
		9	TotalOutBytes

@param  eeArray array of booleans, one per Event Engine port (12000 to 12004),
		set to true when data for that port was returned

@param  baseAppl		Vector() containing Appl with Established Connections
@param  baseUDPAppl		Vector() containing Appl with UDP associations
@param  listnrAppl		Vector() containing Appl with listening ports
@param  basePorts		Vector() containing Established connection's portnbrs
@param  baseUDPPorts	Vector() containing UDP connection's portnbrs
@param  listnrPorts		Vector() containing Application's listening ports
@param  baseSessions	Vector() containing number of TCP Sessions per APPL
@param  baseSessionNotEst Vector() containing number of not established Sessions
		less the listening Sessions
@param  baseInBytes		Vector() containing Bytes In for Established Sessions
@param  baseUDPInBytes	Vector() containing Bytes In for UDP Session connections
@param  baseOutBytes	Vector() containing Bytes Out for Established Sessions
@param  baseUDPOutBytes	Vector() containing Bytes Out for UDP Session Connections
@param  eeBytesIn[]     array of floats containing Bytes In for the EE ports
@param  eeBytesOut[]    array of floats containing Bytes Out for the EE ports
@param  nodeName		String variable containing TCP name of MVS NP host
@param  port			the port the TCP/IP Admin task is listening on at
						the NP host 	
@param  infoArr[] 		information on NP and MVS Host as returned from the
 		assigned task 
 		0	Return code of the called task
		1	Reason code for the return code

@return int	returncode as follows:
	>0	Positive count represents the Application entries
		as returned from the MVS NP <management> host
	=0	Zero value is returned when there are no applications active
	=-2	Unknown host exception
	=-4	IO Exception
	=-2147483647	General Exception or failure return code received from the
		<management> socket server on the NP

*/

	public static int getWorkLoad(double theNSR[],
								  boolean[] eeArray,
								  Vector baseAppl,
								  Vector baseUDPAppl,
								  Vector listnrAppl,
								  Vector basePorts,
								  Vector baseUDPPorts,
								  Vector listnrPorts,
								  Vector baseSessions,
								  Vector baseSessionNotEst,
								  Vector baseInBytes,
								  Vector baseUDPInBytes,
								  Vector baseOutBytes,
								  Vector baseUDPOutBytes,
								  float[] eeBytesIn,
								  float[] eeBytesOut,
								  String nodeName,
								  short port,
								  short[] infoArr)
	{

		Socket theSocket	                  = null;
		InetAddress npNodeAddress             = null;
		DataInputStream inDataStream          = null;	
		DataOutputStream outDataStream		  = null;

		String workApplName				      = null;
		int currentdataByte                   = 0;
		int nbrOfApplEntries                  = 0;
  		short sessionNotEst                   = 0;
  		short sessionNbr                      = 0;
  		short eeListenCount                   = 0;
  		int j = 0;
  		short i = 0;
  		int n = -1;

		try
	    {
				npNodeAddress =
								InetAddress.getByName(nodeName);		
				theSocket     =
							      new Socket(npNodeAddress, port);
				outDataStream =
  								new DataOutputStream(
  								new BufferedOutputStream(
  									 theSocket.getOutputStream()
  								));
				//-------------------------------------------------------------
				// Header Portion
				//-------------------------------------------------------------
				outDataStream.write(0x00);
				outDataStream.write(0x00);
				outDataStream.write(0x00);
				outDataStream.write(0x00);

				outDataStream.writeShort(port);  //port for rvsr to return socktask returndata

				//-------------------------------------------------------------
				// Data Portion
				//-------------------------------------------------------------
				outDataStream.writeShort(DATALEN);  //administration protocol length

				//-------------------------------------------------------------
				outDataStream.write(PCODE1);
				outDataStream.write(PCODE2);
				outDataStream.write(PCODE3);
				outDataStream.write(PCODE4);
				//-------------------------------------------------------------
				outDataStream.writeShort(COMMANDCODE);

				outDataStream.writeBytes(USERID);
				outDataStream.writeBytes(PASSWORD);

				outDataStream.writeShort(1);    //all address spaces

				outDataStream.writeBytes("123456789012"); //any 12 byte's
				outDataStream.writeBytes("1234567890123456");

				outDataStream.flush();

  		//-------------------------------------------------------------
  		// read response from the <management> socket server
  		//-------------------------------------------------------------
				inDataStream =
				        new DataInputStream( theSocket.getInputStream());

				short sResultCD = inDataStream.readShort();
				short sReasCD   = inDataStream.readShort();
				infoArr[0] = sResultCD;
				infoArr[1] = sReasCD;

				if (sResultCD == 0)
				{
					//skip to the number of applications
					inDataStream.skipBytes(6);

					nbrOfApplEntries = inDataStream.readShort();

				} else
					{
						if (sResultCD > 0 && sResultCD != 20)
						{
							//failure result code from the server
							nbrOfApplEntries = -2147483647;
						}
					}

				//set number of bytes of IP user data recieved by NP
				int npBytes = inDataStream.readInt();
				theNSR[3] = IbmToJava.convertHex(npBytes);

				//set number of bytes of IP user data sent from NP
				theNSR[9] = inDataStream.readInt();
 
 	    	if (nbrOfApplEntries > 0)
 	    	{
				while (i < nbrOfApplEntries)
				{
		//-------------------------------------------------------
		// accumulate workLoadData
		//-------------------------------------------------------

					//--------------------------------------------------
					// Obtain the Application name ASCII
					//--------------------------------------------------

				   workApplName = new String();

				   for (j=0; j < 8 ; j++)
					{
						currentdataByte =
								inDataStream.readUnsignedByte();
						workApplName +=
								Decode.BackEBCDIC(
										currentdataByte);
					}

				  workApplName   = workApplName.trim();

				//--------------------------------------------------
				// process each application entry
				//--------------------------------------------------

				int nbrOfPorts = inDataStream.readShort();
				float	byteInWork = 0;
				float	byteOutWork = 0;

					//--------------------------------------------------
					// Obtain port specific workload data
					//--------------------------------------------------

					for (j=0;j < nbrOfPorts;j++)
					{

						int portNbr    = inDataStream.readUnsignedShort();
						int portocall  = inDataStream.readInt();
						byteInWork     = IbmToJava.convertHex(portocall);
						portocall           = inDataStream.readInt();
						byteOutWork    = IbmToJava.convertHex(portocall);
						sessionNbr     = inDataStream.readShort();
						sessionNotEst  = inDataStream.readShort();
						eeListenCount  = inDataStream.readShort();

						//port specific workload processed into Vectors
						//Obtain UDP connection statistics
						short myUDP = inDataStream.readShort();

						if (myUDP == 1)
						{
							//determine if Event Engine related data
							if(isEEPort(portNbr))
							{
								//Event Engine
								//connection; if UDP
								//obtain the distributed index based on host and
								//port number

								theNSR[6]++;  //bumps UDP ports connected count
								theNSR[7]+=   byteInWork;
								theNSR[8]+=   byteOutWork;

								switch (portNbr) {
									case 0x2EE0:
									eeBytesIn[0] = byteInWork;
									eeBytesOut[0] = byteOutWork;
									eeArray[0] = true;
									break;
									case 0x2EE1:
									eeBytesIn[1] = byteInWork;
									eeBytesOut[1] = byteOutWork;
									eeArray[1] = true;
									break;
									case 0x2EE2:
									eeBytesIn[2] = byteInWork;
									eeBytesOut[2] = byteOutWork;
									eeArray[2] = true;
									break;
									case 0x2EE3:
									eeBytesIn[3] = byteInWork;
									eeBytesOut[3] = byteOutWork;
									eeArray[3] = true;
									break;
									case 0x2EE4:
									eeBytesIn[4] = byteInWork;
									eeBytesOut[4] = byteOutWork;
									eeArray[4] = true;
									break;
								} //end switch of portnbr
							}
							else
							{
								//accumulate totals
								theNSR[4]+=   byteInWork;
								theNSR[5]+=   byteOutWork;

								baseUDPAppl.addElement(workApplName);
								baseUDPPorts.addElement(String.valueOf(portNbr));
								baseUDPInBytes.addElement(String.valueOf((double) byteInWork));
								baseUDPOutBytes.addElement(String.valueOf((double) byteOutWork));
							}
						}
						else
						{
							//Obtain Established connection statistics
							n++;
							baseAppl.addElement(workApplName);
							basePorts.addElement(String.valueOf(portNbr));
							baseInBytes.addElement(String.valueOf((double) byteInWork));
							baseOutBytes.addElement(String.valueOf((double) byteOutWork));
							baseSessions.addElement(String.valueOf(sessionNbr));
							baseSessionNotEst.addElement(String.valueOf(sessionNotEst - eeListenCount));
							//accumulate totals
							theNSR[0] += (sessionNotEst - eeListenCount);
							baseSessions.setElementAt(
								String.valueOf(
									Integer.parseInt(baseSessions.elementAt(n).toString()) +
									Integer.parseInt(baseSessionNotEst.elementAt(n).toString())),n);
						}

	//----------------------------------------------------------------------
	//	add application to Listener vector to ensure a proper match
	//	with the port and list of listening applications
	//----------------------------------------------------------------------
						if (eeListenCount > 0 && listnrAppl != null)
						{
							listnrAppl.addElement(workApplName);
							listnrPorts.addElement(String.valueOf(portNbr));
						}

	//----------------------------------------------------------------------
	//	accumulate totals for established ports
	//----------------------------------------------------------------------
						if (myUDP != 1 && sessionNbr > 0)
						{
							theNSR[0] += sessionNbr;
							theNSR[1]+= Double.parseDouble(baseInBytes.elementAt(n).toString());
							theNSR[2]+=	Double.parseDouble(baseOutBytes.elementAt(n).toString());
						}
					} //end FOR of applPorts 	
					i++;
				} //end WHILE of applCount
			} // end of if for nbrOfApplEntries
			CFunctions.closeStream(inDataStream, outDataStream, theSocket);
        }//end TRY
        catch(UnknownHostException e)
        {
			CFunctions.closeStream(inDataStream, outDataStream, theSocket);
			nbrOfApplEntries = -2;
        }
        catch(IOException e)
        {
          CFunctions.closeStream(inDataStream, outDataStream, theSocket);
          nbrOfApplEntries = -4;
        }
 		catch(Exception f)
 		{
			CFunctions.closeStream(inDataStream, outDataStream, theSocket);
			nbrOfApplEntries = -2147483647;
			System.err.println(f.getMessage());
			System.err.flush();
 		}
		return nbrOfApplEntries;

	}  // end of getWorkLoad



	public static int getUdpWorkLoad(double theNSR[],
								  boolean[] eeArray,
								  Vector baseUDPAppl,
								  Vector baseUDPPorts,
								  Vector baseUDPInBytes,
								  Vector baseUDPOutBytes,
								  float[] eeBytesIn,
								  float[] eeBytesOut,
								  String[] eeApplNameArray,
								  String nodeName,
								  short port,
								  short[] infoArr)
	{

		Socket theSocket	                  = null;
		InetAddress npNodeAddress             = null;
		DataInputStream inDataStream          = null;	
		DataOutputStream outDataStream		  = null;

		String workApplName				      = null;
		int currentdataByte                   = 0;
		int nbrOfApplEntries                  = 0;
  		int j = 0;
  		short i = 0;

		try
	    {
				npNodeAddress =
        							InetAddress.getByName(nodeName);		
				theSocket     =
        					      new Socket(npNodeAddress, port);
				outDataStream =
  								new DataOutputStream(
  								new BufferedOutputStream(
  									 theSocket.getOutputStream()
  								));
				//-------------------------------------------------------------
				// Header Portion
				//-------------------------------------------------------------
				outDataStream.write(0x00);
				outDataStream.write(0x00);
				outDataStream.write(0x00);
				outDataStream.write(0x00);

				outDataStream.writeShort(port);  //port for rvsr to return socktask returndata

				//-------------------------------------------------------------
				// Data Portion
				//-------------------------------------------------------------
				outDataStream.writeShort(DATALEN);  //administration protocol length

				//-------------------------------------------------------------
				outDataStream.write(PCODE1);
				outDataStream.write(PCODE2);
				outDataStream.write(PCODE3);
				outDataStream.write(PCODE4);
				//-------------------------------------------------------------
				outDataStream.writeShort(COMMANDCODE);

				outDataStream.writeBytes(USERID);
				outDataStream.writeBytes(PASSWORD);

				outDataStream.writeShort(1);    //all address spaces

				outDataStream.writeBytes("123456789012"); //any 12 byte's
				outDataStream.writeBytes("1234567890123456");

				outDataStream.flush();

  		//-------------------------------------------------------------
  		// read response from the <management> socket server
  		//-------------------------------------------------------------
				inDataStream =
				        new DataInputStream( theSocket.getInputStream());

				short sResultCD = inDataStream.readShort();
				short sReasCD   = inDataStream.readShort();
				infoArr[0] = sResultCD;
				infoArr[1] = sReasCD;

				if (sResultCD == 0)
				{
					//skip to the number of applications
					inDataStream.skipBytes(6);

					nbrOfApplEntries = inDataStream.readShort();

				} else
					{
						if (sResultCD > 0 && sResultCD != 20)
						{
							//failure result code from the server
							nbrOfApplEntries = -2147483647;
						}
					}

				//set number of bytes of IP user data recieved by NP
				int npBytes = inDataStream.readInt();
				theNSR[3] = IbmToJava.convertHex(npBytes);

				//set number of bytes of IP user data sent from NP
				theNSR[9] = inDataStream.readInt();
 
 	    	if (nbrOfApplEntries > 0)
 	    	{
				while (i < nbrOfApplEntries)
				{
		//-------------------------------------------------------
		// accumulate workLoadData
		//-------------------------------------------------------

					//--------------------------------------------------
					// Obtain the Application name ASCII
					//--------------------------------------------------

				   workApplName = new String();

				   for (j=0; j < 8 ; j++)
					{
						currentdataByte =
								inDataStream.readUnsignedByte();
						workApplName +=
								Decode.BackEBCDIC(
										currentdataByte);
					}

				  workApplName   = workApplName.trim();

				//--------------------------------------------------
				// process each application entry
				//--------------------------------------------------

				int nbrOfPorts = inDataStream.readShort();
				float	byteInWork = 0;
				float	byteOutWork = 0;

					//--------------------------------------------------
					// Obtain port specific workload data
					//--------------------------------------------------

					for (j=0;j < nbrOfPorts;j++)
					{

						int portNbr    = inDataStream.readUnsignedShort();
						int portocall  = inDataStream.readInt();
						byteInWork     = IbmToJava.convertHex(portocall);
						portocall           = inDataStream.readInt();
						byteOutWork    = IbmToJava.convertHex(portocall);
						short sessionNbr = inDataStream.readShort();
						inDataStream.readShort();  //sessionNotEst
						inDataStream.readShort();  //sessionListen

						//port specific workload processed into Vectors
						//Obtain UDP connection statistics
						short myUDP = inDataStream.readShort();

						if (myUDP == 1)
						{
							//determine if Event Engine related data
							if(isEEPort(portNbr))
							{
								//Event Engine
								//connection; if UDP
								//obtain the distributed index based on host and
								//port number

								theNSR[6]++;  //bumps UDP ports connected count
								theNSR[7]+=   byteInWork;
								theNSR[8]+=   byteOutWork;

								switch (portNbr) {
									case 0x2EE0:
									eeBytesIn[0] = byteInWork;
									eeBytesOut[0] = byteOutWork;
									eeArray[0] = true;
									eeApplNameArray[0] = workApplName;
									break;
									case 0x2EE1:
									eeBytesIn[1] = byteInWork;
									eeBytesOut[1] = byteOutWork;
									eeArray[1] = true;
									eeApplNameArray[1] = workApplName;
									break;
									case 0x2EE2:
									eeBytesIn[2] = byteInWork;
									eeBytesOut[2] = byteOutWork;
									eeArray[2] = true;
									eeApplNameArray[2] = workApplName;
									break;
									case 0x2EE3:
									eeBytesIn[3] = byteInWork;
									eeBytesOut[3] = byteOutWork;
									eeArray[3] = true;
									eeApplNameArray[3] = workApplName;
									break;
									case 0x2EE4:
									eeBytesIn[4] = byteInWork;
									eeBytesOut[4] = byteOutWork;
									eeArray[4] = true;
									eeApplNameArray[4] = workApplName;
									break;
								} //end switch of portnbr
							}
							else
							{
								//accumulate totals
								theNSR[4]+=   byteInWork;
								theNSR[5]+=   byteOutWork;

								baseUDPAppl.addElement(workApplName);
								baseUDPPorts.addElement(String.valueOf(portNbr));
								baseUDPInBytes.addElement(String.valueOf((double) byteInWork));
								baseUDPOutBytes.addElement(String.valueOf((double) byteOutWork));
							}
						}
						else if (sessionNbr > 0)
						{
							//accumulate totals for established ports
							theNSR[0] += sessionNbr;
							theNSR[1] += byteInWork;
							theNSR[2] += byteOutWork;
						}

					} //end FOR of applPorts 	
					i++;
				} //end WHILE of applCount
			} // end of if for nbrOfApplEntries
			CFunctions.closeStream(inDataStream, outDataStream, theSocket);
        }//end TRY
        catch(UnknownHostException e)
        {
			CFunctions.closeStream(inDataStream, outDataStream, theSocket);
			nbrOfApplEntries = -2;
        }
        catch(IOException e)
        {
          CFunctions.closeStream(inDataStream, outDataStream, theSocket);
          nbrOfApplEntries = -4;
        }
 		catch(Exception f)
 		{
			CFunctions.closeStream(inDataStream, outDataStream, theSocket);
			nbrOfApplEntries = -2147483647;
			System.err.println(f.getMessage());
			System.err.flush();
 		}
		return nbrOfApplEntries;

	}  // end of getUdpWorkLoad


	static boolean isEEPort(float portNbr) {
 		switch ((int)portNbr) {
			case 0x2EE0:
			return true;
			case 0x2EE1:
			return true;
			case 0x2EE2:
			return true;
			case 0x2EE3:
			return true;
			case 0x2EE4:
			return true;
		}
		return false;
	}

}  //end of class

package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class Command_118 {
	
	static final int PCODE1			= 0xFE;  //administration protocol code
	static final int PCODE2			= 0xFE;  //administration protocol code
	static final int PCODE3			= 3;     //administration protocol code for OMVS data
	static final int PCODE4			= 17;    //administration protocol code for NetStat
	static final int DATALEN		= 66;    //administration protocol length
	static final short COMMANDCODE	= 280;   //socket report command code
	static final String USERID		= "12345678";     //userid
	static final String PASSWORD	= "12345678";     //password
	static final String RESERVED	= "1234567890123456";     //reserved

	/**
	* Returns Trace Route based on given node and address field
	* @param nodeName				-	Name or IP address of the target node
	* @param port					-	current port number 
	* @param addrField				-	optional address
	* @param bYear					-	starting Year
	* @param eYear					-	Ending Year
	* @param bDay					-	Starting Julian day
	* @param eDay				    -	Ending Julian day
	* @param bTime			    	-   Beginning Hour  
	* @param eTime			    	-   Ending Hour  
	* @param data					-   receives the parsed data; for each
	*								entry an int array containing the
	*								data specified below, followed by an
	*								int[] containing the detailed hop data
	*								when the hop count is positive.
	*								<int array control info>
	*								index 0 - 1 = short fields
	*								index 2 - 4 = byte fields
	*								index 5 = IP address field 1
	*								index 6 = IP address field 2
	*								index 7 = IP address field 3
	*								index 8 = IP address field 4
	*								index 9 = hop count
   	*<hop data>
   	*	number of hop fields = hopcount*5
	*								index 0 + (x*5) = hop address field 1
	*								index 1 + (x*5) = hop address field 2
	*								index 2 + (x*5) = hop address field 3
	*								index 3 + (x*5) = hop address field 4
	*								index 4 + (x*5) = response time for hop
	*							where x = 0 to (hopcount -1)
	* @return int					-	number of entries, or -1 on failure
	*/


	public static int getTracerteReport(String nodeName,
										short port,
										String addrField,
										int bYear,
										int eYear,
		                				int bDay,
		                				int eDay,
		                				int bTime,
		                				int eTime,
		                				Vector data) {

		Socket theSocket	                  = null;
		InetAddress npNodeAddress             = null;
		DataInputStream inDataStream          = null;
		DataOutputStream outDataStream		  = null;

		int nbrOfEntries                  = 0;
		int data1;
		
		try
	    {
				npNodeAddress =
        							InetAddress.getByName(nodeName);		
				theSocket     =
        					      new Socket(npNodeAddress, port);
				outDataStream	=	new DataOutputStream(
	                            	new BufferedOutputStream(
	                                theSocket.getOutputStream()));

				//-------------------------------------------------------------
				// Header Portion
				//-------------------------------------------------------------
				outDataStream.writeInt(0);
				outDataStream.writeShort(port);  //port for rvsr to return socktask return data
	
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
	
				outDataStream.writeShort(1);			//all address spaces
				outDataStream.writeShort(bYear);		//beg yr
				outDataStream.writeShort(bDay);		//beg day
				outDataStream.writeShort(eYear);		//end yr
				outDataStream.writeShort(eDay);		//end day
				outDataStream.writeShort(bTime);		//begin time
				outDataStream.writeShort(eTime);		//end time
	
				outDataStream.writeBytes(RESERVED); 	//blank
				
				if (addrField == null)
				{
					outDataStream.writeShort(0);
					outDataStream.writeInt(0);
				}
				else
				{
					outDataStream.writeShort(1);
					int field1 = CFunctions.parseAddressField1(addrField);
					int field2 = CFunctions.parseAddressField2(addrField);
					int field3 = CFunctions.parseAddressField3(addrField);
					int field4 = CFunctions.parseAddressField4(addrField);
	
					outDataStream.writeByte(field1);
					outDataStream.writeByte(field2);
					outDataStream.writeByte(field3);
					outDataStream.writeByte(field4);
	
				}
	        
				outDataStream.flush();

				//-------------------------------------------------------------
				//read response from the <management> socket server
				//-------------------------------------------------------------
				
				inDataStream = 
							new DataInputStream(theSocket.getInputStream());

				short sResultCD = inDataStream.readShort();
				short sReasCD   = inDataStream.readShort();

				if (sResultCD == 0)
				{
					//--------------------------------------------------
					// read the number of entries
					//--------------------------------------------------
					
					int nbrOfInfoFields = inDataStream.readShort();
					data1 = inDataStream.readInt();
				    nbrOfEntries   = inDataStream.readShort();
					if (nbrOfEntries == 0)
					{
						return nbrOfEntries;
					}
			    } else
					{
						if (sResultCD != 20)
						{
							//failure result code; early return
							return -1;
						}
					}
					//--------------------------------------------------
					// Obtain records
					//--------------------------------------------------

					int j= 0;
					int i=0;
					int cntr1 = 0;
					int hopCount = 0;
					while (i < nbrOfEntries) {
						int [] shData = new int[10];
						cntr1 = 0;
						shData[cntr1++] = inDataStream.readShort();
						shData[cntr1++] = inDataStream.readShort();
						shData[cntr1++] = inDataStream.readByte();
						shData[cntr1++] = inDataStream.readByte();
						shData[cntr1++] = inDataStream.readByte();
						shData[cntr1++] = inDataStream.readUnsignedByte();
						shData[cntr1++] = inDataStream.readUnsignedByte();
						shData[cntr1++] = inDataStream.readUnsignedByte();
						shData[cntr1++] = inDataStream.readUnsignedByte();
						hopCount = inDataStream.readByte();
						shData[cntr1++] = hopCount;

						data.addElement(shData);

						if (hopCount > 0)
						{
							int [] shData2 = new int[hopCount * 5];
							cntr1 = 0;
		
							for (j = 0; j < hopCount; j++)
							{
								shData2[cntr1++] = inDataStream.readUnsignedByte();
								shData2[cntr1++] = inDataStream.readUnsignedByte();
								shData2[cntr1++] = inDataStream.readUnsignedByte();
								shData2[cntr1++] = inDataStream.readUnsignedByte();
								shData2[cntr1++] = inDataStream.readShort();
							}

							data.addElement(shData2);
						}
						
						i++;
					}
					
				inDataStream.close();
				theSocket.close();
				
		}
		catch(UnknownHostException e)
	    {
			System.err.println("UNKNOWNHOSTEXCEPTION: "+ e.getMessage());
			System.err.flush();
			return -1;
		}
		catch (IOException e)
		{
			System.err.println("IOEXCEPTION: "+ e.getMessage());
			System.err.flush();
			return -1;
		}
		catch (Exception e)
		{
			System.err.println("EXCEPTION: "+ e.getMessage());
			System.err.flush();
			return -1;
		}
		finally
		{
			if (theSocket != null)
			{
				try
				{
					theSocket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		return nbrOfEntries; 
	}
	
	static String getBufferPoolType(int value)
	{
		switch (value) {
		case 0:
			return "ECSA 4K";
		case 1:
			return "ECSA 16K";
		case 2:
			return "ECSA 32K";
		case 3:
			return "ECSA 60K";
		case 4:
			return "ECSA 180K";
		case 5:
			return "DSP 4K";
		case 6:
			return "DSP 16K";
		case 7:
			return "DSP 32K";
		case 8:
			return "DSP 60K";
		case 9:
			return "DSP 180K";
		}
		
		return "UNKNOWN";
	}
}

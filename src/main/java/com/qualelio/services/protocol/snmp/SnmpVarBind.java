package com.qualelio.services.protocol.snmp;

import com.qualelio.util.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/** 
 * Class to encapsulate varbinds.
 */
public class SnmpVarBind implements Serializable 
{
    /**
     * String for variable name 
     */
    private String m_szName;
     /**
     * byte indicating type 
     */
    private byte m_bType;
     /** 
     * object value 
     */
    private Object m_cValueObject;
     /** 
     * Time stamp
     */
    private long  m_lTimeStamp;

    /**
     * Constructor
     */
    public SnmpVarBind (String szName, byte bType, Object cValueObject)
    {
        m_szName = szName;
        m_bType = bType;
        m_cValueObject     = cValueObject;
        // The time stamp stays 0 until setTimeStamp is called.
        m_lTimeStamp = 0;
    }
    /**
     * Constructor
     */
    public SnmpVarBind (String szName, short sType, Object cValueObject)
    {
        m_szName = szName;
        m_bType = (byte)sType;
        m_cValueObject     = cValueObject;
        m_lTimeStamp = 0;
    }
    
    /**
     * Constructor
     */
    SnmpVarBind (Asn1InputStream cAsn1InputStream)
        throws Asn1Exception, IOException
    {
        m_lTimeStamp = 0;
        cAsn1InputStream.readSequence();  // skipping the sequence tag indicator
        m_szName = cAsn1InputStream.readOID();
        // Peek leaves the tag in place for the typed read that follows.
        m_bType = cAsn1InputStream.peekType();
        switch (m_bType) {
        case 2 :     // INTEGER
            m_cValueObject = cAsn1InputStream.readInteger();
            break;

        case 4 :     // OCTET STRING
            m_cValueObject = cAsn1InputStream.readOctetString();
            break;

        case 5 :     // NULL
            cAsn1InputStream.readNull();
            m_cValueObject = null;
            break;

        case 6 :     // OBJECT IDENTIFIER
            m_cValueObject = cAsn1InputStream.readOID();
            break;

        case 64 :    // IpAddress
            byte[] cbNetworkAddress = cAsn1InputStream.readIPAddress();
            // IpAddress is kept as a dotted String, not bytes, so getStringValue takes its default
            // branch for it.
            m_cValueObject = StringUtils.generateDotSeperatedString(cbNetworkAddress);
            break;

        case 65 :    // Counter32
        case 66 :    // Gauge32
        case 67 :    // TimeTicks
        case 71 :    // Unsigned32, v2
            m_cValueObject = cAsn1InputStream.readUnsigned32Bit();
            break;

        case 68 :    // Opaque
            m_cValueObject = cAsn1InputStream.readOpaque();
            break;

        case 70 :    // Counter64
            m_cValueObject = cAsn1InputStream.readUnsigned64Bit();
            break;

        // The type is a signed byte, so context tags 0x80 to 0x82 appear as -128 to -126.
        case -128 :  // noSuchObject, v2
        case -127 :  // noSuchInstance, v2
        case -126 :  // endOfMibView, v2
            cAsn1InputStream.readException();
            m_cValueObject = null;
            break;

        default : 
            // Any other tag aborts parsing of the whole message.
            throw new Asn1Exception("Unsupported type, " + m_bType);
        }
    }

    /**
     * Method to set the time stamp
     * @param lTimeStamp Time stamp from SNMP agent
     */
    void setTimeStamp (long lTimeStamp)
    {
        m_lTimeStamp = lTimeStamp;
    }
    
    /**
     * Method to retrieve the time stamp
     * @return time stamp 
     */
    public long getTimeStamp ()
    {
        return m_lTimeStamp;
    }
    
     /**
     * Method to retrieve the name string
     * @return string of name 
     */
    public String getName ()
    {
        return m_szName;
    }

     /**
     * Method to retrieve the type
     * @return byte indicating the type
     */
    public byte getType ()
    {
        return m_bType;
    }    
    /**
     * Method to retrieve the value
     * @return Object representing the value
     */
    public Object getValue ()
    {
        return m_cValueObject;
    }
    /**
     * Method to retrieve the value as a string
     * @return String representing the value
     */
    public String getStringValue ()
    {
        String retVal;
        // if the value is null, just return it as it is
        if (m_cValueObject == null)
         {
             return "null";
        }
        switch (m_bType)
        {
            case 4 :     // OCTET STRING
            case 68 :    // Opaque
                // Types 4 and 68 are cast to byte[]. Any other value object for these types fails
                // with ClassCastException.
                if (
                    (m_cValueObject == null)
                    || (((byte[])m_cValueObject).length == 0)
                )
                {
                    return new String("");
                }
                try
                {
                    // if it is a string, get the file encoding from the system and create
                    // a string
                    retVal = new String(
                            (byte[])m_cValueObject,
                            System.getProperty("file.encoding").toString());
                } catch (UnsupportedEncodingException ee)
                {
                    // in case of errors, just return the string normally
                    retVal = new String(
                    (byte[])m_cValueObject);
                }
                break;
            case 5 :     // NULL
                retVal = "null";
                break;
            default :
                // Other values use toString with surrounding whitespace trimmed.
                retVal = m_cValueObject.toString().trim();
                break;
        }
        return retVal;
    }

    public static PrintStream stderr = null;

    public static void openStream(String fileName) {
        try
        {
           // Replaces System.err for the whole JVM. If the file cannot be opened, both stay
           // unchanged.
           stderr = new PrintStream(new FileOutputStream(fileName));
           System.setErr(stderr);
        }
        catch(IOException ie)
        {
           
        }
    }
    public static void closeStream() {
        // Does nothing unless openStream succeeded.
        if (stderr != null)
            stderr.close();
    }

}

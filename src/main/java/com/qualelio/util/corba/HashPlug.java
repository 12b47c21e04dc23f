/*
 * Wraps a CORBA object reference so it can serve as a key in hash-based collections, with equality
 * and hash code both taken from the string form the ORB gives the reference.
 */
package com.qualelio.util.corba;

import org.omg.CORBA.ORB;

public class HashPlug
{
	private static final String VCS_REV = "$Revision: 5 $"; 

	private org.omg.CORBA.Object m_corbaObject;
	private String m_szObject;	

	public HashPlug( ORB orb, org.omg.CORBA.Object obj )
        {
            m_corbaObject = obj;
            // The string is computed once here, so both methods compare a fixed value.
            m_szObject = orb.object_to_string(obj);
        }

	@Override
	public int hashCode()
	{		
		// based on the stringified object reference
		int hash = m_szObject.hashCode();
		return hash;
	}

	@Override
	public boolean equals( Object obj )
	{	
	    if( obj instanceof HashPlug )
	    {
		boolean isEquals = false;
		isEquals = m_szObject.equals(
			((HashPlug)obj).m_szObject );
		return isEquals;
            }
            else
            {
		return false;
            }
        }

}

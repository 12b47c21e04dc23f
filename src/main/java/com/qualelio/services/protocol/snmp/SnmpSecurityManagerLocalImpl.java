/*
 * Keeps registered security models in a hashtable keyed by each model's integer ID, so at most one
 * model per ID is held. The three public methods are synchronized on the instance.
 * getSecurityModel reads without that lock and relies on Hashtable's own synchronization.
 */
package com.qualelio.services.protocol.snmp;

import java.util.Hashtable;

class SnmpSecurityManagerLocalImpl implements SnmpSecurityManager {

    private Hashtable m_cModelsHashTable;

    public SnmpSecurityManagerLocalImpl() {
        m_cModelsHashTable = new Hashtable();
    }

    public synchronized boolean registerSecurityModel( SnmpSecurityModel cSnmpSecurityModel ) {
        boolean bRetVal;

        // An ID already present makes registration fail and keeps the existing model. For example,
        // registering a second model whose getID returns 3 returns false.
        if ( m_cModelsHashTable.get( new Integer( cSnmpSecurityModel.getID() ) ) != null ) {
            bRetVal = false;
        }
        else {
            m_cModelsHashTable.put( new Integer( cSnmpSecurityModel.getID() ), cSnmpSecurityModel );
            bRetVal = true;
        }

        return bRetVal;
    }

    public synchronized boolean unregisterSecurityModel( SnmpSecurityModel cSnmpSecurityModel ) {
        boolean bRetVal;

        // Removes whatever model is stored under this model's ID, which need not be this very
        // object.
        if ( m_cModelsHashTable.remove( new Integer( cSnmpSecurityModel.getID() ) ) != null ) {
            bRetVal = true;
        }
        else {
            bRetVal = false;
        }

        return bRetVal;
    }

    public synchronized boolean unregisterSecurityModel( int iModelID ) {
        boolean bRetVal;

        // cannot remove any of the predefined models
        if ( ( iModelID == SnmpSecurityModel.USM_ID ) || ( iModelID == SnmpSecurityModel.CSMv1_ID ) || ( iModelID == SnmpSecurityModel.CSMv2c_ID ) ) {
            bRetVal = false;
        }
        else {
            if ( m_cModelsHashTable.remove( new Integer( iModelID ) ) != null ) {
                bRetVal = true;
            }
            else {
               bRetVal = false;
            }
        }

        return bRetVal;
    }

    /**
     * Returns null when no model is registered for the ID.
     */
    SnmpSecurityModel getSecurityModel( int iID ) {

        SnmpSecurityModel cSnmpSecurityModel = null;
        Object cObject = m_cModelsHashTable.get( new Integer( iID ) );

        if ( cObject != null ) {
            cSnmpSecurityModel = (SnmpSecurityModel)cObject;
        }

        return cSnmpSecurityModel;
    }

}

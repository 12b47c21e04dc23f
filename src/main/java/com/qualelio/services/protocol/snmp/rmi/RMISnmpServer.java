/*
 * Publishes the SNMP facilities over RMI. It installs a security manager if none is set, then
 * creates three remote objects and binds each in the RMI registry under a fixed name. The order
 * matters: the trap profile factory is built from the session factory, and the service is built
 * from both. A failure at any step skips the remaining bindings.
 */
package com.qualelio.services.protocol.snmp.rmi;

import com.qualelio.util.log.SysInfo;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;

public class RMISnmpServer
{
    public RMISnmpServer() 
    {
        if (System.getSecurityManager() == null) 
        {
            System.setSecurityManager(new RMISecurityManager());
        }

        try 
        {
            //
            // Create the "SnmpAuthoritativeSessionFactory"
            // 
            RMISnmpAuthoritativeSessionFactoryImpl sessionFactory = new RMISnmpAuthoritativeSessionFactoryImpl();
            // rebind replaces any existing binding under this name instead of failing.
            Naming.rebind("SnmpAuthoritativeSessionFactory", sessionFactory);
            SysInfo.getLog().info("SnmpAuthoritativeSessionFactory bound in registry");

            //
            // Create the "SnmpTrapProfileFactory" and pass it the "SnmpAuthoritativeSessionFactory"
            // 
            RMISnmpTrapProfileFactoryImpl profileFactory = 
                                            new RMISnmpTrapProfileFactoryImpl(sessionFactory);
            Naming.rebind("SnmpTrapProfileFactory", profileFactory);
            SysInfo.getLog().info("SnmpTrapProfileFactory bound in registry");

            //
            // Create the "SnmpServer" and pass it the "SnmpTrapProfileFactory" and
            // "SnmpAuthoritativeSessionFactory"
            // 
            RMISnmpServiceImpl service = new RMISnmpServiceImpl(profileFactory, sessionFactory);
            Naming.rebind("SnmpServer", service);
            SysInfo.getLog().info("SnmpServer bound in registry");
        } 
        catch (Exception e) 
        {
            // Errors are not rethrown. They are reported only when logging level 1 is enabled and
            // are otherwise dropped.
            if (SysInfo.getLog().loggingLevel(1)) 
            {
                SysInfo.getLog().error("RMISnmpServer error: " + e.getMessage());
                SysInfo.getLog().printStackTrace(e);
            }
        }
    }
}

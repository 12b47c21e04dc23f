package com.melbedex.agent;

import static org.junit.Assert.assertEquals;

import com.melbedex.services.protocol.Command_2b;

import hostagent.HostAgent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SAF logon check (Command_2b) against the host agent stand-in */
public class AgentLogonTest {

    static HostAgent agent;

    /** the stand-in on a free port that the console's short port fields can hold */
    public static HostAgent startAgent() throws Exception {
        for (int port = 20000 + (int) (Math.random() * 10000); ; port++) {
            try {
                return new HostAgent(port).start();
            } catch (java.io.IOException e) {
                // taken: next one
            }
        }
    }

    @BeforeClass
    public static void up() throws Exception {
        agent = startAgent();
    }

    @AfterClass
    public static void down() throws Exception {
        agent.stop();
    }

    @Test
    public void safLogonGivesTheUsersClassOrRefuses() {
        short port = (short) agent.getPort();
        assertEquals("00", Command_2b.verifySAFOption("127.0.0.1", port, "MASTER", "MASTER1", (short) 1));
        assertEquals("04", Command_2b.verifySAFOption("127.0.0.1", port, "oper", "oper1", (short) 1));
        assertEquals("80", Command_2b.verifySAFOption("127.0.0.1", port, "MASTER", "WRONG", (short) 1));
    }
}

/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): the text commands (0x119 TSO NETSTAT/PING/TRACERTE, 0x1A VTAM,
 * 0x1B MVS displays), answered from the model in the IBM message style.
 */
package hostagent;

class TextCommands {

    static void register(HostAgent a) {
    }
}

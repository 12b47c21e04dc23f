package com.melbedex.util;

import java.util.Hashtable;

/**
 * FTP Functions: the meaning of the replies of an FTP server (RFC 959)
 */
public class FtpFunctions {

    private static Hashtable replyTable = new Hashtable();

    static {
        replyTable.put("110", "Restart marker reply");
        replyTable.put("120", "Service ready in a few minutes");
        replyTable.put("125", "Data connection already open; transfer starting");
        replyTable.put("150", "File status okay; about to open data connection");
        replyTable.put("200", "Command okay");
        replyTable.put("202", "Command not implemented, superfluous at this site");
        replyTable.put("211", "System status or system help reply");
        replyTable.put("212", "Directory status");
        replyTable.put("213", "File status");
        replyTable.put("214", "Help message");
        replyTable.put("215", "System type");
        replyTable.put("220", "Service ready for new user");
        replyTable.put("221", "Service closing control connection");
        replyTable.put("225", "Data connection open; no transfer in progress");
        replyTable.put("226", "Closing data connection; requested file action successful");
        replyTable.put("227", "Entering passive mode");
        replyTable.put("230", "User logged in, proceed");
        replyTable.put("250", "Requested file action okay, completed");
        replyTable.put("257", "Path name created");
        replyTable.put("331", "User name okay, need password");
        replyTable.put("332", "Need account for login");
        replyTable.put("350", "Requested file action pending further information");
        replyTable.put("421", "Service not available, closing control connection");
        replyTable.put("425", "Cannot open data connection");
        replyTable.put("426", "Connection closed; transfer aborted");
        replyTable.put("450", "Requested file action not taken; file unavailable");
        replyTable.put("451", "Requested action aborted; local error in processing");
        replyTable.put("452", "Requested action not taken; insufficient storage space");
        replyTable.put("500", "Syntax error, command unrecognized");
        replyTable.put("501", "Syntax error in parameters or arguments");
        replyTable.put("502", "Command not implemented");
        replyTable.put("503", "Bad sequence of commands");
        replyTable.put("504", "Command not implemented for that parameter");
        replyTable.put("530", "Not logged in");
        replyTable.put("532", "Need account for storing files");
        replyTable.put("550", "Requested action not taken; file unavailable");
        replyTable.put("551", "Requested action aborted; page type unknown");
        replyTable.put("552", "Requested file action aborted; exceeded storage allocation");
        replyTable.put("553", "Requested action not taken; file name not allowed");
    }

    /**
     * Translate the last reply code of an FTP session to its description
     *
     * @param LastReply
     *            the three digit reply code
     * @returns the description of the reply, "Unknown" if there is none
     */
    public static String decodeLastReply(String LastReply) {
        String outString = (String) replyTable.get(LastReply.trim());

        if (outString == null) {
            outString = "Unknown";
        }

        return outString;
    }
}

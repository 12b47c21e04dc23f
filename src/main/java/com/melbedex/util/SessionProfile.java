package com.melbedex.util;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This class keeps the session of a logged on user in the user profile of the
 * browser's address on the host: the entry "userId%sessionId%created%" is
 * added when the object is stored in the session ("ProfileStr") and removed
 * when the session ends, so that CFunctions.gotUserIdNew finds the session.
 */
public class SessionProfile implements HttpSessionBindingListener
	{
	private String remoteAddr;
	private String userId;
	private String hostAddress;
	private short portNum;

	public SessionProfile(String remoteAddr, String userId)
		{
		this.remoteAddr = remoteAddr;
		this.userId = userId;
		}

	/**
	 * Adds the session to the user profile of the host that the session is
	 * logged on to.
	 */
	public void valueBound(HttpSessionBindingEvent event)
		{
		HttpSession session = event.getSession();
		String hostName = (String)session.getAttribute("HostName");
		hostAddress = (String)session.getAttribute(hostName + "-HostAddress");
		portNum = Short.parseShort((String)session.getAttribute(hostName + "-Port"));

		String profileStr = userId + "%" + session.getId() + "%"
			+ Long.toString(session.getCreationTime()) + "%";
		CFunctions.updateUserProfile(hostAddress, portNum, remoteAddr, profileStr);
		}

	/**
	 * Removes the session from the user profile.
	 */
	public void valueUnbound(HttpSessionBindingEvent event)
		{
		CFunctions.removeInvalidUserProfile(hostAddress, portNum, remoteAddr, event.getSession());
		}
	}

package com.melbedex.util;

import java.io.File;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Turns the graphs of the page kept in the session (attribute <code>htmlBuffer</code>)
 * into JPEG images under the web application's <code>graphimages</code> folder, and
 * deletes them again at logoff.
 */
public class ImageMaker {
	private static final String imageFolder = "graphimages";

	/**
	 * Creates the folder of the graph images under the web application root.
	 * 
	 * @param companyRoot -
	 *            the web application root directory
	 */
	public static void createImageDirectory(String companyRoot) {
		if (companyRoot != null) {
			new File(companyRoot, imageFolder).mkdirs();
		}
	}

	/**
	 * Sets the base name of this session's image files: the user and the host, so
	 * that the images a user left behind can be found again.
	 * 
	 * @param session -
	 *            the user session
	 * @param host -
	 *            the host the user is logged on to
	 */
	public static void setImageBaseName(HttpSession session, String host) {
		String userId = (String) session.getAttribute(host + "-UserID");
		String baseName = userId + "-" + host;
		// only characters that are safe in a file name and in a URL
		session.setAttribute("imageBaseName", baseName.replaceAll("[^A-Za-z0-9_.-]", "_"));
	}

	/**
	 * Draws each graph (applet tag) of the page kept in the session as a JPEG file
	 * and returns the HTML showing the images. The file names are kept in the
	 * session attribute <code>graphImgNames</code>.
	 * 
	 * @param session -
	 *            the user session
	 * @param company -
	 *            the context path of the web application
	 * @return the <code>&lt;img&gt;</code> tags of the images
	 */
	public static String createHtmlPageWithImages(HttpSession session, String company) {
		StringBuffer page = new StringBuffer();
		StringBuffer htmlBuffer = (StringBuffer) session.getAttribute("htmlBuffer");
		String companyRoot = (String) session.getAttribute("companyRoot");
		String baseName = (String) session.getAttribute("imageBaseName");
		Vector graphImgNames = (Vector) session.getAttribute("graphImgNames");
		if (graphImgNames == null) {
			graphImgNames = new Vector();
			session.setAttribute("graphImgNames", graphImgNames);
		}
		if (htmlBuffer == null || companyRoot == null) {
			return page.toString();
		}
		createImageDirectory(companyRoot);
		String html = htmlBuffer.toString();
		String lowerHtml = html.toLowerCase();
		int start = lowerHtml.indexOf("<applet");
		while (start != -1) {
			int end = lowerHtml.indexOf("</applet>", start);
			if (end == -1) {
				break;
			}
			end += "</applet>".length();
			StringBuffer appletCode = new StringBuffer(html.substring(start, end));
			try {
				GraphImageGenerator generator = new GraphImageGenerator(appletCode, baseName, company, companyRoot);
				String graphFileName = generator.createImage();
				graphImgNames.addElement(graphFileName);
				page.append("<img src=\"" + company + graphFileName + "\" width=\"" + generator.getWidth()
						+ "\" height=\"" + generator.getHeight() + "\" border=\"0\"><br><br>\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
			start = lowerHtml.indexOf("<applet", end);
		}
		return page.toString();
	}

	/**
	 * Deletes the image files created in this session.
	 * 
	 * @param session -
	 *            the user session
	 */
	public static void deleteImages(HttpSession session) {
		Vector graphImgNames = (Vector) session.getAttribute("graphImgNames");
		String companyRoot = (String) session.getAttribute("companyRoot");
		if (graphImgNames == null || companyRoot == null) {
			return;
		}
		for (int counter = 0; counter < graphImgNames.size(); counter++) {
			new File(companyRoot + (String) graphImgNames.elementAt(counter)).delete();
		}
		graphImgNames.removeAllElements();
	}

	/**
	 * Deletes every image file of this session's user and host, including the ones
	 * left by earlier sessions.
	 * 
	 * @param session -
	 *            the user session
	 */
	public static void deleteImagesByUser(HttpSession session) {
		String companyRoot = (String) session.getAttribute("companyRoot");
		String baseName = (String) session.getAttribute("imageBaseName");
		if (companyRoot == null || baseName == null) {
			return;
		}
		File[] files = new File(companyRoot, imageFolder).listFiles();
		if (files == null) {
			return;
		}
		for (int counter = 0; counter < files.length; counter++) {
			if (files[counter].getName().startsWith(baseName + "-")) {
				files[counter].delete();
			}
		}
	}
}

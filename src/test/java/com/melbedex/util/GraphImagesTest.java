package com.melbedex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The "generate images" job: the graphs of a report page kept in the session, as
 * GFunctions writes them, drawn as JPEG files by ImageMaker and GraphImageGenerator.
 */
public class GraphImagesTest {

	private File root;
	private HttpSession session;

	@Before
	public void setUp() throws Exception {
		root = Files.createTempDirectory("company").toFile();
		final Map<String, Object> attributes = new HashMap<String, Object>();
		session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpSession.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						attributes.put((String) args[0], args[1]);
						return null;
					case "removeAttribute":
						attributes.remove(args[0]);
						return null;
					default:
						return null;
					}
				});
		// as Logon sets them
		session.setAttribute("MVS1-UserID", "USER1");
		session.setAttribute("companyRoot", root.getPath() + "/");
		session.setAttribute("graphImgNames", new Vector());
		session.setAttribute("htmlBuffer", new StringBuffer());
		ImageMaker.createImageDirectory(root.getPath() + "/");
		ImageMaker.setImageBaseName(session, "MVS1");
	}

	@After
	public void tearDown() {
		for (String folder : new String[] {"graphimages", "graphicons"}) {
			File[] files = new File(root, folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			new File(root, folder).delete();
		}
		root.delete();
	}

	/** an applet tag as GFunctions.getBaseGraph writes it, with extra parameters */
	static String graph(String type, String extra) {
		String[][] params = {{"locale", "en,US"}, {"borderon", "yes"}, {"bordercolor", "000000"},
				{"gradientcolors", "D9D9D9,D9D9D9"}, {"gradientorientation", "1"}, {"3D", "no"},
				{"tooltipson", "yes"}, {"graphset0_gridon", "no"}, {"draggable", "yes"}, {"horizontal", "No"},
				{"titlefont", "Dialog,14,1"}, {"titlecolor", "000000"}, {"legendfont", "Monospaced,10,1"},
				{"legendorientation", "1"}, {"legendposition", "1"}, {"legendbackcolor", "99ffcc"},
				{"legendcolor", "000000"}, {"lefttitlefont", "Monospaced,10,1"}, {"tooltiplabel", " "},
				{"graphset0_scalefont", "Monospaced,10,1"}, {"graphset0_xaxis3dcolor", "FDCA8A"},
				{"graphset0_autoscaleon", "yes"}, {"serie1_width", "15"}, {"serie2_width", "15"},
				{"serie1_thickness", "4"}, {"serie2_thickness", "4"},
				{"labels", "TCPIP,TN3270,FTPD,SMTP"}, {"title", "Bytes by Application"}, {"lefttitle", "Bytes"},
				{"serie1", type + ",Sent,FFFF00"}, {"serie1_values", "120,340,80,410"},
				{"serie2", type + ",Received,008740"}, {"serie2_values", "60,200,150,90"}};
		StringBuffer page = new StringBuffer();
		page.append("<applet code=\"GraphApplet.class\" archive=\"/nvip/chart/GraphChart.jar\" width=\"450\" height=\"300\">");
		page.append("<!-- DEFINITION OF CHART PROPERTIES-->");
		for (String[] p : params) {
			page.append("<param name=\"" + p[0] + "\" value=\"" + p[1] + "\">");
		}
		return page.append(extra).append("</applet>").toString();
	}

	/** draws one applet tag as ShowGraphImages would and reads the image back */
	private BufferedImage draw(String appletTag) throws Exception {
		Vector names = (Vector) session.getAttribute("graphImgNames");
		session.setAttribute("htmlBuffer", new StringBuffer(appletTag));
		ImageMaker.createHtmlPageWithImages(session, "/nvip");
		return ImageIO.read(new File(root, (String) names.lastElement()));
	}

	/** pixels of about the given color */
	static int count(BufferedImage img, int rgb) {
		int count = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				int p = img.getRGB(x, y);
				int d = Math.abs(((p >> 16) & 255) - ((rgb >> 16) & 255)) + Math.abs(((p >> 8) & 255) - ((rgb >> 8) & 255))
						+ Math.abs((p & 255) - (rgb & 255));
				if (d < 60) {
					count++;
				}
			}
		}
		return count;
	}

	static int differences(BufferedImage a, BufferedImage b) {
		int count = 0;
		for (int x = 0; x < a.getWidth(); x++) {
			for (int y = 0; y < a.getHeight(); y++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void reportGraphsBecomeImagesThatLogoffDeletes() throws Exception {
		StringBuffer page = new StringBuffer("<HTML><BODY><center><br>");
		page.append(graph("Bar", "")).append("<br>").append(graph("Line", "")).append("<br>")
				.append(graph("Area", "")).append("</center></BODY></HTML>");
		session.setAttribute("htmlBuffer", page);

		String html = ImageMaker.createHtmlPageWithImages(session, "/nvip");

		Vector names = (Vector) session.getAttribute("graphImgNames");
		assertEquals(3, names.size());
		Matcher img = Pattern.compile("<img src=\"/nvip(/graphimages/USER1-MVS1-[-0-9]+\\.jpg)\"").matcher(html);
		for (int i = 0; i < 3; i++) {
			assertTrue(img.find());
			assertEquals(names.elementAt(i), img.group(1));
			File file = new File(root, img.group(1));
			BufferedImage image = ImageIO.read(file);
			assertEquals(450, image.getWidth());
			assertEquals(300, image.getHeight());
			assertTrue("serie 1 drawn in " + file, count(image, 0xFFFF00) > 300);
			assertTrue("serie 2 drawn in " + file, count(image, 0x008740) > 300);
		}

		ImageMaker.deleteImages(session);
		assertEquals(0, names.size());
		assertEquals(0, new File(root, "graphimages").list().length);
	}

	@Test
	public void eachAppletParameterChangesTheDrawing() throws Exception {
		new File(root, "graphicons").mkdirs();
		BufferedImage icon = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
		icon.getGraphics().fillRect(0, 0, 12, 12);
		ImageIO.write(icon, "png", new File(root, "graphicons/dot.png"));
		String[][] variants = {
				{"Bar", "<param name=\"3D\" value=\"Yes\">"},
				{"Bar", "<param name=\"horizontal\" value=\"Yes\">"},
				{"Bar", "<param name=\"legendon\" value=\"no\">"},
				{"Bar", "<param name=\"legendposition\" value=\"2\">"},
				{"Bar", "<param name=\"bottomtitle\" value=\"Applications\"><param name=\"righttitle\" value=\"Total\">"},
				{"Bar", "<param name=\"gradientcolors\" value=\"FFFFFF,0000FF\">"},
				{"Bar", "<param name=\"graphset0_autoscaleon\" value=\"no\"><param name=\"graphset0_scaleincrement\" value=\"250\"><param name=\"graphset0_scaleminvalue\" value=\"0\">"},
				{"Bar", "<param name=\"graphset0_gridon\" value=\"yes\">"},
				{"Bar", "<param name=\"note1\" value=\"Peak\"><param name=\"note1_location\" value=\"200,60\">"},
				{"Stackbar", ""},
		};
		BufferedImage bars = draw(graph("Bar", ""));
		for (String[] variant : variants) {
			BufferedImage image = draw(graph(variant[0], variant[1]));
			assertTrue(variant[0] + variant[1], differences(bars, image) > 100);
		}
		BufferedImage points = draw(graph("Point", ""));
		BufferedImage lines = draw(graph("Line", ""));
		assertTrue("point shape", differences(points, draw(graph("Point", "<param name=\"serie1_shape\" value=\"1\">"))) > 20);
		assertTrue("image serie", differences(lines, draw(graph("Image", "<param name=\"serie1_images\" value=\"/nvip/images/dot.png\">"))) > 20);
	}

	@Test
	public void logonDeletesOnlyTheImagesLeftByTheSameUserAndHost() throws Exception {
		File folder = new File(root, "graphimages");
		File mine = new File(folder, "USER1-MVS1-123.jpg");
		File otherHost = new File(folder, "USER1-MVS12-123.jpg");
		File otherUser = new File(folder, "USER2-MVS1-123.jpg");
		for (File f : new File[] {mine, otherHost, otherUser}) {
			assertTrue(f.createNewFile());
		}

		ImageMaker.deleteImagesByUser(session);

		assertFalse(mine.exists());
		assertTrue(otherHost.exists());
		assertTrue(otherUser.exists());
	}

	@Test
	public void imageGraphsOfMoreThanTenPointsGiveEachSerieItsImage() throws Exception {
		session.setAttribute("Company", "/nvip");
		session.setAttribute("Report1", "");

		String page = GFunctions.getBaseGraph("Report1", 12, "1,2,3,4,5,6,7,8,9,10,11,12", "Bytes", "Bytes", "Sent",
				"1,2,3,4,5,6,7,8,9,10,11,12", "Received", "1,2,3,4,5,6,7,8,9,10,11,12", session, "Image", "300", "450",
				"No", true).toString();

		String one = "/nvip/images/image1.gif", two = "/nvip/images/image2.gif";
		for (int i = 1; i < 12; i++) {
			one += ",/nvip/images/image1.gif";
			two += ",/nvip/images/image2.gif";
		}
		assertTrue(page, page.contains("<param name=\"serie1_images\"  value=\"" + one + "\">"));
		assertTrue(page, page.contains("<param name=\"serie2_images\" value=\"" + two + "\">"));
	}
}

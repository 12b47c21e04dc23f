package com.torrerio.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * SVG output: drawing calls recorded as SVG text.
 */
public class SVGGraphicsTest {

	@Test
	public void drawingIsRecordedAsSvgThatParsesAsXml() throws Exception {
		Panel canvas = new Panel();
		canvas.setSize(200, 100);
		SVGGraphics g = new SVGGraphics(canvas);
		g.setFont(new Font("SansSerif", Font.BOLD, 12));
		g.setColor(Color.red);
		g.drawLine(0, 0, 100, 50);
		g.fillRect(10, 10, 30, 20);
		g.fillOval(60, 10, 20, 20);
		g.setColor(Color.blue);
		g.drawString("R&D <1>", 20, 80);
		BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0x00FF00);
		g.drawImage(img, 150, 10, null);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document svg = factory.newDocumentBuilder().parse(new InputSource(new StringReader(g.getSVG())));

		Element root = svg.getDocumentElement();
		assertEquals("svg", root.getTagName());
		assertEquals("200", root.getAttribute("width"));
		Element line = (Element) svg.getElementsByTagName("line").item(0);
		assertEquals("100", line.getAttribute("x2"));
		assertTrue(line.getAttribute("style").contains("#FF0000"));
		Element rect = (Element) svg.getElementsByTagName("rect").item(0);
		assertEquals("30", rect.getAttribute("width"));
		assertEquals("10", ((Element) svg.getElementsByTagName("ellipse").item(0)).getAttribute("rx"));
		Element text = (Element) svg.getElementsByTagName("text").item(0);
		assertEquals("R&D <1>", text.getTextContent().trim());
		assertEquals("#0000FF", text.getAttribute("fill"));
		String href = ((Element) svg.getElementsByTagName("image").item(0)).getAttribute("xlink:href");
		assertTrue(href.startsWith("data:image/png;base64,"));
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(href.substring(22))));
		assertEquals(4, png.getWidth());
		assertEquals(0x00FF00, png.getRGB(1, 1) & 0xFFFFFF);
	}

	private static SVGGraphics canvas() {
		Panel canvas = new Panel();
		canvas.setSize(200, 100);
		return new SVGGraphics(canvas);
	}

	@Test
	public void aDisposedChildKeepsTheSvgAndCountModeTakesTheState() {
		SVGGraphics g = canvas();
		g.drawLine(0, 0, 10, 10);
		g.create().dispose();
		g.drawLine(1, 2, 3, 4);
		String svg = g.getSVG();
		assertTrue(svg, svg.contains("x1=\"0\" y1=\"0\""));

		g = canvas();
		g.setCountEnabled(true);
		g.setColor(Color.red);
		g.setBackground(Color.white);
		g.setFont(new Font("SansSerif", Font.PLAIN, 10));
		g.translate(5, 5);
		g.drawLine(0, 0, 10, 10);
		assertEquals(4, g.getSVGLinesCount());
	}

	@Test
	public void theClipIsKeptAsJavaAwtGraphicsKeepsIt() {
		SVGGraphics g = canvas();
		g.clipRect(10, 10, 50, 40);
		g.clipRect(30, 0, 100, 30);
		g.translate(20, 5);
		assertEquals(new Rectangle(10, 5, 30, 20), g.getClipBounds());
		assertEquals(new Rectangle(10, 5, 30, 20), g.getClip().getBounds());
		g.fillOval(0, 0, 10, 10);
		g.drawPolygon(new int[] {0, 10, 5}, new int[] {0, 0, 5}, 3);
		g.fill3DRect(0, 0, 10, 10, true);
		g.drawImage(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), 40, 10, Color.green, null);
		String svg = g.getSVG();
		assertEquals(9, svg.split("clip-path=\"url\\(#clip2\\)\"").length - 1);
		assertTrue(svg, svg.contains("width=\"4\" height=\"3\" style=\"fill:#00FF00\""));
	}

	@Test
	public void arcsGoByJavaAwtAngles() {
		SVGGraphics g = canvas();
		g.drawArc(0, 0, 100, 50, 0, 90);
		g.fillArc(0, 0, 100, 50, 0, -90);
		g.drawArc(0, 0, 100, 50, 0, 360);
		String svg = g.getSVG();
		assertTrue(svg, svg.contains("d=\"M100.0,25.0 A50.0,25.0 0 0,0 50.0,0.0\""));
		assertTrue(svg, svg.contains("d=\"M50.0,25.0 L100.0,25.0 A50.0,25.0 0 0,1 50.0,50.0 Z\""));
		assertTrue(svg, svg.contains("d=\"M100.0,25.0 A50.0,25.0 0 0,0 0.0,25.0 A50.0,25.0 0 1,0 100.0,25.0"));
	}
}

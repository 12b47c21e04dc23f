package com.torrerio.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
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
}

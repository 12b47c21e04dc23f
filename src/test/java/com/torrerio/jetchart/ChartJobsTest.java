package com.torrerio.jetchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import org.junit.Test;

/**
 * The chart library's own jobs: a pie chart, and graph data read from XML.
 */
public class ChartJobsTest {

	/** center of the pixels of about the given color, or null when there are few */
	static double[] centroid(BufferedImage img, Rectangle area, Color color) {
		double sx = 0, sy = 0;
		int n = 0;
		for (int x = area.x; x < area.x + area.width; x++) {
			for (int y = area.y; y < area.y + area.height; y++) {
				Color p = new Color(img.getRGB(x, y));
				if (Math.abs(p.getRed() - color.getRed()) + Math.abs(p.getGreen() - color.getGreen())
						+ Math.abs(p.getBlue() - color.getBlue()) < 40) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		return (n < 50) ? null : new double[] {sx / n, sy / n, n};
	}

	/**
	 * Draws a pie of three slices, the green one pulled out by smtpPosition;
	 * returns how far the green pixels are from the pie center, in radiuses.
	 */
	private double drawPie(int smtpPosition) {
		PieGraph pie = new PieGraph();
		pie.setSize(400, 300);
		pie.setTitle(new String[] {"Sessions"});
		PieSerie ps = new PieSerie();
		ps.addSlice(new Slice(40, "TN3270", Color.red));
		ps.addSlice(new Slice(25, "FTP", Color.blue));
		Slice smtp = new Slice(35, "SMTP", Color.green);
		smtp.setPosition(smtpPosition);
		ps.addSlice(smtp);
		pie.addSerie(ps);
		BufferedImage img = new ChartEncoder(pie).drawImage();

		Rectangle legend = pie.getLegend().getBounds();
		assertTrue("legend beside the pie", legend.width > 0 && legend.x > ps.bounds.x + ps.bounds.width);
		Rectangle all = new Rectangle(0, 0, 400, 300);
		double[] red = centroid(img, all, Color.red);
		double[] blue = centroid(img, all, Color.blue);
		double[] green = centroid(img, all, Color.green);
		// 40, 25 and 35 percent of the pie
		assertTrue(red[2] > green[2] && green[2] > blue[2]);
		double radius = ps.bounds.width / 2d;
		return Math.hypot(green[0] - ps.bounds.getCenterX(), green[1] - ps.bounds.getCenterY()) / radius;
	}

	@Test
	public void pieChartDrawsItsSlicesWithTheExplodedOnePulledOut() {
		assertTrue(drawPie(25) > drawPie(0) + 0.1);
	}

	@Test
	public void graphDataIsReadFromXml() throws Exception {
		Graph graph = new Graph();
		graph.setSize(400, 300);
		LineSerie line = new LineSerie(new double[] {1, 1, 1}, "Sessions");
		line.setId(1);
		line.setColor(Color.red);
		line.setThickness(3);
		graph.addSerie(line);

		graph.readXMLData(new StringReader("<graph><charttitle>Week</charttitle>"
				+ "<labels>Mon\nTue\nWed\nThu</labels>"
				+ "<series id=\"1\"><values>10 40 20 30</values></series></graph>"));

		assertArrayEquals(new String[] {"Mon", "Tue", "Wed", "Thu"}, graph.labels);
		assertArrayEquals(new double[] {10, 40, 20, 30}, line.getValues(), 0);
		BufferedImage img = new ChartEncoder(graph).drawImage();
		int[] x = graph.graphCalc.getLabelsCoordinates();
		assertEquals(4, x.length);
		// the line rises from Mon to Tue: higher (smaller y) at Tue
		assertTrue(line.yPoints[1] < line.yPoints[0] && line.yPoints[2] > line.yPoints[1]);
		assertTrue(centroid(img, new Rectangle(0, 0, 400, 300), Color.red) != null);
	}

	@Test
	public void horizontalBandedGridAndHiddenMonthLabelsDraw() {
		Graph bars = new Graph();
		bars.setSize(400, 300);
		bars.addSerie(new BarSerie(new double[] {10, 40, 20}));
		bars.setHorizontalGraphEnabled(true);
		Grid grid = bars.getGraphSet(0).getGrid();
		grid.setEnabled(true);
		grid.setStyle(Grid.DASHED);
		grid.setColoredBandsEnabled(true);
		new ChartEncoder(bars).drawImage();

		// daily values from January 20th: the one month label (February) stands at value 12,
		// whose label is shown; hiding the first value's label must not hide it
		Graph days = new Graph();
		days.setSize(400, 300);
		days.addSerie(new LineSerie(new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, "Sessions"));
		days.setStartDate("01202024");
		days.setVerticalLabelsEnabled(true);
		new ChartEncoder(days).drawImage();
		days.setMonthLabelsEnabled(true);
		days.setLabelsStatus(new int[] {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});
		new ChartEncoder(days).drawImage();
	}

	@Test(expected = GraphException.class)
	public void malformedXmlGivesAGraphException() throws Exception {
		Graph graph = new Graph();
		graph.readXMLData(new StringReader("<graph><labels>Mon</graph>"));
	}

	/** draws a series base line with its depth (the "arrow") on white, in black */
	private static BufferedImage drawBaseWithArrow(boolean horizontalGraph, int coordinate) {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 200);
		SeriesBase base = new SeriesBase();
		base.hasArrow = true;
		base.arrowSize = 10;
		base.hideHorizontal = horizontalGraph;
		base.xAxisBounds = new Rectangle(20, 150, 120, 1);
		base.yAxisBounds = new Rectangle(20, 30, 1, 120);
		base.offset = 120;
		base.coordinate = coordinate;
		base.drawAxis(g);
		g.dispose();
		return img;
	}

	private static boolean black(BufferedImage img, int x, int y) {
		return (img.getRGB(x, y) & 0xFFFFFF) == 0;
	}

	@Test
	public void seriesBaseDrawsItsLineWithTheDepthInBothOrientations() {
		// a vertical graph: the base at y 100, above the bottom of the axis (150)
		BufferedImage img = drawBaseWithArrow(false, 100);
		assertTrue("front edge", black(img, 80, 100));
		assertTrue("back edge", black(img, 85, 90));
		assertTrue("left side", black(img, 25, 95));
		assertTrue("right side", black(img, 145, 95));
		assertTrue("nothing below", !black(img, 80, 110));

		// a horizontal graph: the base at x 60, right of the axis (20)
		img = drawBaseWithArrow(true, 60);
		assertTrue("front edge", black(img, 60, 100));
		assertTrue("back edge", black(img, 70, 80));
		assertTrue("bottom side", black(img, 65, 145));
		assertTrue("top side", black(img, 65, 25));
		assertTrue("nothing left", !black(img, 50, 100));
	}
}

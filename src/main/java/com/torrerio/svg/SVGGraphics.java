/*
 * Records java.awt.Graphics drawing calls as SVG markup while forwarding each call to a Graphics2D
 * that paints an offscreen image the size of the component. Most drawing methods first call
 * ensureInitialized, which on first use, and again after getSVG, builds that image and writes the
 * XML prolog, doctype and opening svg element. They then call countLines, which adds an estimated
 * line count and, when counting is enabled, makes the method return before painting or emitting
 * anything. Each element passes through emitLine, which shows it to registered listeners before
 * appending it to the output string. Translation and clips are kept in device coordinates and
 * added to every emitted coordinate, and getSVG closes the document and returns the text.
 */
package com.torrerio.svg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.Vector;

public class SVGGraphics extends Graphics implements Cloneable {
    /**
     * Accumulated SVG text, one element per line. It is reset to empty only when ensureInitialized
     * runs with counting off, and getSVG returns it.
     */
    private String output = "";
    /**
     * Current colour as "#RRGGBB", used for strokes, fills and text alike. lightColor and
     * darkColor hold its brighter() and darker() forms for the 3D rectangles and stay null until
     * setColor or setStrokeColors runs.
     */
    private String strokeColor;
    private String lightColor;
    private String darkColor;
    private String backgroundColor;
    /**
     * Attribute text appended to each element: empty when there is no clip, otherwise a clip-path
     * reference that begins with a space. clipCounter numbers the clipPath elements so each id is
     * distinct within one output.
     */
    private String clipId;
    private int clipCounter;
    /**
     * clipArea is the current clip in device space, or null when none is set. clipBounds covers
     * the whole canvas and answers hitClip when there is no clip.
     */
    private Area clipArea;
    private Rectangle clipBounds;
    private int canvasWidth;
    private int canvasHeight;
    private Font font;
    /**
     * Prolog pieces read only by ensureInitialized, so their setters affect only documents started
     * after the call.
     */
    private String openingInstruction;
    private String identifier;
    private String dtd;
    private String svgNamespace;
    private String xlinkNamespace;
    /**
     * MODE_SHAPE adds shape-rendering="crispEdges" to the svg element and MODE_TEXT leaves it out.
     * Because MODE_TEXT is 1, the drawing methods also pass it to countLines as a count of one
     * line.
     */
    private static final int MODE_SHAPE = 0;
    private static final int MODE_TEXT = 1;
    private int mode;

    private Component component;
    /**
     * Sum of all translate calls. It is added to coordinates as each element is emitted, so a
     * later translate never moves elements already written.
     */
    private int translateX;
    private int translateY;
    /**
     * Raster painted in parallel through delegate; copyArea reads pixels back from it. Both stay
     * null when counting was enabled at initialization.
     */
    private BufferedImage offscreenImage;
    private boolean initialized;
    private Graphics2D delegate;

    /**
     * SVGListener objects notified for each emitted line. svgEvent is one event object created on
     * first use and reused for every line.
     */
    private Vector listeners;
    private SVGEvent svgEvent;
    private boolean countEnabled;

    /**
     * Estimated number of lines in the document: set to 3 at initialization for the prolog,
     * doctype and svg element, then raised by each countLines call.
     */
    int svgLineCount;

    /**
     * Only sets defaults. Nothing is sized until the first call to ensureInitialized, which reads
     * the component's size then; the component also serves as the MediaTracker target in
     * transformImage.
     */
    SVGGraphics(Component component) {
        strokeColor = "#000000";
        backgroundColor = "#FFFFFF";
        clipId = "";
        openingInstruction = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
        identifier = "\"-//W3C//DTD SVG 1.1//EN\"";
        dtd = "\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\"";
        svgNamespace = "http://www.w3.org/2000/svg";
        xlinkNamespace = "http://www.w3.org/1999/xlink";
        mode = MODE_SHAPE;

        this.component = component;

        listeners = new Vector();
    }

    /**
     * Ignores null, and ignores a listener already present by equals, so no listener is notified
     * twice per line.
     */
    public void addSVGListener(SVGListener l) {
        if (l != null) {
            if (listeners.indexOf(l) == -1) {
                listeners.addElement(l);
            }
        }
    }

    public void removeSVGListener(SVGListener l) {
        if (l != null) {
            if (listeners.indexOf(l) != -1) {
                listeners.removeElement(l);
            }
        }
    }

    /**
     * Clears every listener; lines emitted afterwards go straight to the output.
     */
    public void removeAllSVGListeners() {
        listeners.removeAllElements();
    }

    /**
     * When true, drawing calls only add to svgLineCount. Set it before the first drawing call to
     * skip creating the image, the delegate and the output altogether.
     */
    public void setCountEnabled(boolean b) {
        countEnabled = b;
    }

    public int getSVGLinesCount() {
        return svgLineCount;
    }

    public void setOpeningInstruction(String openingInstruction) {
        this.openingInstruction = openingInstruction;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setDTD(String dtd) {
        this.dtd = dtd;
    }

    public void setSVGNameSpace(String svgNamespace) {
        this.svgNamespace = svgNamespace;
    }

    public void setXLinkNameSpace(String xlinkNamespace) {
        this.xlinkNamespace = xlinkNamespace;
    }

    /**
     * Computes all three hex forms at once, so the 3D rectangles always use shades of the latest
     * colour. A null colour leaves every field unchanged.
     */
    public void setColor(Color c) {
        ensureInitialized();
        if (c != null) {
            strokeColor = colorToHex(c);
            lightColor = colorToHex(c.brighter());
            darkColor = colorToHex(c.darker());
            // in count mode there is no delegate
            if (delegate != null) delegate.setColor(c);
        }
    }

    /**
     * The background colour fills clearRect areas. The svg element's background style takes the
     * value current at initialization.
     */
    public void setBackground(Color c) {
        ensureInitialized();
        if (c != null) {
            backgroundColor = colorToHex(c);
            if (delegate != null) delegate.setBackground(c);
        }
    }

    /**
     * Emits a rectangle in the background colour. For example, clearRect(10, 20, 30, 40) after
     * translate(5, 5) writes x 15, y 25, width 30, height 40.
     */
    public void clearRect(int x, int y, int width, int height) {
        ensureInitialized();
        // In count mode this returns before the delegate is touched, since the delegate may not
        // exist then.
        if (countLines(MODE_TEXT)) return;

        delegate.clearRect(x, y, width, height);

        // A zero or negative size paints nothing on the delegate, so no element is written either.
        if (width > 0 && height > 0) {
            int x2 = x + translateX;
            int y2 = y + translateY;
            String s1 = "<rect x=\"";
            String s2 = "\" y=\"";
            String s3 = "\" width=\"";
            String s4 = "\" height=\"";
            String s5 = " style=\"fill:";
            String s6 = "\"";
            emitLine(s1 + x2 + s2 + y2 + s3 + width + s4 + height + "\"" + s5
                     + backgroundColor + s6 + clipId + "/>");
        }
    }

    /**
     * Each call writes a new clipPath element and points clipId at it. Elements already emitted
     * keep the clip they were written with.
     */
    public void clipRect(int x, int y, int width, int height) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.clipRect(x, y, width, height);

        // as java.awt.Graphics: the clip becomes its intersection with the
        // rectangle (empty when they do not meet), or the rectangle when
        // there is no clip
        int x2 = x + translateX;
        int y2 = y + translateY;
        // When the rectangle misses the old clip, the intersection is empty and the clipPath is
        // written with empty path data.
        Area a1 = new Area(new Rectangle(x2, y2, width, height));
        if (clipArea != null) {
            a1.intersect(clipArea);
        }
        clipArea = a1;
        beginClipGroup(toSvgPath(clipArea.getPathIterator(null)));
    }

    /**
     * Replaces the clip rather than intersecting it. Only a positive width and height replace the
     * recorded clip and write a clipPath.
     */
    public void setClip(int x, int y, int width, int height) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.setClip(x, y, width, height);

        if (width > 0 && height > 0) {
            int x2 = x + translateX;
            int y2 = y + translateY;
            clipArea = new Area(new Rectangle(x2, y2, width, height));
            beginClipGroup(toSvgPath(clipArea.getPathIterator(null)));
        }
    }

    /**
     * The shape arrives in user space and is moved by the current translation, so the clip lines
     * up with later translated coordinates. Null clears the clip, and later elements carry no
     * clip-path attribute.
     */
    public void setClip(Shape s) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.setClip(s);

        if (s != null) {
            clipArea = new Area(s);
            AffineTransform t2 = AffineTransform
                                 .getTranslateInstance(translateX, translateY);
            clipArea.transform(t2);
            beginClipGroup(toSvgPath(clipArea.getPathIterator(null)));
        } else {
            clipArea = null;
            clipId = "";
        }
    }

    // clipArea is kept in device space (translation applied); the clip
    // getters answer in user space, as java.awt.Graphics does
    public Shape getClip() {
        // Returns a new Area shifted back to user space, so changing it does not alter the clip.
        if (clipArea == null) return null;
        return clipArea.createTransformedArea(AffineTransform
                .getTranslateInstance(-translateX, -translateY));
    }

    /**
     * For example, with clip bounds at (15, 25, 30, 40) in device space and a translation of (5,
     * 5), this returns (10, 20, 30, 40).
     */
    public Rectangle getClipBounds() {
        if (clipArea == null) return null;
        Rectangle r1 = clipArea.getBounds();
        r1.translate(-translateX, -translateY);
        return r1;
    }

    /**
     * Copies the bounds into r only when a clip exists; with no clip r comes back unchanged.
     */
    public Rectangle getClipBounds(Rectangle r) {
        if (clipArea != null) {
            Rectangle r1 = getClipBounds();
            r.x = r1.x;
            r.y = r1.y;
            r.width = r1.width;
            r.height = r1.height;
        }
        return r;
    }

    public Rectangle getClipRect() {
        return getClipBounds();
    }

    /**
     * Moves the rectangle into device space, then tests it against the clip, or against the whole
     * canvas when there is no clip.
     */
    public boolean hitClip(int x, int y, int width, int height) {
        x += translateX;
        y += translateY;
        return (clipArea != null) ? clipArea.intersects(x, y, width, height)
               : clipBounds.intersects(x, y, width, height);
    }

    /**
     * Draws the four edges as separate lines, hence a count of 4. Negative sizes draw nothing.
     */
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        if (width >= 0 && height >= 0) {
            ensureInitialized();
            if (countLines(4)) return;

            delegate.draw3DRect(x, y, width, height, raised);

            x += translateX;
            y += translateY;

            // The right and bottom edges sit on the last pixel row and column. For example, x 10,
            // y 10, width 5, height 3 gives corners (10, 10) and (14, 12).
            int x1 = x;
            int y1 = y;
            int x2 = x + width - 1;
            int y2 = y + height - 1;

            String topColor;
            String leftColor;
            String rightColor;
            String bottomColor;

            // A raised rectangle is lit from the top left, so those edges take the light shade; a
            // sunken one swaps the two shades.
            if (raised) {
                topColor = lightColor;
                leftColor = lightColor;
                rightColor = darkColor;
                bottomColor = darkColor;
            } else {
                topColor = darkColor;
                leftColor = darkColor;
                rightColor = lightColor;
                bottomColor = lightColor;
            }

            emitLine("<line x1=\"" + x1 + "\" y1=\"" + y1 + "\" x2=\"" + x2
                     + "\" y2=\"" + y1 + "\" style=\"stroke:" + topColor + "\"" + clipId + "/>");
            emitLine("<line x1=\"" + x1 + "\" y1=\"" + y1 + "\" x2=\"" + x1
                     + "\" y2=\"" + y2 + "\" style=\"stroke:" + leftColor + "\"" + clipId + "/>");
            emitLine("<line x1=\"" + x2 + "\" y1=\"" + y1 + "\" x2=\"" + x2
                     + "\" y2=\"" + y2 + "\" style=\"stroke:" + rightColor + "\"" + clipId + "/>");
            emitLine("<line x1=\"" + x1 + "\" y1=\"" + y2 + "\" x2=\"" + x2
                     + "\" y2=\"" + y2 + "\" style=\"stroke:" + bottomColor + "\"" + clipId + "/>");
        }
    }

    /**
     * The interior rectangle is one pixel smaller in each direction and is filled with the current
     * colour when raised and the dark shade when sunken. The outline then comes from draw3DRect,
     * which adds its own count.
     */
    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        if (width >= 0 && height >= 0) {
            ensureInitialized();
            if (countLines(6)) return;

            delegate.fill3DRect(x, y, width, height, raised);

            // Used only for the interior rectangle, because draw3DRect adds the translation
            // itself.
            int x2 = x + translateX;
            int y2 = y + translateY;

            // draw3DRect applies the translation itself
            if (raised) {
                emitLine("<rect x=\"" + x2 + "\" y=\"" + y2 + "\" width=\""
                         + (width - 1) + "\" height=\"" + (height - 1)
                         + "\" style=\"fill:" + strokeColor + "\"" + clipId + "/>");
                draw3DRect(x, y, width, height, raised);
                return;
            }
            emitLine("<rect x=\"" + x2 + "\" y=\"" + y2 + "\" width=\""
                     + (width - 1) + "\" height=\"" + (height - 1)
                     + "\" style=\"fill:" + darkColor + "\"" + clipId + "/>");
            draw3DRect(x, y, width, height, raised);
        }
    }

    /**
     * Outline only; appendArc builds the path.
     */
    public void drawArc(int x, int y, int width, int height, int startAngle,
                        int arcAngle) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.drawArc(x, y, width, height, startAngle, arcAngle);
        appendArc(x, y, width, height, startAngle, arcAngle, false);
    }

    /**
     * Fills the pie slice from the centre; appendArc builds the path.
     */
    public void fillArc(int x, int y, int width, int height, int startAngle,
                        int arcAngle) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.fillArc(x, y, width, height, startAngle, arcAngle);
        appendArc(x, y, width, height, startAngle, arcAngle, true);
    }

    public void drawRect(int x, int y, int width, int height) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.drawRect(x, y, width, height);
        appendRect(x, y, width, height, false);
    }

    public void fillRect(int x, int y, int width, int height) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.fillRect(x, y, width, height);
        appendRect(x, y, width, height, true);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.drawLine(x1, y1, x2, y2);

        x1 += translateX;
        y1 += translateY;
        x2 += translateX;
        y2 += translateY;

        String s1 = "<line style=\"stroke:";
        String s2 = "\" x1=\"";
        String s3 = "\" y1=\"";
        String s4 = "\" x2=\"";
        String s5 = "\" y2=\"";
        String s6 = "\"";
        String s7 = "/>";

        emitLine(s1 + strokeColor + s2 + x1 + s3 + y1 + s4 + x2 + s5 + y2 + s6
                 + clipId + s7);
    }

    public void drawOval(int x, int y, int width, int height) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.drawOval(x, y, width, height);
        appendOval(x, y, width, height, false);
    }

    public void fillOval(int x, int y, int width, int height) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.fillOval(x, y, width, height);
        appendOval(x, y, width, height, true);
    }

    /**
     * Uses p.npoints because a Polygon's point arrays may be longer than the points in use.
     */
    public void drawPolygon(Polygon p) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.drawPolygon(p);
        appendPolygon(p.xpoints, p.ypoints, p.npoints, true, false);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.drawPolygon(xPoints, yPoints, nPoints);
        appendPolygon(xPoints, yPoints, nPoints, true, false);
    }

    public void fillPolygon(Polygon p) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.fillPolygon(p);
        appendPolygon(p.xpoints, p.ypoints, p.npoints, true, true);
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.fillPolygon(xPoints, yPoints, nPoints);
        appendPolygon(xPoints, yPoints, nPoints, true, true);
    }

    /**
     * Same as drawPolygon but written as an open polyline, with no segment back to the first
     * point.
     */
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.drawPolyline(xPoints, yPoints, nPoints);
        appendPolygon(xPoints, yPoints, nPoints, false, false);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth,
                              int arcHeight) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        appendRoundRect(x, y, width, height, arcWidth, arcHeight, false);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth,
                              int arcHeight) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        appendRoundRect(x, y, width, height, arcWidth, arcHeight, true);
    }

    /**
     * Counts two lines, the text element and its closing tag. A font must have been set first:
     * font is null until setFont, and getFamily would then throw NullPointerException.
     */
    public void drawString(String str, int x, int y) {
        ensureInitialized();
        if (countLines(2)) return;

        delegate.drawString(str, x, y);

        x += translateX;
        y += translateY;

        String family = font.getFamily();
        // Keeps only the part of the family name before the first dot, so "Dialog.plain" becomes
        // "Dialog".
        int p = family.indexOf(".");
        if (p != -1) {
            family = family.substring(0, p);
        }
        String size = Integer.toString(font.getSize());
        String weight = font.isBold() ? "bold" : "normal";
        String style = font.isItalic() ? "italic" : "normal";

        String s1 = "<text x=\"";
        String s2 = "\" y=\"";
        String s3 = "\" font-family=\"";
        String s4 = "\" font-size=\"";
        String s5 = "\" font-weight=\"";
        String s6 = "\" font-style=\"";
        String s7 = "\" fill=\"";
        String s8 = "\"";

        // Both AWT and SVG place text by its baseline, so x and y carry over unchanged. The string
        // is escaped as XML text; the attribute values are not.
        emitLine(s1 + x + s2 + y + s3 + family + s4 + size + s5 + weight +
                 s6 + style + s7 + strokeColor + s8 + clipId + ">" + escapeText(str));
        emitLine("</text>");
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        // not supported
    }

    /**
     * The bytes become a string in the platform's default charset and go through drawString, which
     * also escapes them.
     */
    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        ensureInitialized();
        if (countLines(2)) return;

        delegate.drawBytes(data, offset, length, x, y);
        drawString(new String(data, offset, length), x, y);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        ensureInitialized();
        if (countLines(2)) return;

        delegate.drawChars(data, offset, length, x, y);
        drawString(new String(data, offset, length), x, y);
    }

    /**
     * getWidth(null) and getHeight(null) return -1 while the size is not yet known. Then no
     * element is written and false is returned, though the delegate has already been asked to
     * draw.
     */
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return false;

        delegate.drawImage(img, x, y, observer);

        int width = img.getWidth(null);
        int height = img.getHeight(null);
        if (width != -1 && height != -1) {
            x += translateX;
            y += translateY;
            return appendImage(img, x, y, width, height);
        }
        return false;
    }

    /**
     * A -1 width or height keeps the aspect ratio. For an image of 200 by 100 drawn with width -1
     * and height 50, width becomes 200 × (50 / 100) = 100.
     */
    public boolean drawImage(Image img, int x, int y, int width, int height,
                             ImageObserver observer) {
        int width2 = img.getWidth(null);
        int height2 = img.getHeight(null);
        if (width2 != -1 && height2 != -1) {
            ensureInitialized();
            if (countLines(MODE_TEXT)) return false;

            delegate.drawImage(img, x, y, width, height, observer);

            x += translateX;
            y += translateY;
            if (width == -1 && height != -1)
                width = (int) ((float) width2 * ((float) height / height2));
            if (height == -1 && width != -1)
                height = (int) ((float) height2 * ((float) width / width2));
            // Both dimensions at -1 pass neither test above, since each requires the other to be
            // known, and fall back to the image's own size.
            if (width == -1 && height == -1) {
                width = width2;
                height = height2;
            }

            return appendImage(img, x, y, width, height);
        }
        return false;
    }

    /**
     * appendColoredImage puts a rectangle in colour c behind the image.
     */
    public boolean drawImage(Image img, int x, int y, Color c,
                             ImageObserver observer) {
        int width = img.getWidth(null);
        int height = img.getHeight(null);
        if (width != -1 && height != -1) {
            ensureInitialized();
            if (countLines(MODE_TEXT)) return false;

            delegate.drawImage(img, x, y, c, observer);

            x += translateX;
            y += translateY;
            return appendColoredImage(img, x, y, width, height, c);
        }
        return false;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height,
                             Color c, ImageObserver observer) {
        int width2 = img.getWidth(null);
        int height2 = img.getHeight(null);
        if (width2 != -1 && height2 != -1) {
            ensureInitialized();
            if (countLines(MODE_TEXT)) return false;

            delegate.drawImage(img, x, y, width, height, c, observer);

            x += translateX;
            y += translateY;
            if (width == -1 && height != -1)
                width = (int) ((float) width2 * ((float) height / height2));
            if (height == -1 && width != -1)
                height = (int) ((float) height2 * ((float) width / width2));
            if (width == -1 && height == -1) {
                width = width2;
                height = height2;
            }

            return appendColoredImage(img, x, y, width, height, c);
        }
        return false;
    }

    /**
     * Crops and flips the source region into a new image, then draws it scaled into the
     * destination rectangle, whose corners may come in either order. Returns true whatever the
     * nested call returns.
     */
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2,
                             ImageObserver observer) {
        int width2 = img.getWidth(null);
        int height2 = img.getHeight(null);
        if (width2 != -1 && height2 != -1) {
            ensureInitialized();
            if (countLines(MODE_TEXT)) return false;

            delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,
                               observer);

            // the nested drawImage call applies the translation itself
            Image img2 = transformImage(img, dx1, dy1, dx2, dy2,
                                        sx1, sy1, sx2, sy2);
            drawImage(img2, Math.min(dx1, dx2), Math.min(dy1, dy2),
                      Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), observer);
            return true;
        }
        return false;
    }

    /**
     * Unlike the version without a colour, this one does not check the image size before drawing.
     */
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, Color c,
                             ImageObserver observer) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return false;

        delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, c,
                           observer);

        // the nested drawImage call applies the translation itself
        Image img2 = transformImage(img, dx1, dy1, dx2, dy2,
                                    sx1, sy1, sx2, sy2);
        drawImage(img2, Math.min(dx1, dx2), Math.min(dy1, dy2),
                  Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), c, observer);
        return true;
    }

    /**
     * The delegate copies first, so the crop below reads the copied pixels at the destination.
     * They are written as an image at that destination in device space.
     */
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        ensureInitialized();
        if (countLines(MODE_TEXT)) return;

        delegate.copyArea(x, y, width, height, dx, dy);

        CropImageFilter filter = new CropImageFilter(x + dx + translateX,
                                                     y + dy + translateY,
                                                     width, height);
        ImageProducer producer = offscreenImage.getSource();
        FilteredImageSource filteredSource = new FilteredImageSource(producer,
                                                                     filter);
        Image img = Toolkit.getDefaultToolkit().createImage(filteredSource);
        appendImage(img, x + dx + translateX, y + dy + translateY,
                    width, height);
    }

    /**
     * Not counted and emits nothing; the offset only shifts the coordinates of later calls.
     */
    public void translate(int x, int y) {
        ensureInitialized();
        translateX += x;
        translateY += y;
        if (delegate != null) delegate.translate(x, y);
    }

    /**
     * Color.decode returns an opaque colour, so any alpha set through setColor is not returned.
     */
    public Color getColor() {
        return Color.decode(strokeColor);
    }

    public Font getFont() {
        return font;
    }

    /**
     * Metrics come from the default toolkit, not from the delegate.
     */
    public FontMetrics getFontMetrics() {
        return Toolkit.getDefaultToolkit().getFontMetrics(font);
    }

    public FontMetrics getFontMetrics(Font f) {
        return Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    /**
     * Stores the font even when it is null; drawString then fails on it.
     */
    public void setFont(Font f) {
        ensureInitialized();
        if (delegate != null) delegate.setFont(f);
        font = f;
    }

    public void setPaintMode() {
        // not supported
    }

    public void setXORMode(Color c1) {
        // not supported
    }

    public String toString() {
        return "SVGGraphics";
    }

    /**
     * The returned Graphics is this same object, so translation, clip and colour changes made
     * through it persist here.
     */
    public Graphics create() {
        return this;
    }

    public void dispose() {
        if (delegate != null) {
            delegate.dispose();
        }
    }

    /**
     * Clearing initialized makes the next drawing call start a new document: the prolog is written
     * again and the output starts from empty. In count mode this returns null.
     */
    public String getSVG() {
        initialized = false;
        if (countLines(MODE_TEXT)) return null;

        emitLine("</svg>");
        if (delegate != null) delegate.dispose();
        return output;
    }

    /**
     * Like setColor, but without initializing or updating the delegate.
     */
    void setStrokeColors(Color c) {
        if (c != null) {
            strokeColor = colorToHex(c);
            lightColor = colorToHex(c.brighter());
            darkColor = colorToHex(c.darker());
        }
    }

    void updateBackgroundColor(Color c) {
        if (c != null) {
            backgroundColor = colorToHex(c);
        }
    }

    /**
     * Runs once per document. With counting off it sizes everything from the component at that
     * moment; a component with zero width or height makes the BufferedImage constructor throw
     * IllegalArgumentException.
     */
    private void ensureInitialized() {
        if (!initialized) {
            if (!countEnabled) {
                canvasWidth = component.getSize().width;
                canvasHeight = component.getSize().height;
                if (clipBounds == null) {
                    clipBounds = new Rectangle(0, 0, canvasWidth, canvasHeight);
                } else {
                    clipBounds.setBounds(0, 0, canvasWidth, canvasHeight);
                }
                offscreenImage = new BufferedImage(canvasWidth,
                                                   canvasHeight,
                                                   BufferedImage.TYPE_INT_RGB);
                delegate = offscreenImage.createGraphics();
                // Gives the new delegate the colours already chosen, since setColor may have run
                // before the first initialization.
                delegate.setColor(Color.decode(strokeColor));
                delegate.setBackground(Color.decode(backgroundColor));
                output = "";
                // mode is read only here, so setMode affects only documents initialized after it.
                String modeStr =
                    (mode == MODE_SHAPE) ? "shape-rendering=\"crispEdges\" " : "";
                emitLine(openingInstruction);
                emitLine("<!DOCTYPE svg PUBLIC " + identifier + " " + dtd + ">");
                emitLine("<svg " + modeStr + "style=\"background-color:" + backgroundColor
                         + "\" width=\"" + canvasWidth + "\" height=\""
                         + canvasHeight + "\" xmlns=\"" + svgNamespace
                         + "\" xmlns:xlink=\"" + xlinkNamespace + "\">");
            }
            // The three lines are the prolog, doctype and svg element above; count mode sets the
            // same 3 without writing them.
            svgLineCount = 3;
            initialized = true;
        }
    }

    /**
     * Turns path segments into SVG path data and ignores the winding rule. For example, a move to
     * (0, 0) followed by a line to (10, 0) gives "M0.0,0.0 L10.0,0.0 ", with coordinates written
     * by Java's double formatting.
     */
    private String toSvgPath(PathIterator pi) {
        String cmd = null;
        double[] c = new double[6];
        String s = "";
        while (!pi.isDone()) {
            switch (pi.currentSegment(c)) {
            case PathIterator.SEG_MOVETO:
                cmd = "M";
                s += (cmd + c[0] + "," + c[1] + " ");
                break;
            case PathIterator.SEG_LINETO:
                cmd = "L";
                s += (cmd + c[0] + "," + c[1] + " ");
                break;
            case PathIterator.SEG_QUADTO:
                cmd = "Q";
                s += (cmd + c[0] + "," + c[1] + " " + c[2] + "," +
                                                  c[3] + " ");
                break;
            case PathIterator.SEG_CUBICTO:
                cmd = "C";
                s += (cmd + c[0] + "," + c[1] + " " + c[2] + "," +
                                                  c[3] + " " + c[4] + "," +
                                                  c[5] + " ");
                break;
            case PathIterator.SEG_CLOSE:
                cmd = "Z";
                s += (cmd);
                break;
            default:
                break;
            }
            pi.next();
        }
        return s + "";
    }

    /**
     * Writes the clipPath before the elements that use it; they refer to it by id.
     */
    private void beginClipGroup(String pathData) {
        clipCounter++;
        emitLine("<clipPath id=\"clip" + clipCounter + "\"><path d=\"" + pathData
                 + "\"/>" + "</clipPath>");
        clipId = " clip-path=\"url(#clip" + clipCounter + ")\"";
    }

    // Adds to the line count; returns true when only lines are being counted.
    private boolean countLines(int n) {
        // Callers pass the number of lines the call would emit.
        svgLineCount += n;
        return countEnabled;
    }

    /**
     * A value outside the two modes falls back to MODE_SHAPE.
     */
    void setMode(int mode) {
        if (mode < MODE_SHAPE || mode > MODE_TEXT)
            mode = MODE_SHAPE;
        this.mode = mode;
    }

    /**
     * Writes each channel as two upper-case hex digits and drops alpha. For example, Color(255,
     * 128, 0) gives 255 / 16 = 15 and 255 % 16 = 15, so "FF", then "80" and "00", so "#FF8000".
     */
    private String colorToHex(Color c) {
        int red, green, blue;
        red = c.getRed();
        green = c.getGreen();
        blue = c.getBlue();
        String digits[] = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A",
            "B", "C", "D", "E", "F"
        };
        String r1 = digits[red / 16] + digits[red % 16];
        String r2 = digits[green / 16] + digits[green % 16];
        String r3 = digits[blue / 16] + digits[blue % 16];
        String s1 = "#";
        return s1 + r1 + r2 + r3;
    }

    private void appendArc(int x, int y, int width, int height,
                           int startAngle, int arcAngle, boolean fill) {
        // Example: x 0, y 0, width 100, height 50, start 0, arc 90 gives radii 50 and 25 around
        // (50, 25). The arc runs from (100, 25) to about (50, 0) with sweep 0 and large-arc 0.
        x += translateX;
        y += translateY;

        // java.awt angles go counter-clockwise; SVG's y axis points down, so
        // its sweep flag 1 is a negative (clockwise) arcAngle; one turn at most
        int largeArcFlag = 0;
        int sweepFlag = (arcAngle < 0) ? 1 : 0;
        int fromAngle = startAngle;
        // An arcAngle beyond ±360 is clamped, so 400 draws one full turn.
        int toAngle = startAngle + Math.max(-360, Math.min(360, arcAngle));

        if (Math.abs(toAngle - fromAngle) > 180)
            largeArcFlag = 1;

        double rx = width / 2.0;
        double ry = height / 2.0;
        double xc2 = x + rx;
        double yc2 = y + ry;

        double x1 = xc2 + rx * Math.cos(fromAngle * Math.PI / 180.0);
        double y1 = yc2 - ry * Math.sin(fromAngle * Math.PI / 180.0);
        double x3 = xc2 + rx * Math.cos(toAngle * Math.PI / 180.0);
        double y3 = yc2 - ry * Math.sin(toAngle * Math.PI / 180.0);

        // an arc whose ends meet draws nothing: a full turn goes by the opposite point
        String half = (Math.abs(toAngle - fromAngle) < 360) ? "" : " A" + rx + "," + ry
                 + " 0 0," + sweepFlag + " " + (2 * xc2 - x1) + "," + (2 * yc2 - y1);

        // drawArc outlines the arc alone; fillArc fills the pie it makes with the center
        String fillColor;
        if (!fill) {
            fillColor = "fill:none;stroke:" + strokeColor + "\"";
        } else {
            fillColor = "fill:" + strokeColor + "\"";
        }
        // Filling starts at the centre and draws a line to the arc's start, and the closing Z
        // makes a pie; an outline starts at the arc's start.
        emitLine("<path d=\"M" + (fill ? xc2 + "," + yc2 + " L" : "") + x1 + "," + y1 + half
                 + " A" + rx + "," + ry + " 0 " + largeArcFlag
                 + "," + sweepFlag + " " + x3 + "," + y3 + (fill ? " Z" : "") + "\" style=\""
                 + fillColor + clipId + "/>");
    }

    /**
     * Radii use integer division, so an odd width of 5 gives rx 2 and a centre at x + 2.
     */
    private void appendOval(int x, int y, int width, int height,
                            boolean fill) {
        x += translateX;
        y += translateY;

        String fillColor;
        if (!fill) {
            fillColor = "fill:none;stroke:" + strokeColor + "\"";
        } else {
            fillColor = "fill:" + strokeColor + "\"";
        }
        int rx = width / 2;
        int ry = height / 2;
        emitLine("<ellipse cx=\"" + (x + rx) + "\" cy=\"" + (y + ry)
                 + "\" rx=\"" + rx + "\" ry=\"" + ry + "\" style=\""
                 + fillColor + clipId + "/>");
    }

    private void appendRect(int x, int y, int width, int height,
                            boolean fill) {
        // A zero or negative width or height writes nothing.
        if (width > 0 && height > 0) {
            x += translateX;
            y += translateY;

            String fillColor;
            if (!fill) {
                fillColor = "fill:none;stroke:" + strokeColor + "\"";
            } else {
                fillColor = "fill:" + strokeColor + "\"";
            }
            String s1 = "<rect x=\"";
            String s2 = "\" y=\"";
            String s3 = "\" width=\"";
            String s4 = "\" height=\"";
            String s5 = "\" style=\"";
            String s6 = "";
            String s7 = "/>";
            emitLine(s1 + x + s2 + y + s3 + width + s4 + height + s5
                     + fillColor + s6 + clipId + s7);
        }
    }

    private void appendPolygon(int[] xPoints, int[] yPoints,
                               int nPoints, boolean closePolygon,
                               boolean fill) {
        // translate copies so the caller's point arrays stay unchanged
        xPoints = xPoints.clone();
        yPoints = yPoints.clone();
        for (int i = 0; i < xPoints.length; i++) {
            xPoints[i] += translateX;
        }
        for (int i = 0; i < yPoints.length; i++) {
            yPoints[i] += translateY;
        }

        String fillColor;
        if (!fill) {
            fillColor = "fill:none;stroke:" + strokeColor + "\"";
        } else {
            fillColor = "fill:" + strokeColor + "\"";
        }
        // nPoints is cut down to the array length; zero or negative nPoints gives an empty points
        // list.
        if (nPoints > xPoints.length) nPoints = xPoints.length;
        // Polygons close back to the first point and polylines do not.
        String command = closePolygon ? "polygon" : "polyline";
        String s = "<" + command + " points=\"";
        for (int i = 0; i < nPoints; i++) {
            s += (xPoints[i] + "," + yPoints[i] + " ");
        }
        emitLine(s + "\" style=\"" + fillColor + clipId + "/>");
    }

    /**
     * A zero or negative width or height writes nothing.
     */
    private void appendRoundRect(int x, int y, int width, int height,
                                 int arcWidth, int arcHeight, boolean fill) {
        if (width > 0 && height > 0) {
            x += translateX;
            y += translateY;
            // Negative arc sizes are clamped to 0, giving square corners.
            if (arcWidth < 0) arcWidth = 0;
            if (arcHeight < 0) arcHeight = 0;
            // AWT arc sizes are corner diameters while SVG rx and ry are radii, so 20 becomes 10.
            arcWidth /= 2;
            arcHeight /= 2;

            String fillColor;
            if (!fill) {
                fillColor = "fill:none;stroke:" + strokeColor + "\"";
            } else {
                fillColor = "fill:" + strokeColor + "\"";
            }
            emitLine("<rect x=\"" + x + "\" y=\"" + y + "\" width=\"" + width
                     + "\" height=\"" + height + "\"" + " rx=\""
                     + arcWidth + "\" ry=\"" + arcHeight + "\" style=\""
                     + fillColor + " " + clipId + "/>");
        }
    }

    /**
     * Links to the image's "url" property when it has one, otherwise embeds the pixels as a base64
     * PNG data URI. Always returns true.
     */
    private boolean appendImage(Image img, int x, int y, int width, int height) {
        String rect = "<image x=\""
                               + x + "\" y=\""
                               + y + "\" width=\""
                               + width + "\" height=\""
                               + height + "\" xlink:href=\"";
        Object source = img.getProperty("url", null);
        if (source != null && source != Image.UndefinedProperty) {
            String url = (String) img.getProperty("url", null);
            rect += url;
        } else {
            rect += ("data:image/png;base64," + encodePngBase64(img));
        }
        rect += ("\"" + clipId + "/>");
        emitLine(rect);
        return true;
    }

    private boolean appendColoredImage(Image img, int x, int y,
                                       int width, int height, Color c) {
        String color = colorToHex(c);
        // The colour rectangle comes first, so it shows through the image's transparent pixels.
        emitLine("<rect x=\""
                 + x + "\" y=\""
                 + y + "\" width=\""
                 + width + "\" height=\""
                 + height + "\" style=\"fill:"
                 + color + "\"" + clipId + "/>");

        appendImage(img, x, y, width, height);
        return true;
    }

    private Image transformImage(Image img, int dx1, int dy1, int dx2, int dy2,
                                 int sx1, int sy1, int sx2, int sy2) {
        boolean invertHorizontal = false;
        boolean invertVertical = false;
        // Normalises the source rectangle. For example, sx1 10 and sx2 0 give sx 0 and sw 10.
        int sx = Math.min(sx1, sx2);
        int sy = Math.min(sy1, sy2);
        int sw = Math.max(sx1, sx2) - sx;
        int sh = Math.max(sy1, sy2) - sy;
        // A flip is needed when the source and destination run in opposite directions on an axis,
        // such as sx1 10, sx2 0 with dx1 0, dx2 10.
        if ((dx1 > dx2 && sx1 < sx2) || (sx1 > sx2 && dx1 < dx2))
            invertHorizontal = true;
        if ((dy1 > dy2 && sy1 < sy2) || (sy1 > sy2 && dy1 < dy2))
            invertVertical = true;

        ImageProducer producer = img.getSource();
        CropImageFilter filter = new CropImageFilter(sx, sy, sw, sh);
        producer = new FilteredImageSource(producer, filter);
        // The crop is materialised as an image first so the flip filters work on the cropped
        // pixels.
        img = Toolkit.getDefaultToolkit().createImage(producer);
        producer = img.getSource();

        if (invertHorizontal) {
            FlipImageFilter filter1 = new FlipImageFilter(1);
            producer = new FilteredImageSource(producer, filter1);
        }

        if (invertVertical) {
            FlipImageFilter filter2 = new FlipImageFilter(2);
            producer = new FilteredImageSource(producer, filter2);
        }

        img = Toolkit.getDefaultToolkit().createImage(producer);
        // Waits for the filtered image to load so its width and height are known. Otherwise the
        // nested drawImage would see -1 and write nothing. On an exception the trace is printed
        // and the image is returned as it stands.
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(img, 0);
        try {
            tracker.waitForID(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    private String encodePngBase64(Image img) {
        String result = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;
        Base64InputStream bis = null;
        try {
            baos = new ByteArrayOutputStream();
            // The image is encoded as PNG with alpha into memory, and the bytes are read back
            // through Base64InputStream.
            PNGEncoder encoder = new PNGEncoder(img, 5, baos);
            encoder.setEncodeAlpha(true);
            encoder.encode();
            baos.flush();

            bais = new ByteArrayInputStream(
                    baos.toByteArray());
            bis = new Base64InputStream(bais, true);

            byte[] buf = new byte[1024];
            String s = null;
            int len = 0;
            StringBuffer sb = new StringBuffer();
            // Reads the encoded text in 1024-byte chunks. Base64 output is ASCII, so the
            // default-charset String conversion keeps it intact.
            while ((len = bis.read(buf, 0, buf.length)) != -1) {
                s = new String(buf, 0, len);
                sb.append(s);
            }
            bis.close();
            result = sb.toString();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bais != null) {
                    bais.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return result;
    }

    // Escapes the characters that XML text cannot hold as they are.
    private static String escapeText(String text) {
        // Ampersands are replaced first so the entities added afterwards are not escaped again.
        // For example, "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Listeners see each line before it is stored. The output takes whatever line the event holds
     * after they run, followed by the platform's line separator.
     */
    private void emitLine(String line) {
        if (svgEvent == null) {
            svgEvent = new SVGEvent(this);
        }
        svgEvent.setSVGLine(line);
        for (int i = 0; i < listeners.size(); i++) {
            ((SVGListener) listeners.elementAt(i)).lineProcessed(svgEvent);
        }
        output += (svgEvent.getSVGLine() +
                                         System.getProperty("line.separator"));
    }

    // Decodes an obfuscated string constant; the first character is always processed.
    private static String xorText(String text) {
        // XORs each character with a mask picked by its position modulo 5, so applying the method
        // twice returns the input. An empty string is returned as is.
        char[] data = text.toCharArray();
        int len = data.length;
        if (len == 0) return text; // a blank constant decodes to a blank string
        int i = 0;
        do {
            char mask;
            switch (i % 5) {
            case 0:
                mask = (char) 0x4f;
                break;
            case 1:
                mask = (char) 0x5e;
                break;
            case 2:
                mask = (char) 0x4c;
                break;
            case 3:
                mask = (char) 0xb;
                break;
            default:
                mask = (char) 0x4c;
                break;
            }
            data[i] ^= mask;
            i++;
        } while (i < len);
        return new String(data);
    }

}

package ixrilio;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.rmi.server.UID;
import java.text.AttributedString;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * A single Pen Stroke drawn on the whiteboard.
 */
public class PenStroke implements Serializable {

    /**
     * Keep unchanged so serialized strokes still load. Transient fields such as selected and
     * shiftIsDown come back false.
     */
    static final long serialVersionUID = -1080286482490725608L;
    
    /**
     * Non-breaking space; a text line starting with it is drawn with a box in front of it.
     */
    public static final String CTRL_SPACE = new String(new char[]{160});

    /**
     * Upper Left Bounding Point for the Bounding Box.
     */
    public Point boundUpperLeft = new Point();

    /**
     * Lower Right Bounding Point for the Bounding Box.
     */
    public Point boundLowerRight = new Point();
    /**
     * The first point is the anchor. In two-point modes only it and the latest point are kept.
     */
    private Vector<Point> points = new Vector<Point>();
    /**
     * Times of the events when this PenStroke was drawn/created.
     */
    private Vector<Long> times = new Vector<Long>();
    protected Color color = Color.BLUE;
    /**
     * null means shapes are outlined only.
     */
    protected Color fillColor = null;
    /**
     * Width of the Pen Stroke used when drawing on the whiteboard, in pixels.
     */
    private int width = 2;
    /**
     * The Image drawn when the ICON Draw Mode is used.
     */
    private NetImage icon;
    /**
     * Name of the Texture to be used when the TEXTURE Draw Mode is used.
     */
    private String textureName = "";

    /**
     * Sets the Name of the Texture to be used when the Texture Draw Mode is used.
     */
    public void setTextureName(String s) {
        textureName = s;
    }

    /**
     * Gets the Name of the Texture to be used when the Texture Draw Mode is used.
     */
    public String getTextureName() {
        return textureName;
    }
    /**
     * Transparency of the Pen Stroke when drawn - 0 = totally transparent - 100 = opaque.
     */
    private int transparency = 100;
    /**
     * Draw Mode constants
     */
    public static final int FREEHAND = 0;
    public static final int STRAIGHTLINE = 1;
    public static final int RECTANGLE = 2;
    public static final int CIRCLE = 3;
    public static final int TEXTURE = 4;
    public static final int ICON = 5;
    public static final int TEXT = 6;
    public static final int CIRCLES = 7;
    public static final int DIAGONAL = 8;
    /**
     * Current Draw Mode selected - See: FREEHAND, STRAIGHTLINE, RECTANGLE, CIRCLE
     */
    private int drawMode = FREEHAND;
    /**
     * Flag indicating if the SHIFT key is held while drawing.
     */
    private transient boolean shiftIsDown = false;

    /**
     * Sets a flag indicating if the SHIFT key is depressed.
     */
    public void setShiftState(boolean s) {
        shiftIsDown = s;
    }
    /**
     * Point count above which excess points are removed when drawing FREEHAND.
     */
    private int excessCheck = 20;
    /**
     * Text value used when Draw Mode is Text.
     */
    private String textValue = "";
    /**
     * Default Font Name to use when drawing Text.
     */
    protected String fontName = "Arial";
    /**
     * Default Font Size (in points) to use when drawing Text.
     */
    public int fontSize = 11;
    /** 
     * Default Font Style (Plain, Bold, Italics) to use when drawing Text.
     */
    protected int fontStyle = Font.PLAIN;
    /**
     * Default Font Color to use when drawing Text.
     */
    protected Color fontColor = Color.BLACK;
    /**
     * Lock Flag: is this stroke locked.
     */
    public boolean locked = false;
    /**
     * Fixed Flag: is this stroke fixed as part of the current background.
     */
    public boolean fixed = false;

    /**
     * Is this PenStroke Fixed - and considered part of the current Graphics Object (background).
     *
     * @return true if the PenStroke is Fixed
     */
    public boolean isFixed() {
        return fixed;
    }

    /**
     * Sets whether or not the PenStroke is Fixed - and considered part of the current
     * Graphics Object (background).  Also clears the fading flag.
     *
     * @param fixed true to fix the PenStroke; false otherwise
     */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
        // A fixed stroke is no longer considered fading.
        isFading = false;
    }
    /**
     * Height to width ratio used when resizing an embedded image.
     */
    public float aspect = 1.0f;

    /**
     * Sets the Text Value of the PenStroke.  The stroke's draw mode should be TEXT.
     *
     * @param s String value to place on the whiteboard surface via the PenStroke.
     */
    public void setTextValue(String s) {
        textValue = s;
    }

    /**
     * Gets the Text Value of the PenStroke.  The stroke's draw mode should be TEXT.
     *
     * @return String value to place on the whiteboard surface via the PenStroke.
     */
    public String getTextValue() {
        return textValue;
    }

    /**
     * Sets the Fill Color of the Stroke.
     *
     * @param c Fill Color of the geometric shape drawn by the stroke.  Ignored if not applicable.
     */
    public void setFillColor(Color c) {
        fillColor = c;
    }
    /**
     * Page number this stroke is assigned (starts at 0).
     */
    private int page = 0;
    /**
     * Range of pages this stroke is shown on. Used instead of page if
     * the stroke is on multiple pages. Set range to null to clear.
     */
    private Range pageRange;

    /**
     * Sets the Page on which this PenStroke appears.
     */
    public void setPage(int i) {
        page = i;
    }

    /**
     * Gets the Page on which this PenStroke appears.
     */
    public int getPage() {
        return page;
    }

    /**
     * Gets the Page Range on which this PenStroke appears.
     */
    Range getRange() {
        return pageRange;
    }

    /**
     * Sets the Page Range on which this PenStroke appears.
     */
    void setRange(Range range) {
        pageRange = range;
    }

    /**
     * A range of numbers used to indicate which page a PenStroke appears on.
     */
    class Range implements Serializable {

        /**
         * Lowest numerical bound for the Range.
         */
        private int lowerBound;
        /**
         * Highest numerical bound for the Range.
         */
        private int upperBound;

        /**
         * Class Constructor - sets the Range Bounds.
         *
         * @param number1 boundary of the range - highest or lowest value.
         * @param number2 boundary of the range - highest or lowest value.
         */
        Range(int number1, int number2) {
            // The arguments may come in either order.
            lowerBound = Math.min(number1, number2);
            upperBound = Math.max(number1, number2);
        }

        /**
         * Is this number is contained in the Range.
         * 
         * @param number the value to test is contained in the range
         *
         * @return true if the value falls withing the range; false otherwise
         */
        boolean contains(int number) {
            // Both bounds are inclusive.
            return (number >= lowerBound && number <= upperBound);
        }
    }

    /**
     * Clear the PenStroke's Page Range to nothing.
     */
    public void clearRange() {
        pageRange = null;
    }

    /**
     * Sets the PenStroke's Page Range to values indicated.
     *
     * @param boundA first bound of the range
     * @param boundB second bound of the range
     */
    public void setPageRange(int boundA, int boundB) {
        pageRange = new Range(boundA, boundB);
    }

    /**
     * Does this PenStroke exist on the designated page?
     *
     * @param pg number of the page to test membership for
     *
     * @return true if the PenStroke appears on the designated page; false otherwise.
     */
    public boolean isOnPage(int pg) {
        // A page range, when set, replaces the single page.
        if (pageRange == null) {
            return pg == page;
        } else {
            return pageRange.contains(pg);
        }
    }
    /**
     * UID to identify this Pen Stroke.
     */
    public UID uid = new UID();
    /**
     * Flag indicating if this PenStroke is fading and about to be deleted.
     */
    public boolean isFading = false;
    /**
     * Flag to control if this PenStroke is Selected.
     */
    private transient boolean selected;

    /**
     * Is this PenStroke Selected?
     *
     * @return true if selected; false otherwise
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set if this PenStroke Selected?
     */
    public void setSelected(boolean s) {
        selected = s;
    }

    /**
     * Class Constructor.
     */
    public PenStroke() {
    }

    /**
     * Class Constructor.
     * 
     * @param p PenStroke to copy Information from
     * @param pg Page for the PenStroke to be placed - starts at 0
     */
    public PenStroke(PenStroke p, int pg) {
        page = pg;
        // The bounds always shift by 5 but the points only when staying on the same page. The
        // bounds are rebuilt from the points on the next paint.
        boundUpperLeft = new Point(p.boundUpperLeft.x + 5, p.boundUpperLeft.y + 5);
        boundLowerRight = new Point(p.boundLowerRight.x + 5, p.boundLowerRight.y + 5);
        int offset = 0;
        if (p.getPage() == pg) {
            offset = 5;
        }
        for (int i = 0; i < p.points.size(); i++) {
            Point aPoint = p.points.get(i);
            Point bPoint = new Point(aPoint.x + offset, aPoint.y + offset);
            points.add(bPoint);
        }
        times = new Vector<Long>(p.times); // its own: adding points or thinning keeps the other's times
        color = p.color;
        fillColor = p.fillColor;
        width = p.width;
        icon = p.icon;
        textureName = p.textureName;
        drawMode = p.drawMode;
        shiftIsDown = p.shiftIsDown;
        textValue = p.textValue;
        fontName = p.fontName;
        fontSize = p.fontSize;
        fontStyle = p.fontStyle;
        fontColor = p.fontColor;
        // The copy starts selected, unlocked and unfixed with a new uid. Transparency, aspect and
        // page range keep their defaults. Colors and the icon are shared with the source, while
        // points are new objects.
        locked = false;
        fixed = false;
        selected = true;
    }

    /**
     * Class Constructor.
     *
     * @param e the Mouse Event that creates the PenStroke
     */
    public PenStroke(MouseEvent e) {
        Point p = e.getPoint();
        boundUpperLeft.x = boundLowerRight.x = p.x;
        boundUpperLeft.y = boundLowerRight.y = p.y;
        points.add(p);
        times.add(e.getWhen());
    }

    /**
     * Reset the time value on the PenStroke to now.  Used with drawing Text and Icons
     * after the location of their presence has been determined.  
     */
    public void resetLastEventTime() {
        // Does nothing when no events are recorded.
        if (times.size() == 0) {
            return;
        }
        times.set(times.size() - 1, System.currentTimeMillis());
    }

    /**
     * Gets the time the PenStroke was last drawn.
     *
     * @return milliseconds
     */
    public long getLastEventTime() {
        // With no events recorded, the current time is returned.
        if (times.size() > 0) {
            return times.lastElement();
        }
        return System.currentTimeMillis();
    }

    /**
     * Adds drawing information from a Mouse Event to a PenStroke.
     * 
     * @param e the Event containing the potential new location
     */
    public void add(MouseEvent e) {
        // Bounds grow by width around every event point, so a thick stroke stays inside them.
        boundLowerRight.x = Math.max(e.getX() + width, boundLowerRight.x);
        boundLowerRight.y = Math.max(e.getY() + width, boundLowerRight.y);
        boundUpperLeft.x = Math.min(e.getX() - width, boundUpperLeft.x);
        boundUpperLeft.y = Math.min(e.getY() - width, boundUpperLeft.y);
        // Shapes other than FREEHAND keep only the anchor point and the latest point. TEXTURE
        // keeps every point like FREEHAND, and switches to the two-point behaviour only while
        // SHIFT is held.
        if (drawMode != FREEHAND && (drawMode != TEXTURE || shiftIsDown)) {
            // Only points is trimmed. times keeps every event, so getLastEventTime still returns
            // the newest one.
            while (points.size() > 1) {
                points.remove(1);
            }
            Point p = e.getPoint();
            // SHIFT makes RECTANGLE and CIRCLE square. The vertical extent is set to the
            // horizontal one, keeping the drag direction. Anchor (10,10) and mouse (40,25) give
            // (40,40).
            if (e.isShiftDown()
                    && (drawMode == RECTANGLE || drawMode == CIRCLE)) {
                Point p0 = points.firstElement();
                if (p.y > p0.y) {
                    p.y = p0.y + Math.abs(p.x - p0.x);
                } else {
                    p.y = p0.y - Math.abs(p.x - p0.x);
                }
            }
            points.add(p);
            times.add(e.getWhen());
        } else {
            int pos = points.size();
            if (pos > 0) {
                long t1 = times.get(--pos).longValue();
                // Walk back past stored times later than this event so points stay in time order.
                // With times 100, 200, 300 and an event at 250, pos stops at 1 and the point goes
                // in at index 2. The loop never passes index 0, so a late event is never placed
                // before the first point.
                while ((pos > 0) && (t1 > e.getWhen())) {
                    t1 = times.get(--pos).longValue();
                }
                points.add(pos + 1, e.getPoint());
                times.add(pos + 1, e.getWhen());
            } else {
                points.add(e.getPoint());
                times.add(e.getWhen());
            }
            // points and times are added in step in this branch, so they share indexes;
            // removeExcessPoints depends on that.
            if (points.size() > excessCheck) {
                removeExcessPoints();
            }
        }
    }
    
    /**
     * Remove unecessary points from the PenStroke to speed drawing.
     */
    private void removeExcessPoints() {
        Vector<Integer> dPos = new Vector<Integer>();
        // Needs at least two points. It is called only when the count exceeds excessCheck, which
        // is never below 20.
        int dxa = points.get(1).x - points.get(0).x;
        int dya = points.get(1).y - points.get(0).y;
        for (int i = 2; i < points.size(); i++) {
            int dxb = points.get(i).x - points.get(i - 1).x;
            int dyb = points.get(i).y - points.get(i - 1).y;
            double h = Math.pow(Math.pow(dxb - dxa, 2.0) + Math.pow(dyb - dya, 2.0), .5);
            // Each step is compared with the last step that was kept. Point i-1 is dropped when
            // the step is unchanged or differs from it by under 3 pixels. Steps (4,0) then (5,1)
            // differ by about 1.41, so the middle point goes. Because the reference step only
            // changes when a point is kept, slow drift adds up until it passes 3 pixels.
            if (((dxb == dxa) && (dyb == dya)) || (h < 3.0)) {
                dPos.add(i - 1);
            } else {
                dxa = dxb;
                dya = dyb;
            }
        }
        // Removes from the highest index down so earlier indexes stay valid. intValue selects
        // remove by index rather than remove by object.
        for (int i = dPos.size() - 1; i >= 0; i--) {
            points.remove(dPos.get(i).intValue());
            times.remove(dPos.get(i).intValue());
        }
        // Thin again only after 20 more points have arrived.
        excessCheck = points.size() + 20;
    }

    /**
     * Draw a Selection Border around the PenStroke.  Border color depends on the
     * fixed and locked flags.
     * 
     * @param g2D the Graphics Environment to Draw the Border in
     */
    private void drawBorder(Graphics2D g2D) {
        // Bounds are recomputed before the border is drawn so it follows moved or edited strokes.
        recalculateBoundingBox(g2D);
        if (isSelected()) {
            if (fixed) {
                g2D.setColor(Color.MAGENTA);
            } else if (locked) {
                g2D.setColor(Color.RED);
            } else {
                g2D.setColor(Color.CYAN);
            }
            BasicStroke stroke = new BasicStroke(2);
            g2D.setStroke(stroke);
            Rectangle r = getBounds();
            // The 2-pixel inset cancels getBounds' margin, so the border lies on the bounds.
            // Bounds (10,10) to (50,30) give drawRect(10, 10, 40, 20).
            g2D.drawRect(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
        }
    }

    /**
     * Paints the PenStroke on the area indicated.
     *
     * @param g the Graphical Environment to paint the stroke in
     */
    public void paint(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;
        drawBorder(g2D);
        if (drawMode == FREEHAND) {
            drawFreeHand(g);
            return;
        } else if (drawMode == TEXTURE) {
            drawTexture(g);
            return;
        }
        if (points.size() == 0) {
            return;
        }
        Point p = points.firstElement();
        int x1 = p.x;
        int y1 = p.y;
        if (drawMode == TEXT) {
            // Only the low two bits, bold and italic, go to Font. Bit 8 marks strikethrough and
            // bit 0x10 underline.
            int fStyle = fontStyle & 3;
            Font f = new Font(fontName, fStyle, fontSize);
            g2D.setColor(fontColor);
            g2D.setFont(f);
            int y = y1;
            if (transparency < 100) {
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        transparency * .01f));
            }
            // HTML text is painted with y1 as its top edge, while plain text uses y1 as the
            // baseline of the first line.
            if (BasicHTML.isHTMLString(textValue)) {
                JLabel label = new JLabel(textValue);
                label.setFont(f);
                label.setVisible(true);
                label.setForeground(this.fontColor);
                View renderer = BasicHTML.createHTMLView(label, textValue);
                int width = Math.round(renderer.getPreferredSpan(View.X_AXIS));
                int height = Math.round(renderer.getPreferredSpan(View.Y_AXIS));
                label.setBounds(x1, y1, width, height);
                boundUpperLeft.x = x1;
                boundUpperLeft.y = y1;
                boundLowerRight.x = x1 + width;
                boundLowerRight.y = y1 + height;
                Rectangle rect = new Rectangle(x1, y1, width, height);
                renderer.paint(g, rect);
            } else {
                // Each line moves down by fontSize pixels. Empty lines are not drawn but still
                // take their space.
                String[] list = textValue.split("\\n");
                for (int i = 0; i < list.length; i++) {
                    if (list[i].length() > 0) {
                        boolean box = false;
                        // A leading non-breaking space is replaced by a box only when more text
                        // follows it.
                        if (list[i].length() > 1 && list[i].startsWith(CTRL_SPACE)) {
                            box = true;
                            list[i] = list[i].substring(1);
                        }
                        AttributedString as = new AttributedString(list[i]);
                        as.addAttribute(TextAttribute.FONT, f);
                        if ((fontStyle & 0x10) > 0) {
                            as.addAttribute(TextAttribute.UNDERLINE,
                                    TextAttribute.UNDERLINE_ON, 0, list[i].length());
                        }
                        if ((fontStyle & 8) > 0) {
                            as.addAttribute(TextAttribute.STRIKETHROUGH,
                                    TextAttribute.STRIKETHROUGH_ON, 0, list[i].length());
                        }
                        int xx1 = x1;
                        if (box) {
                            FontMetrics fd = g2D.getFontMetrics(f);
                            // The box is a square of side ascent minus descent, resting on the
                            // baseline, and the text starts 1.5 sides to its right. With ascent 11
                            // and descent 3, an 8-pixel box spans y-8 to y and the text starts at
                            // x1+12.
                            int delta = fd.getAscent() - fd.getDescent();
                            xx1 = x1 + (int) Math.round(1.5 * delta);
                            g2D.drawRect(x1, y - delta, delta, delta);
                        }
                        g2D.drawString(as.getIterator(), xx1, y);
                    }
                    y += fontSize;
                }
            }
            return;
        }
        if (drawMode == CIRCLES) {
            g2D.setStroke(new BasicStroke(width));
            g2D.setColor(color);
            if (transparency < 100) {
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        transparency * .01f));
            }
            // Five rings of radius 100 to 500 around the first point. The bounds are not widened
            // to cover them.
            g2D.drawOval(x1 - 100, y1 - 100, 200, 200);
            g2D.drawOval(x1 - 200, y1 - 200, 400, 400);
            g2D.drawOval(x1 - 300, y1 - 300, 600, 600);
            g2D.drawOval(x1 - 400, y1 - 400, 800, 800);
            g2D.drawOval(x1 - 500, y1 - 500, 1000, 1000);
            return;
        }
        p = points.lastElement();
        if (p == null) {
            return;
        }
        int x2 = p.x;
        int y2 = p.y;
        if (drawMode == ICON) {
            if (transparency < 100) {
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        transparency * .01f));
            }
            if (icon == null) {
                // Without an image, a raised placeholder box is drawn over the current bounds.
                g2D.draw3DRect(boundUpperLeft.x, boundUpperLeft.y,
                        boundLowerRight.x - boundUpperLeft.x,
                        boundLowerRight.y - boundUpperLeft.y, true);
            } else {
                g.drawImage(icon.getImage(), x1, y1, x2 - x1, y2 - y1, null);
            }
            return;
        }
        // The bounds are rebuilt from the two end points on every paint, replacing what drawBorder
        // computed.
        boundLowerRight.x = Math.max(x1 + width, x2 + width);
        boundLowerRight.y = Math.max(y1 + width, y2 + width);
        boundUpperLeft.x = Math.min(x1 - width, x2 - width);
        boundUpperLeft.y = Math.min(y1 - width, y2 - width);
        if (drawMode == STRAIGHTLINE) {
            drawStraightLine(g, x1, y1, x2, y2);
        } else if (drawMode == DIAGONAL) {
            drawDiagonal(g, x1, y1, x2, y2);
        } else if (drawMode == RECTANGLE) {
            // Min and max corners keep the width and height non-negative whatever the drag
            // direction.
            drawRectangle(g, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        } else if (drawMode == CIRCLE) {
            drawCircle(g, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        }
    }

    /**
     * Resizes an embedded image in the PenStroke to the width indicated.  
     *
     * @param w new width for the image in pixels
     */
    public void resizeImageToWidth(int w) {
        Point pE = points.lastElement();
        Point p0 = points.firstElement();
        // Moves the last point in place, measured from the first point.
        pE.x = p0.x + w;
        pE.y = p0.y + Math.round(w * aspect);
    }

    /**
     * Draws using Free Hand a Pen Stroke by connecting points with curved lines.
     * 
     * @param g Graphical Environment in which to draw the Free Hand PenStroke
     */
    private void drawFreeHand(Graphics g) {
        int i;
        int size = points.size();
        if (size < 2) {
            return;
        }
        // Arrays of point coordinates
        int[] x = new int[size];
        int[] y = new int[size];
        for (i = 0; i < size; i++) {
            Point p = points.elementAt(i);
            x[i] = p.x;
            y[i] = p.y;
        }
        Graphics2D g2D = (Graphics2D) g;
        BasicStroke stroke = new BasicStroke(width);
        g2D.setStroke(stroke);
        g2D.setColor(color);
        if (transparency < 100) {
            g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    transparency * .01f));
        }
        // Each run of six point steps is drawn as one cubic curve segment
        for (i = 0; i < size - 6; i += 6) {
            // Points i, i+2, i+4 and i+6 are the curve's end and control points; odd offsets are
            // skipped. With 10 points, one curve covers 0 to 6 and lines join 6, 7, 8 and 9.
            g2D.draw(
                    new CubicCurve2D.Float(x[i], y[i], x[i + 2], y[i + 2],
                    x[i + 4], y[i + 4], x[i + 6], y[i + 6]));
        }
        // Left over points get connected with straight lines
        for (; i < size - 1; i++) {
            g2D.drawLine(x[i], y[i], x[i + 1], y[i + 1]);
        }
    }

    /**
     * Draw a Straight Line Stroke.
     *
     * @param g parent Graphic Envoironment
     * @param x1 x-Coordinate for the first point to connect
     * @param y1 y-Coordinate for the first point to connect
     * @param x2 x-Coordinate for the second point to connect
     * @param y2 y-Coordinate for the second point to connect
     */
    private void drawStraightLine(Graphics g, int x1, int y1, int x2, int y2) {
        Graphics2D g2D = (Graphics2D) g;
        BasicStroke stroke = new BasicStroke(width);
        g2D.setStroke(stroke);
        g2D.setColor(color);
        if (transparency < 100) {
            g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    transparency * .01f));
        }
        // Near-vertical lines (within 10 pixels) are drawn straight down from x1 and
        // near-horizontal lines straight across from y1. The second point's other coordinate is
        // ignored.
        if (Math.abs(x1 - x2) <= 10) {
            g2D.drawLine(x1, y1, x1, y2);
        } else if (Math.abs(y1 - y2) <= 10) {
            g2D.drawLine(x1, y1, x2, y1);
        } else {
            // Otherwise two legs meet at a corner. The longer horizontal extent is run first, via
            // (x2, y1); otherwise the vertical leg runs first, via (x1, y2). The hit test in
            // intersects repeats this geometry.
            int xx = x1;
            int yy = y2;
            if (Math.abs(y2 - y1)
                    < Math.abs(x2 - x1)) {
                yy = y1;
                xx = x2;
            }
            g2D.drawLine(x1, y1, xx, yy);
            g2D.drawLine(xx, yy, x2, y2);
        }
    }

    /**
     * Draw a Straight Line Stroke with out horizontal or vertical adjustments.
     *
     * @param g parent Graphic Envoironment
     * @param x1 x-Coordinate for the first point to connect
     * @param y1 y-Coordinate for the first point to connect
     * @param x2 x-Coordinate for the second point to connect
     * @param y2 y-Coordinate for the second point to connect
     */
    private void drawDiagonal(Graphics g, int x1, int y1, int x2, int y2) {
        Graphics2D g2D = (Graphics2D) g;
        BasicStroke stroke = new BasicStroke(width);
        g2D.setStroke(stroke);
        if (transparency < 100) {
            g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    transparency * .01f));
        }
        g2D.setColor(color);
        g2D.drawLine(x1, y1, x2, y2);
    }

    /**
     * Draws a Rectangle from the coordinates indicated using the color, width, etc. of the PenStroke.
     *
     * @param g Graphical Environment for drawing the Rectangle
     * @param x1 upper left x-Coordinate
     * @param y1 upper left y-Coordinate
     * @param x2 lower right x-Coordinate
     * @param y2 lower right y-Coordinate
     */
    private void drawRectangle(Graphics g, int x1, int y1, int x2, int y2) {
        Graphics2D g2D = (Graphics2D) g;
        BasicStroke stroke = new BasicStroke(width);
        g2D.setStroke(stroke);
        if (transparency < 100) {
            g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    transparency * .01f));
        }
        if (fillColor != null) {
            g2D.setColor(fillColor);
            // The fill is painted before the outline so the outline stays on top.
            g2D.fillRect(x1, y1, x2 - x1, y2 - y1);
        }
        g2D.setColor(color);
        g2D.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Draws a Circle from the coordinates indicated using the color, width, etc. of the PenStroke.
     *
     * @param g Graphical Environment for drawing the Circle
     * @param x1 upper left x-Coordinate
     * @param y1 upper left y-Coordinate
     * @param x2 lower right x-Coordinate
     * @param y2 lower right y-Coordinate
     */
    private void drawCircle(Graphics g, int x1, int y1, int x2, int y2) {
        Graphics2D g2D = (Graphics2D) g;
        BasicStroke stroke = new BasicStroke(width);
        g2D.setStroke(stroke);
        g2D.setColor(color);
        if (transparency < 100) {
            g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    transparency * .01f));
        }
        if (fillColor != null) {
            g2D.setColor(fillColor);
            g2D.fillOval(x1, y1, x2 - x1, y2 - y1);
        }
        g2D.setColor(color);
        g2D.drawOval(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Returns the time of the event at the given index.
     */
    public long time(int i) {
        // The index must be below the number of recorded events.
        return times.get(i).longValue();
    }

    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @return the icon
     */
    public NetImage getIcon() {
        return icon;
    }

    /**
     * @param t the icon to set
     */
    public void setImage(NetImage t) {
        this.icon = t;
    }

    /**
     * @return the transparency
     */
    public int getTransparency() {
        return transparency;
    }

    /**
     * @param transparency the transparency to set
     */
    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    /**
     * @return the drawMode
     */
    public int getDrawMode() {
        return drawMode;
    }

    /**
     * @param drawMode the drawMode to set
     */
    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * Provides the bounding rectangle for the area containing the PenStroke's drawing.
     *
     * @return Rectangle envelope containing the drawn Pen Stroke
     */
    public Rectangle getBounds() {
        // Adds a 2-pixel margin on every side. repaint uses it too, so the border and edges are
        // refreshed.
        return new Rectangle(boundUpperLeft.x - 2, boundUpperLeft.y - 2,
                boundLowerRight.x - boundUpperLeft.x + 4,
                boundLowerRight.y - boundUpperLeft.y + 4);
    }

    /**
     * Tests if the position testing would fall on the PenStroke.
     *
     * @param x1 the x-Coordinate to test
     * @param y1 the y-Coordinate to test
     *
     * @return true if point lies on the PenStroke
     */
    public boolean intersects(int x1, int y1) {
        // Rejects by the stored bounds first, so they must be up to date for the later tests to be
        // reached.
        if (x1 < boundUpperLeft.x) {
            return false;
        }
        if (y1 < boundUpperLeft.y) {
            return false;
        }
        if (x1 > boundLowerRight.x) {
            return false;
        }
        if (y1 > boundLowerRight.y) {
            return false;
        }
        // For these modes every point in the bounding box counts as a hit.
        if (drawMode == RECTANGLE || drawMode == ICON || drawMode == TEXT) {
            return true;
        } else if (drawMode == CIRCLE) {
            // Half-sizes use integer division, and the distance below is truncated to whole
            // pixels.
            int radiusX = (boundLowerRight.x - boundUpperLeft.x) / 2;
            int radiusY = (boundLowerRight.y - boundUpperLeft.y) / 2;
            int centerX = boundUpperLeft.x + radiusX;
            int centerY = boundUpperLeft.y + radiusY;
            int dist = (int) Math.pow(
                    Math.pow(centerX - x1, 2.0) + Math.pow(centerY - y1, 2.0), .5);
            // A hit lies within the mean of the two half-sizes. A 100 by 60 box has half-sizes 50
            // and 30, so it is hit within 40 pixels of the centre.
            if (dist <= (radiusX + radiusY) / 2) {
                return true;
            } else {
                return false;
            }
        } else {
            int size = points.size();
            if (size < 1) {
                return false;
            }
            // Arrays of point coordinates
            int[] x = new int[size];
            int[] y = new int[size];
            for (int i = 0; i < size; i++) {
                Point pt = points.elementAt(i);
                x[i] = pt.x;
                y[i] = pt.y;
            }
            if (drawMode == STRAIGHTLINE && size > 1) { // a line of one point is hit as a dot, below
                // Mirrors drawStraightLine's snapping. Each leg gets a strip 10 pixels wide, 5 on
                // each side.
                if (Math.abs(x[0] - x[1]) <= 10) {
                    Rectangle r = new Rectangle(x[0] - 5, Math.min(y[0], y[1]) - 5,
                            10, Math.abs(y[1] - y[0]) + 10);
                    if (r.contains(x1, y1)) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (Math.abs(y[0] - y[1]) <= 10) {
                    Rectangle r = new Rectangle(Math.min(x[0], x[1]) - 5, y[0] - 5,
                            Math.abs(x[1] - x[0]) + 10, 10);
                    if (r.contains(x1, y1)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    int xx = x[0];
                    int yy = y[1];
                    if (Math.abs(y[1] - y[0]) < Math.abs(x[1] - x[0])) {
                        yy = y[0];
                        xx = x[1];
                    }
                    Rectangle r = new Rectangle(Math.min(x[0], xx) - 5, Math.min(y[0], yy) - 5,
                            Math.abs(xx - x[0]) + 10, Math.abs(yy - y[0]) + 10);
                    if (r.contains(x1, y1)) {
                        return true;
                    }
                    r = new Rectangle(Math.min(x[1], xx) - 5, Math.min(y[1], yy) - 5,
                            Math.abs(xx - x[1]) + 10, Math.abs(yy - y[1]) + 10);
                    if (r.contains(x1, y1)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (size < 2) {
                    Rectangle r = new Rectangle(x[0] - 5, y[0] - 5, 10, 10);
                    if (r.contains(x1, y1)) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (size < 3) {
                    Rectangle r = new Rectangle(Math.min(x[0], x[1]) - 5, Math.min(y[0], y[1]) - 5,
                            Math.abs(x[1] - x[0]) + 10, Math.abs(y[1] - y[0]) + 10);
                    if (r.contains(x1, y1)) {
                        return true;
                    } else {
                        return false;
                    }
                }
                Polygon pg = new Polygon();
                Area a = new Area();
                if (size < 3) {
                    pg.addPoint(x[0], y[0]);
                    pg.addPoint(x[size - 1], y[0]);
                    pg.addPoint(x[size - 1], y[size - 1]);
                    pg.addPoint(x[0], y[size - 1]);
                    a =  new Area(pg);
                } else {
                    // The band reaches width pixels on each side of the stroke, so it is 2 * width
                    // wide. Inner points take their direction from both neighbours, so the
                    // cross-section at a bend splits the corner.
                    Point2D.Double p = getVector(x[0], y[0], x[1], y[1], width);
                    pg.addPoint((int) Math.round(x[0] - p.x), (int) Math.round(y[0] + p.y));
                    pg.addPoint((int) Math.round(x[0] + p.x), (int) Math.round(y[0] - p.y));
                    for (int i = 1; i < size - 1; i++) {
                        p = getVector(x[i - 1], y[i - 1], x[i + 1], y[i + 1], width);
                        // The new side is added in reverse order so the quad's corners run round
                        // it instead of crossing. The same pair, in forward order, then opens the
                        // next quad.
                        pg.addPoint((int) Math.round(x[i] + p.x), (int) Math.round(y[i] - p.y));
                        pg.addPoint((int) Math.round(x[i] - p.x), (int) Math.round(y[i] + p.y));
                        a.add(new Area(pg));
                        pg = new Polygon();
                        pg.addPoint((int) Math.round(x[i] - p.x), (int) Math.round(y[i] + p.y));
                        pg.addPoint((int) Math.round(x[i] + p.x), (int) Math.round(y[i] - p.y));
                    }
                }
                // A hit is any overlap between the band and a 10 by 10 square centred on the
                // tested point.
                return a.intersects(x1 - 5.0, y1 - 5.0, 10.0, 10.0);
            }
        }
    }

    /**
     * Gets the offset vector of length w perpendicular to the line between the locations given.
     *
     * @return vector
     */
    private Point2D.Double getVector(double x1, double y1, double x2, double y2, int w) {
        Point2D.Double ans = new Point2D.Double(0.0, 0.0);
        double lx = x2 - x1;
        double ly = y2 - y1;
        // atan of the slope gives the line's angle within plus or minus 90 degrees, which loses
        // the direction of travel. Callers add and subtract the offset to reach both sides, so the
        // lost sign does not matter. A vertical line (lx = 0) gives an infinite slope and an angle
        // of plus or minus pi/2, so the offset is (plus or minus w, 0). A horizontal line gives
        // angle 0 and offset (0, w).
        double alpha = Math.atan(ly / lx);
        ans.x = Math.sin(alpha) * w;
        ans.y = Math.cos(alpha) * w;
        return ans;
    }

    /**
     * Create a texture line along the path the pen strokes.
     *
     * @param g the Graphic Environment to draw in.
     */
    private void drawTexture(Graphics g) {
        int i;
        int size = points.size();
        if (size < 2) {
            return;
        }
        // Arrays of point coordinates
        int[] x = new int[size];
        int[] y = new int[size];
        for (i = 0; i < size; i++) {
            Point pt = points.elementAt(i);
            x[i] = pt.x;
            y[i] = pt.y;
        }
        Polygon pg = new Polygon();
        Area a = new Area();
        // With two points the texture fills the axis-aligned rectangle they span.
        if (size < 3) {
            pg.addPoint(x[0], y[0]);
            pg.addPoint(x[size - 1], y[0]);
            pg.addPoint(x[size - 1], y[size - 1]);
            pg.addPoint(x[0], y[size - 1]);
            a = new Area(pg);
        } else {
            double minX, maxX, minM, maxM, m12, m13, m14;
            Point2D.Double p = getVector(x[0], y[0], x[1], y[1], width);
            Point2D.Double p1 = new Point2D.Double(x[0] - p.x, y[0] + p.y);
            Point2D.Double p2 = new Point2D.Double(x[0] + p.x, y[0] - p.y);
            Point2D.Double pnts[] = new Point2D.Double[4];
            Point2D.Double p3, p4;
            Vector<Point2D.Double> v;
                for (i = 1; i < size - 1; i++) {
                    p = getVector(x[i - 1], y[i - 1], x[i + 1], y[i + 1], width);
                    p3 = new Point2D.Double(x[i] + p.x, y[i] - p.y);
                    p4 = new Point2D.Double(x[i] - p.x, y[i] + p.y);
                    v = new Vector<Point2D.Double>();
                    v.add(p1);
                    v.add(p2);
                    v.add(p3);
                    v.add(p4);
                    minX = Math.min(p1.x, Math.min(p2.x, Math.min(p3.x, p4.x)));
                    maxX = Math.max(p1.x, Math.max(p2.x, Math.max(p3.x, p4.x)));
                    if (minX == p1.x) {
                        pnts[0] = p1;
                    } else if (minX == p2.x) {
                        pnts[0] = p2;
                    } else if (minX == p3.x) {
                        pnts[0] = p3;
                    } else {
                        pnts[0] = p4;
                    }
                    v.remove(pnts[0]);
                    // A corner that is not strictly right of the leftmost one gets an infinite
                    // slope. It is positive when the corner lies lower on screen (larger y) and
                    // negative otherwise, so it sorts to the matching end of the fan.
                    m12 = v.get(0).y > pnts[0].y ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
                    if (v.get(0).x > pnts[0].x) {
                        m12 = (v.get(0).y - pnts[0].y) / (v.get(0).x - pnts[0].x);
                    }
                    m13 = v.get(1).y > pnts[0].y ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
                    if (v.get(1).x > pnts[0].x) {
                        m13 = (v.get(1).y - pnts[0].y) / (v.get(1).x - pnts[0].x);
                    }
                    m14 = v.get(2).y > pnts[0].y ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
                    if (v.get(2).x > pnts[0].x) {
                        m14 = (v.get(2).y - pnts[0].y) / (v.get(2).x - pnts[0].x);
                    }
                    // Corners are ordered as a fan around the leftmost one. The smallest slope
                    // comes first, the largest slope last and the remaining corner between them,
                    // so the four points outline the quad without crossing. When all three slopes
                    // match, the corners lie on one line and no quad is added. p1 and p2 are then
                    // left unchanged, so the next quad starts from the last section that was kept.
                    if (m12 != m13 || m13 != m14) {
                        minM = Math.min(m12, Math.min(m13, m14));
                        if (m12 == minM) {
                            if (m13 == m12) {
                                // Equal slopes put two corners on one ray from the leftmost
                                // corner. The one with the smaller x+y is taken first here; the
                                // maxM block below takes the one with the larger x+y last.
                                if (v.get(0).x + v.get(0).y < v.get(1).x + v.get(1).y) {
                                    pnts[1] = v.get(0);
                                } else {
                                    pnts[1] = v.get(1);
                                }
                            } else if (m14 == m12) {
                                if (v.get(0).x + v.get(0).y < v.get(2).x + v.get(2).y) {
                                    pnts[1] = v.get(0);
                                } else {
                                    pnts[1] = v.get(2);
                                }
                            } else {
                                pnts[1] = v.get(0);
                            }
                        } else {
                            if (m13 == minM) {
                                if (m13 == m14) {
                                    if (v.get(1).x + v.get(1).y < v.get(2).x + v.get(2).y) {
                                        pnts[1] = v.get(1);
                                    } else {
                                        pnts[1] = v.get(2);
                                    }
                                } else {
                                    pnts[1] = v.get(1);
                                }
                            } else {
                                pnts[1] = v.get(2);
                            }
                        }
                        maxM = Math.max(m12, Math.max(m13, m14));
                        if (m12 == maxM) {
                            if (m13 == m12) {
                                if (v.get(0).x + v.get(0).y > v.get(1).x + v.get(1).y) {
                                    pnts[3] = v.get(0);
                                } else {
                                    pnts[3] = v.get(1);
                                }
                            } else if (m14 == m12) {
                                if (v.get(0).x + v.get(0).y > v.get(2).x + v.get(2).y) {
                                    pnts[3] = v.get(0);
                                } else {
                                    pnts[3] = v.get(2);
                                }
                            } else {
                                pnts[3] = v.get(0);
                            }
                        } else {
                            if (m13 == maxM) {
                                if (m13 == m14) {
                                    if (v.get(1).x + v.get(1).y > v.get(2).x + v.get(2).y) {
                                        pnts[3] = v.get(1);
                                    } else {
                                        pnts[3] = v.get(2);
                                    }
                                } else {
                                    pnts[3] = v.get(1);
                                }
                            } else {
                                pnts[3] = v.get(2);
                            }
                        }
                        v.remove(pnts[1]);
                        v.remove(pnts[3]);
                        pnts[2] = v.get(0);
                        pg.addPoint((int) Math.round(pnts[0].x), (int) Math.round(pnts[0].y));
                        pg.addPoint((int) Math.round(pnts[1].x), (int) Math.round(pnts[1].y));
                        pg.addPoint((int) Math.round(pnts[2].x), (int) Math.round(pnts[2].y));
                        pg.addPoint((int) Math.round(pnts[3].x), (int) Math.round(pnts[3].y));
                        // Advance only after a quad is added: this section's corners become the
                        // near edge of the next quad.
                        p1 = p3;
                        p2 = p4;
                        a.add(new Area(pg));
                        pg = new Polygon();
                    }
                }
        }
        Graphics2D g2D = (Graphics2D) g;
        // The caller's clip is restored on both exits after this point.
        Shape s = g2D.getClip();
        // Clipping to the band limits the tiles to the stroke's outline.
        g2D.setClip(a);
        if (transparency < 100) {
            g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    transparency * .01f));
        }
        Rectangle r = a.getBounds();
        ImageIcon texture = null;
        if (textureName != null) // none, when the texture dialog was closed without a choice
            texture = TextureDialog.textures.get(textureName);
        if (texture == null) {
            g2D.setClip(s);
            return;
        }
        int tw = texture.getIconWidth();
        int th = texture.getIconHeight();
        // Tiles sit on multiples of the tile size from the origin, so the texture stays fixed to
        // the surface wherever the stroke lies. With 32-pixel tiles and r.x = 70, r.width = 50,
        // tiles start at 64 and 96.
        int xs = r.x / tw;
        int ys = r.y / th;
        int xe = (r.x + r.width) / tw;
        int ye = (r.y + r.height) / th;
        for (int i1 = xs; i1 <= xe; i1++) {
            for (int j = ys; j <= ye; j++) {
                g2D.drawImage(texture.getImage(), i1 * tw, j * th, null);
            }
        }
        g2D.setClip(s);
    }

    /**
     * Repaints the area of the owner covered by this PenStroke.
     */
    void repaint(PenPanel owner) {
        owner.repaint(getBounds());
    }

    /**
     * Moves the PenStroke by subtracting the given delta from all its points and bounds.
     */
    void move(Point delta) {
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            // Subtracting delta means a positive delta moves the stroke up and left. Points are
            // changed in place.
            p.x -= delta.x;
            p.y -= delta.y;
        }
        boundUpperLeft.x -= delta.x;
        boundUpperLeft.y -= delta.y;
        boundLowerRight.x -= delta.x;
        boundLowerRight.y -= delta.y;
    }

    public String toString() {
        return "PenStroke(Mode=" + drawMode + ", " + uid.toString() + ")";
    }

    public void recalculateBoundingBox(Graphics g) {
        // Needs at least one point.
        Point p = points.elementAt(0);
        if (drawMode == TEXT) {
            Font f = new Font(fontName, fontStyle, fontSize);
            // This changes the font of the graphics passed in.
            g.setFont(f);
            int p2X = p.x;
            int y = p.y;
            //
            // Basic Bounding Box Calculation without checking string length
            //
            boundUpperLeft.x = p.x - 1;
            // The top is estimated as the first baseline minus the font size plus 2.
            boundUpperLeft.y = (p.y - fontSize + 2);
            if (BasicHTML.isHTMLString(textValue)) {
                int x1 = p.x;
                int y1 = p.y;
                JLabel label = new JLabel(textValue);
                label.setFont(f);
                label.setVisible(true);
                label.setForeground(this.fontColor);
                View renderer = BasicHTML.createHTMLView(label, textValue);
                int width = Math.round(renderer.getPreferredSpan(View.X_AXIS));
                int height = Math.round(renderer.getPreferredSpan(View.Y_AXIS));
                label.setBounds(x1, y1, width, height);
                boundUpperLeft.x = x1;
                boundUpperLeft.y = y1;
                boundLowerRight.x = x1 + width;
                boundLowerRight.y = y1 + height;
            } else {
                String[] list = textValue.split("\\n");
                FontMetrics fm = g.getFontMetrics();
                for (int i = 0; i < list.length; i++) {
                    int x = fm.stringWidth(list[i]);
                    if (p2X < (x + p.x)) {
                        p2X = x + p.x;
                    }
                    y += fontSize;
                }
                boundLowerRight.x = p2X + 1;
                // The bottom is the last line's baseline plus the descent plus 1. Three lines at
                // baseline 50 with size 11 leave y at 83, giving 72 + descent + 1.
                boundLowerRight.y = y - fontSize + fm.getDescent() + 1;
            }
        } else if (drawMode == ICON) {
            Point p2 = points.lastElement();
            boundUpperLeft.x = p.x - 1;
            boundUpperLeft.y = p.y - 1;
            boundLowerRight.x = p2.x + 1;
            boundLowerRight.y = p2.y + 1;
        } else {
            // Each point adds half the pen width plus 1 pixel of margin. Width 3 gives a margin of
            // 2, because of integer division.
            boundUpperLeft.x = p.x - width / 2 - 1;
            boundUpperLeft.y = p.y - width / 2 - 1;
            boundLowerRight.x = p.x + width / 2 + 1;
            boundLowerRight.y = p.y + width / 2 + 1;
            for (int i = 1; i < points.size(); i++) {
                p = points.elementAt(i);
                boundLowerRight.x = Math.max(p.x + width / 2 + 1, boundLowerRight.x);
                boundLowerRight.y = Math.max(p.y + width / 2 + 1, boundLowerRight.y);
                boundUpperLeft.x = Math.min(p.x - width / 2 - 1, boundUpperLeft.x);
                boundUpperLeft.y = Math.min(p.y - width / 2 - 1, boundUpperLeft.y);
            }
            // Only the upper-left corner is clamped, so bounds never extend left of or above 0.
            boundUpperLeft.x = Math.max(0, boundUpperLeft.x);
            boundUpperLeft.y = Math.max(0, boundUpperLeft.y);
        }
    }

    public Object[] alterData() {
        return new Object[]{uid, color, fillColor, fontColor, fontName, fontSize, fontStyle, width};
    }

    public void alterData(Object[] o) {
        // Expects the layout returned by alterData(): index 0 is the uid and is not applied, and
        // indexes 5 to 7 must be Integers.
        color = (Color) o[1];
        fillColor = (Color) o[2];
        fontColor = (Color) o[3];
        fontName = (String) o[4];
        fontSize = ((Integer) o[5]).intValue();
        fontStyle = ((Integer) o[6]).intValue();
        width = ((Integer) o[7]).intValue();
        // For icons the width is the image's pixel width. Resizing keeps the aspect, so width 200
        // and aspect 0.75 give a height of 150.
        if (drawMode == ICON) {
            resizeImageToWidth(width);
        }
    }
}

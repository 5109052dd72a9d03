/*
 * Keeps a paged drawing surface as a Vector of PenStroke objects, each tagged with a page, and
 * paints them in list order for the toolbar's current page. Mouse presses, drags and releases
 * create, select, move and erase strokes according to the toolbar's pen mode and the shift, ctrl
 * and alt keys. Key events type into a text stroke or trigger shortcuts such as copy, paste and
 * layer order. Changes to strokes that okayToTransmit accepts go out as PayloadShell messages, and
 * the UID-keyed methods apply the same kinds of change by looking strokes up in uidTable, which
 * must stay in step with the strokes list. A background thread fades out strokes marked as fading,
 * the write and read methods serialize strokes and a property page behind a negative version
 * number, and the constructor fills page zero with fixed icon tiles.
 */
package ixrilio;

import SpellChecking.SpellCheckDialog;

import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.server.UID;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import ixrilio.PenIndicator.Mode;
import ixrilio.net.Connection;
import ixrilio.util.FontDialog;

public class PenPanel extends JPanel {

	/**
	 * Modifier state kept from key events by processSpecialKeyPressed and
	 * processSpecialKeyReleased, not from mouse events; setIndicator and sizeChange read these
	 * flags to decide which property the slider shows and edits.
	 */
	boolean ALT_Pressed = false;
	boolean CTRL_Pressed = false;
	boolean SHIFT_Pressed = false;
	/**
	 * Shared cursors built once in the static initializer at the end of the class; setCursor picks
	 * one of them for each non-pen mode.
	 */
	public static Cursor Eraser;
	public static Cursor Texture;
	public static Cursor Circles;
	/**
	 * When true, addStroke marks every new stroke as fading, so the fader thread dims it and
	 * finally removes it. The configuration key DefaultFaderOn supplies the value, defaulting to
	 * true.
	 */
	public boolean timer = PenFrame.configuration.get("DefaultFaderOn", true);
	/**
	 * The stroke being drawn or last created. Drags append points to it, plain mouse motion moves
	 * it while mouseTail is set, and appendKey, addImage, addClipboardText and loadIconPageZero
	 * all reassign it.
	 */
	PenStroke ps = null;

	/**
	 * Paint order: index 0 is drawn first and so sits at the back, the last element is in front.
	 * The fader thread reads this list too, taking a copy before it iterates.
	 */
	Vector<PenStroke> strokes = new Vector<PenStroke>();
	/**
	 * Holds references to the strokes chosen by copySelected, not copies; pasteFromBuffer clones
	 * them, and ctrl-V pastes from here instead of the system clipboard whenever the buffer is not
	 * empty.
	 */
	Vector<PenStroke> copyBuffer = new Vector<PenStroke>();

	PenToolBar toolBar = null;
	/**
	 * Index from UID to stroke for every method that receives only a UID. Code that adds to or
	 * removes from strokes updates it alongside, and reset rebuilds it from strokes when a move
	 * cannot find its UID.
	 */
	private Hashtable<UID, PenStroke> uidTable = new Hashtable<UID, PenStroke>();
	private Thread fader = null;
	private Cursor eraser;
	private Cursor texture;
	/**
	 * Texture name given to each new TEXTURE stroke; set through setTexture.
	 */
	private String activeTexture = null;
	/**
	 * Text stroke that typed characters go into. appendKey replaces it with a fresh text stroke
	 * when it is null or no longer selected; deletions and clears null it so typing never edits a
	 * removed stroke.
	 */
	private PenStroke activeText = null;
	/**
	 * Previous pointer position during a pointer-mode drag; each drag event moves the selection by
	 * the step from here and then stores the new position, so movement is applied in small
	 * increments.
	 */
	private Point mouseDownLoc = new Point(0, 0);
	/**
	 * When set, plain mouse motion with no button drags ps along with the pointer; addImage and
	 * addClipboardText set it so a newly placed item follows the mouse until the next press clears
	 * it.
	 */
	private Point mouseTail = null;
	/**
	 * Set by nearly every change to the strokes; loadPageZeroIcons clears it once the built-in
	 * tiles are in place.
	 */
	boolean dirty = false;
	PayloadShell activePayload = null; // we transmit objects only on a mouse
										// up, this is us accumulating the data
										// we'll need to do that.
	boolean dragging = false;
	/**
	 * Point and time of the last MOVE message during a drag. Local moves happen on every event,
	 * but MOVE messages go out at most every 300 ms, each carrying the whole offset since this
	 * point.
	 */
	Point lastTransmitted = new Point(0, 0);
	long lastTransmissionTime = System.currentTimeMillis();

	/**
	 * Fixes the panel at 1200 by 1200 pixels and enables key and motion events so processKeyEvent
	 * and processMouseMotionEvent receive them; button events go to the adapter below.
	 */
	public PenPanel(PenToolBar ptb) {
		super(new BorderLayout());
		toolBar = ptb;

		setBounds(0, 0, 1200, 1200);
		setPreferredSize(new Dimension(1200, 1200));
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

		// Handles clicks, presses and releases; motion and drags arrive in processMouseMotionEvent
		// instead.
		this.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				// we can edit existing info text
				if (e.getClickCount() == 2) {
					// A double click edits the first selected stroke on the current page, and only
					// if it is a text stroke; the spell-check dialog is shown with its text and
					// read back when it returns.
					PenStroke p = getFirstSelected();

					if (p != null) {
						if (p.getDrawMode() == PenStroke.TEXT) {
							SpellCheckDialog.theDialog.setText(p.getTextValue());
							SpellCheckDialog.display();

							String s = SpellCheckDialog.theDialog.getText();

							// An empty result leaves the text as it was, so this dialog can never
							// blank a text stroke.
							if (!s.isEmpty()) {
								// Repainting before the change clears the old area; the bounding
								// box is then recomputed for the new text and the new area
								// repainted.
								p.repaint(PenPanel.this);
								p.setTextValue(s);
								Graphics g = PenPanel.this.getGraphics();
								p.recalculateBoundingBox(g);
								g.dispose();
								p.repaint(PenPanel.this);

								// Peers receive the full new text keyed by the stroke's UID, which
								// changeText applies on their side.
								if (okayToTransmit(p)) {
									Object[] oa = new Object[2];
									oa[0] = p.uid;
									oa[1] = p.getTextValue();
									PayloadShell.send(PayloadShell.TEXTEDIT, oa);
								}
							}
						}
					}
				}
			}

			public void mouseReleased(MouseEvent e) {

				// Releasing the right button starts the current stroke fading even when the fader
				// default is off.
				if (e.getButton() == MouseEvent.BUTTON3) {
					if (ps != null)
						ps.isFading = true;
				}

				// The ADD message prepared by addStroke at press time is sent only now, so it
				// carries every point the drag appended; clearing it stops a second send.
				if (activePayload != null) {
					activePayload.send();
					activePayload = null;
				}

				if (dragging) { // add in all accumulated dragging data...

					// The delta uses the same sign as the drag deltas, last sent point minus
					// release point: last sent (100,100) and release at (130,90) give (-30,10),
					// covering whatever the throttled drag did not yet report.
					Point tDelta = new Point(lastTransmitted.x - e.getX(),
							lastTransmitted.y - e.getY());
					lastTransmitted = e.getPoint();

					// Each selected, unlocked, unfixed stroke that may be transmitted gets its own
					// MOVE message with the same delta.
					Enumeration en = strokes.elements();
					while (en.hasMoreElements()) {
						PenStroke p = (PenStroke) en.nextElement();
						if (p.isSelected() && okayToTransmit(p)) {
							if (!p.locked && !p.fixed) {
								Object[] oa = new Object[2];

								oa[0] = p.uid;
								oa[1] = tDelta;
								PayloadShell.send(PayloadShell.MOVE, oa);
							}
						}
					}
				}
				// Cleared on every release so the next release only sends moves if a pointer drag
				// happened in between.
				dragging = false;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.
			 * MouseEvent) Since nothing is completed until the mouse button is
			 * released, the critical action here is taking note of the button
			 * was when it was pressed. Also, this is where we decide if a
			 * click, or drift has occurred.
			 */

			public void mousePressed(MouseEvent e) {
				// Both the local drag origin and the transmission origin restart at the press
				// point.
				mouseDownLoc = e.getPoint();
				lastTransmitted = e.getPoint();

				mouseTail = null;

				// Pointer mode only changes the selection; it never creates a stroke and returns
				// before the page check.
				if (toolBar.getPenMode() == PenToolBar.POINTER) {
					// Todo we have to deal with mouse downs on icon pics
					// typed words and then multiple
					if (e.isControlDown()) { // then multiple select the
												// selected
						PenStroke pTop = getTopStrokeAt(mouseDownLoc);
						// With ctrl held, the topmost stroke under the press toggles its selection
						// and all other selections stay.
						if (pTop != null) {
							pTop.setSelected(!pTop.isSelected());
							pTop.repaint((PenPanel) e.getSource());
						}
					} else {
						// Pressing on empty space or an unselected stroke drops every selection on
						// every page first; pressing on an already selected stroke keeps the group
						// so it can be dragged together.
						PenStroke pTop = getTopStrokeAt(mouseDownLoc);
						if (pTop == null || !pTop.isSelected()) { // then
																	// multiple
																	// select the
																	// selected
							Enumeration en = strokes.elements();
							while (en.hasMoreElements()) {
								PenStroke aPenStroke = (PenStroke) en
										.nextElement();
								aPenStroke.setSelected(false);
							}
							repaint();
						}

						if (pTop != null) {
							pTop.setSelected(true);
							pTop.repaint((PenPanel) e.getSource());
						}
					}
					// After the selection changes, the indicator is refreshed, and the last
					// selected text stroke in list order becomes activeText so typing continues in
					// it.
					setIndicator(ALT_Pressed, CTRL_Pressed, SHIFT_Pressed);
					Enumeration en = strokes.elements();
					while (en.hasMoreElements()) {
						PenStroke aPenStroke = (PenStroke) en.nextElement();

						if (aPenStroke.isSelected()
								&& aPenStroke.getDrawMode() == PenStroke.TEXT)
							activeText = aPenStroke;
					}
					return;
				}

				// Page 0 holds the fixed tile palette, so no stroke is started and nothing is
				// erased there.
				if (toolBar.getPage() == 0)
					return;

				// The eraser removes at most one stroke per event, the same as during drags.
				if (toolBar.getPenMode() == PenToolBar.ERASER) {
					eraseAt(e);
					return;
				}

				// The new stroke takes its colour, fill and thickness from the toolbar, and the
				// modifiers choose its shape: alt a circle, shift with ctrl a straight line, shift
				// alone a diagonal, ctrl alone a rectangle, otherwise the stroke's default mode.
				ps = new PenStroke(e);
				ps.setPage(toolBar.getPage());
				ps.setColor(toolBar.getPenColor());
				ps.setFillColor(toolBar.getPenFillColor());
				ps.setWidth(toolBar.getPenThickness());

				if (e.isAltDown())
					ps.setDrawMode(PenStroke.CIRCLE);
				else if (e.isShiftDown()) {
					if (e.isControlDown())
						ps.setDrawMode(PenStroke.STRAIGHTLINE);
					else
						ps.setDrawMode(PenStroke.DIAGONAL);
					ps.setShiftState(true);
				} else if (e.isControlDown())
					ps.setDrawMode(PenStroke.RECTANGLE);

				// Only PEN, TEXTURE and CIRCLES modes add the stroke; any other mode leaves ps
				// built but absent from strokes and uidTable.
				if (toolBar.getPenMode() == PenToolBar.PEN) {
					addStroke(ps);
				} else if (toolBar.getPenMode() == PenToolBar.TEXTURE) {
					ps.setDrawMode(PenStroke.TEXTURE);
					ps.setWidth(toolBar.getTextureThickness());
					ps.setTextureName(activeTexture);
					addStroke(ps);
				} else if (toolBar.getPenMode() == PenToolBar.CIRCLES) {
					// CIRCLES strokes start fading at once and are given bounds covering the whole
					// panel, so their repaints always cover the full surface.
					ps.setDrawMode(PenStroke.CIRCLES);
					ps.setWidth(1);
					ps.isFading = true;
					ps.boundUpperLeft = new Point(0, 0);
					ps.boundLowerRight = new Point(getWidth(), getHeight());
					addStroke(ps);
				}
			}
		});

		// Handles drops and also clipboard pastes, since paste passes clipboard data to this
		// handler's importData.
		this.setTransferHandler(new PenTransferHandler());

		// fire up the thread...
		fader = new Thread(new Runnable() {
			public void run() {
				resetFaders();
			}
		});
		// The fader thread runs resetFaders, which never returns, for the life of the panel.
		fader.start();

		// Loaded last because loadPageZeroIcons clears dirty after its tiles are added.
		loadPageZeroIcons();
	}

	/**
	 * Removes every negative-page stroke not shown on the given page, repainting its area and
	 * dropping it from uidTable, and returns the negative-page strokes that remain; strokes on
	 * page 0 and positive pages are left alone.
	 */
	Vector<PenStroke> removeAllNegativeStrokesExcept(int page) {
		Vector<PenStroke> dList = new Vector<PenStroke>();
		Vector<PenStroke> pgList = new Vector<PenStroke>();

		for (PenStroke p : strokes) {
			if (p.getPage() < 0) { // we don't modify page zero stuff, since
									// that is driven by a resource file.
				if (!p.isOnPage(page)) { // since they are negative, only check
											// to instances are page and the
											// active page
					dList.add(p);
					p.repaint(this);
					uidTable.remove(p.uid);
				} else {
					pgList.add(p);
				}
			}
		}
		strokes.removeAll(dList);
		activeText = null;
		dirty = true;
		return pgList;
	}

	/**
	 * Turns a slider value into a colour from colorIndexes: negative gives null and anything past
	 * the end is clamped, so with 16 colours a value of 20 returns index 15.
	 */
	private Color getColor(int index) {
		if (index < 0)
			return null;
		if (index >= colorIndexes.length)
			index = colorIndexes.length - 1;

		return colorIndexes[index];
	}

	/**
	 * Searches from the end of the list, the front of the drawing, so the stroke drawn on top wins
	 * where several overlap; only strokes on the current page count.
	 */
	private PenStroke getTopStrokeAt(Point p) {

		for (int i = strokes.size() - 1; i >= 0; i--) {
			PenStroke pStroke = strokes.get(i);

			if (pStroke.isOnPage(toolBar.getPage()) && pStroke.intersects(p.x, p.y))
				return pStroke;
		}
		return null;
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		this.requestFocusInWindow(); // we do this to keep everything going
										// through the key listening. We do that
										// by constantly trying to grab back the
										// focus.

		// all of this is happening because the button is pressed.

		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			/*
			 * first of all we can have four runaway pen moves, circle and
			 * triangle (which are always centered around the alt key press and
			 * control key press as of this writing), not doing something else,
			 * and doing the pen thing. We will deal with the drag condition
			 * first.
			 */
			if (toolBar.getPenMode() == PenToolBar.ERASER) {
				// Each drag event removes at most one stroke under the pointer.
				eraseAt(e);
			} else if (toolBar.getPenMode() == PenToolBar.POINTER) {
				// Marks the drag so mouseReleased sends the final MOVE messages.
				dragging = true;

				// Step from the previous event to this one: previous (50,50) and now (53,48) give
				// (-3,2).
				Point delta = new Point(mouseDownLoc.x - e.getX(), mouseDownLoc.y
						- e.getY());

				// lets make it so we only send out move information every 1/3
				// of a second.
				// so we will need a time that has passed and only send out
				// information when the
				// time has passed.

				long now = System.currentTimeMillis();
				// With the last send at 1000 ms, an event at 1250 ms sends nothing and one at 1301
				// ms sends.
				boolean timeFlag = (now - lastTransmissionTime > 300);

				/** for each of the selected try to move them **/
				Enumeration en = strokes.elements();

				while (en.hasMoreElements()) {
					PenStroke p = (PenStroke) en.nextElement();

					// Locked and fixed strokes stay put even when selected.
					if (p.isSelected() && !p.locked && !p.fixed) {

						// We need to remove the old image representation, move
						// it,
						// and then add back the new image position.
						p.getBounds();
						p.move(delta);
						if (timeFlag) { // always use the latest information
										// when moving.
							if (okayToTransmit(p)) {
								// Measured from lastTransmitted rather than the previous event, so
								// a single MOVE covers every local step taken since the last send.
								Point tDelta = new Point(lastTransmitted.x - e.getX(),
										lastTransmitted.y - e.getY());

								Object[] oa = new Object[2];
								oa[0] = p.uid;
								oa[1] = tDelta;
								PayloadShell.send(PayloadShell.MOVE, oa);

							}
						}

						repaint();
					}
				}

				// Updated once after the loop so every stroke in this event was sent the same
				// delta.
				if (timeFlag) {
					lastTransmitted = e.getPoint();
					lastTransmissionTime = now;
				}
				// Makes the next event's step start here, keeping the moves incremental.
				mouseDownLoc = e.getPoint();
			} else if (toolBar.getPage() != 0) { // on the palette page the press began no stroke

				// Once shift is seen during a drag the stroke keeps its shift state; nothing here
				// clears it.
				if (e.isShiftDown()) {
					ps.setShiftState(true);
				}
				// Only the stroke's bounding box is repainted, with repaints within 50 ms merged.
				ps.add(e);
				repaint(50L, ps.boundUpperLeft.x, ps.boundUpperLeft.y,
						ps.boundLowerRight.x - ps.boundUpperLeft.x, ps.boundLowerRight.y
								- ps.boundUpperLeft.y);
			}
		} else {
			// Mouse motion without a button while mouseTail is set drags the just-placed item;
			// each event sends its own MOVE, without the 300 ms throttle used for drags.
			if (mouseTail != null) {
				Point delta = new Point(mouseTail.x - e.getX(), mouseTail.y - e.getY());
				ps.move(delta);
				if (okayToTransmit(ps)) {
					if (!ps.locked && !ps.fixed) {
						Object[] oa = new Object[2];
						oa[0] = ps.uid;
						oa[1] = delta;
						PayloadShell.send(PayloadShell.MOVE, oa);
					}
				}
				// Sets transparency to 100, restarting the value the fader counts down from.
				ps.setTransparency(100);
				repaint();
				mouseTail = e.getPoint();
			}
		}
	}

	/**
	 * Types one character into the active text stroke, creating one at the mouse pointer if
	 * needed, then recomputes the box from the text's measured size and repaints.
	 */
	private void appendKey(char c) {
		if (c > 127)
			return; // ignore all characters outside the ASCII range.
		dirty = true;

		Point p = MouseInfo.getPointerInfo().getLocation();
		p.x -= getLocationOnScreen().x; // adjust the point to the local frame
										// location
		p.y -= getLocationOnScreen().y;

		// A new text stroke starts when there is no active text or it has been deselected, so
		// clicking away and typing begins a fresh note.
		if (activeText == null || !activeText.isSelected()) {

			// A synthetic MouseEvent at the pointer lets the PenStroke constructor, which takes an
			// event, start the stroke there.
			MouseEvent e = new MouseEvent(this, 0,
					System.currentTimeMillis(), 0, p.x, p.y, 0, false);
			activeText = ps = new PenStroke(e);
			activeText.setSelected(true);
			activeText.setPage(toolBar.getPage());
			activeText.setDrawMode(PenStroke.TEXT);
			activeText.fontName = toolBar.getFontName();
			activeText.fontSize = toolBar.getFontSize();
			activeText.fontStyle = toolBar.getFontStyle();
			activeText.fontColor = toolBar.getFontColor();

			activeText.add(e);
			// Initial box around the pointer: with the pointer at (200,300) and font size 12 it
			// runs from (195,283) to (217,305).
			activeText.boundUpperLeft.x = p.x - 5;
			activeText.boundUpperLeft.y = p.y - activeText.fontSize - 5;

			activeText.boundLowerRight.x = p.x + activeText.fontSize + 5;
			activeText.boundLowerRight.y = p.y + 5;
			addStroke(ps);

		}

		// A selected fixed text stroke ignores typing.
		if (activeText.fixed)
			return;

		// Backspace or DEL removes the last character; on empty text the method returns before
		// resizing or sending anything.
		if (c == '\b' || c == 127) {
			String s = activeText.getTextValue();
			if (s.length() == 0)
				return;

			activeText.setTextValue(s.substring(0, s.length() - 1));
		} else if (c >= 32 && c < 127) {
			activeText.setTextValue(activeText.getTextValue() + c);
		} else if (c == '\n') {
			activeText.setTextValue(activeText.getTextValue() + c);
		}

		activeText.setTransparency(100);

		// Width is the widest line and height the sum of line heights, both measured with the font
		// held by FontDialog.theDialog.
		Graphics2D gc = (Graphics2D) getGraphics();

		FontRenderContext frc = gc.getFontRenderContext();
		int maxWidth = 0;
		int actualHeight = 0;
		// split drops trailing empty strings, so a final newline adds no height until text follows
		// it.
		String[] list = activeText.getTextValue().split("\\n");
		for (int i = 0; i < list.length; i++) {
			Rectangle2D r2d = FontDialog.theDialog.font.getStringBounds(list[i], frc);
			maxWidth = Math.max((int) Math.round(r2d.getWidth()), maxWidth);
			actualHeight += r2d.getHeight();
		}
		gc.dispose();

		// A newly made stroke still has its ADD pending in activePayload, which will carry the
		// text when sent; any other stroke gets a TEXTEDIT with its full text on every keystroke.
		if (activePayload == null || activeText != activePayload.data) {
			if (okayToTransmit(activeText)) {
				Object[] oa = new Object[2];
				oa[0] = activeText.uid;
				oa[1] = activeText.getTextValue();
				PayloadShell.send(PayloadShell.TEXTEDIT, oa);
			}
		}

		// The box grows to the measured text plus 10 pixels from its upper-left corner.
		activeText.boundLowerRight.x = maxWidth + activeText.boundUpperLeft.x + 10;
		activeText.boundLowerRight.y = actualHeight + activeText.boundUpperLeft.y + 10;
		repaint();
	}

	/**
	 * Pastes whatever the system clipboard holds through the panel's transfer handler, but only
	 * when PenTransferHandler can import it.
	 */
	public void paste() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable clipData;

		try {
			clipData = clipboard.getContents(clipboard);
		} catch (OutOfMemoryError e) {
			// Running out of memory while reading the clipboard shows a message and pastes
			// nothing.
			JOptionPane.showMessageDialog(null,
					"There is not enough memory to complete this operation",
					"Out of Memory", JOptionPane.ERROR_MESSAGE);
			clipData = null;
		}

		if (clipData != null) {
			if (PenTransferHandler.canImport(clipData)) {
				getTransferHandler().importData(this, clipData);
			}
		}
	}

	
	/**
	 * Records a modifier going down and refreshes the indicator so the slider reflects the
	 * property that modifier selects.
	 */
	public void processSpecialKeyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_SHIFT:
			SHIFT_Pressed = true;
			break;
		case KeyEvent.VK_CONTROL:
			CTRL_Pressed = true;
			break;
		case KeyEvent.VK_ALT:
			ALT_Pressed = true;
			break;
		}
		setIndicator(ALT_Pressed, CTRL_Pressed, SHIFT_Pressed);
	}

	/**
	 * Clears the released modifier, refreshes the indicator, then lets navigation keys step the
	 * toolbar's image width slider.
	 */
	public void processSpecialKeyReleased(KeyEvent e) {

		switch (e.getKeyCode()) {
		case KeyEvent.VK_SHIFT:
			SHIFT_Pressed = false;
			break;
		case KeyEvent.VK_CONTROL:
			CTRL_Pressed = false;
			break;
		case KeyEvent.VK_ALT:
			ALT_Pressed = false;
			// The alt release is consumed so no other listener acts on it.
			e.consume();
			break;
		}
		setIndicator(ALT_Pressed, CTRL_Pressed, SHIFT_Pressed);

		// do something about the page up and down, home and end buttons.
		int value = toolBar.imageWidthControl.getValue();
		int iValue = value;
		// Page up and down step by the major tick spacing, arrows by 1, and home and end jump to
		// the slider's minimum and maximum.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_PAGE_UP:
			value += toolBar.imageWidthControl.getMajorTickSpacing();
			break;
		case KeyEvent.VK_PAGE_DOWN:
			value -= toolBar.imageWidthControl.getMajorTickSpacing();
			break;
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_UP:
			value += 1;
			break;
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_DOWN:
			value -= 1;
			break;
		case KeyEvent.VK_HOME:
			value = toolBar.imageWidthControl.getMinimum();
			break;
		case KeyEvent.VK_END:
			value = toolBar.imageWidthControl.getMaximum();
			break;
		}
		// The slider is only touched when a key changed the value, and the result is clamped: at a
		// maximum of 100 with spacing 10, page up gives 110 and is set back to 100.
		if (iValue != value) {

			value = Math.max(toolBar.imageWidthControl.getMinimum(), value);
			value = Math.min(toolBar.imageWidthControl.getMaximum(), value);
			toolBar.imageWidthControl.setValue(value);
		}

	}

	/**
	 * On press, updates modifier flags and in PEN mode shows a cursor for the shape the modifiers
	 * would draw; on release, restores the freehand cursor and handles ctrl shortcuts, delete,
	 * escape or typed text.
	 */
	protected void processKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			processSpecialKeyPressed(e);

			/*
			 * What we are doing here is finding out if we are in spot fix mode,
			 * and what kind of spot fix we are in.
			 */
			if (toolBar.getPenMode() != PenToolBar.PEN)
				return;
			// The order matches mousePressed's shape choice: alt first, then shift with ctrl, then
			// ctrl, then shift.
			if (e.isAltDown())
				makePenCursor(PenStroke.CIRCLE);
			else if (e.isShiftDown() && e.isControlDown())
				makePenCursor(PenStroke.STRAIGHTLINE);
			else if (e.isControlDown())
				makePenCursor(PenStroke.RECTANGLE);
			else if (e.isShiftDown())
				makePenCursor(PenStroke.DIAGONAL);

		}
		else if (e.getID() == KeyEvent.KEY_RELEASED) {
			processSpecialKeyReleased(e);

			// Any key release in PEN mode restores the freehand cursor, even while another
			// modifier is still down.
			if (toolBar.getPenMode() == PenToolBar.PEN)
				makePenCursor(PenStroke.FREEHAND);

			// Shortcuts fire on release while ctrl is still held.
			if (e.isControlDown()) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_A:
					selectAll();
					break;
				case KeyEvent.VK_SPACE:
					// Adds the PenStroke.CTRL_SPACE marker to the text without resizing the box or
					// sending an edit.
					if (activeText != null && !activeText.fixed)
						activeText.setTextValue(activeText.getTextValue()
								+ PenStroke.CTRL_SPACE);
					break;
				case KeyEvent.VK_L:
					toggleLockOnSelected();
					break;
				case KeyEvent.VK_F:
					bringToFront();
					break;
				case KeyEvent.VK_B:
					sendToBack();
					break;
				case KeyEvent.VK_I:
					loadImage();
					break;
				case KeyEvent.VK_V:
				case KeyEvent.VK_INSERT:
					// The internal buffer wins whenever it has anything; the system clipboard is
					// used only when it is empty.
					if (copyBuffer.size() > 0)
						pasteFromBuffer();
					else
						paste();
					break;
				case KeyEvent.VK_X:
				case KeyEvent.VK_CUT:
					cutSelected();
					break;
				case KeyEvent.VK_C:
				case KeyEvent.VK_COPY:
					copySelected();
					break;
				}
			}
			else {
				// Key characters below 8 are ignored; DELETE and ESCAPE compare equal to their
				// ASCII characters, 127 and 27, so the key char test catches them.
				if (!(e.isAltDown()) && e.getKeyChar() >= 8) {
					if (e.getKeyChar() == KeyEvent.VK_DELETE) {
						deleteSelected();
						return;
					} else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
						unSelectAll();
						repaint();
						return;
					}

					appendKey(e.getKeyChar()); // soon to be a keystroke
				}
			}
		}
	}

	/**
	 * Clears selection on every page, repainting only strokes that were selected.
	 */
	protected void unSelectAll() {
		for (int i = 0; i < strokes.size(); i++) {
			PenStroke p = strokes.get(i);
			if (p.isSelected()) {
				p.setSelected(false);
				p.repaint(this);
			}
		}
	}

	/**
	 * Flips the lock of each selected stroke on any page; TOGGLELOCK carries no value, so peers
	 * flip their own copy.
	 */
	private void toggleLockOnSelected() {

		for (int i = 0; i < strokes.size(); i++) {
			PenStroke p = strokes.get(i);
			if (p.isSelected()) {
				p.locked = !p.locked;
				// Only strokes that pass okayToTransmit are reported; the local flip happens
				// either way.
				if (okayToTransmit(p))
					PayloadShell.send(PayloadShell.TOGGLELOCK, p.uid);
				p.repaint(this);
			}
		}
	}

	/**
	 * Flips the lock of the stroke with this UID, ignoring an unknown UID.
	 */
	public void toggleLock(UID uID) {
		PenStroke p = uidTable.get(uID);
		if (p == null)
			return;

		p.locked = !p.locked;
		p.repaint(this);
		dirty = true;
	}

	/**
	 * Applies change data where o[0] is the stroke's UID and the whole array goes to alterData; an
	 * unknown UID does nothing.
	 */
	public void alter(Object[] o) {

		PenStroke p = uidTable.get((UID) o[0]);
		if (p == null)
			return;
		// The old bounds are taken before the change and grown by the stroke width on each side:
		// bounds (10,10,40,20) with width 4 become (6,6,48,28), clamped at 0, so a shrinking
		// stroke leaves no trail.
		Rectangle r = p.getBounds();

		int w = p.getWidth();
		r.x = Math.max(0, r.x - w);
		r.y = Math.max(0, r.y - w);
		r.height += 2 * w;
		r.width += 2 * w;

		// The bounding box is recomputed after the data changes, then both the old area and the
		// new one are repainted.
		p.alterData(o);
		Graphics g = getGraphics();
		p.recalculateBoundingBox(g);
		g.dispose();

		repaint(r);
		p.repaint(this);
	}

	/**
	 * Deletes every selected, unfixed stroke on any page, sending DELETE for each one that may be
	 * transmitted.
	 */
	private void deleteSelected() {
		Vector<PenStroke> dList = new Vector<PenStroke>();

		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.isSelected() && !p.fixed) {
				dList.add(p);
				p.repaint(this);
				if (okayToTransmit(p))
					PayloadShell.send(PayloadShell.DELETE, p.uid);
				uidTable.remove(p.uid);
			}
		}
		// Removal waits until after the enumeration so the loop is not disturbed.
		strokes.removeAll(dList);
		activeText = null;
		dirty = true;
	}

	public void setTexture(String s) {
		activeTexture = s;
	}

	public String getTexture() {
		return activeTexture;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#update(java.awt.Graphics) This overrides the
	 * component to keep it from clearing the screen at each repaint.
	 */
	public void update(Graphics g) {
		// we do not need to solve the full background as it often gets called
		// for small areas.

		paint(g);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		// Strokes on the current page are drawn in list order over the background, later ones on
		// top.
		super.paint(g);

		int page = toolBar.getPage();

		// now draw the strokes

		Enumeration en = strokes.elements();
		while (en.hasMoreElements()) {
			PenStroke p = (PenStroke) en.nextElement();
			if (p.isOnPage(page)) {
				Graphics copy = g.create(); // a fading stroke's transparency stays on its copy
				p.paint(copy);
				copy.dispose();
			}
		}
		// The grid is drawn last, every 50 pixels over the whole panel, so it lies over the
		// strokes.
		if (toolBar.getGrid()) {
			Graphics2D g2D = (Graphics2D) g;
			BasicStroke stroke = new BasicStroke(1);
			g2D.setStroke(stroke);
			g.setColor(Color.LIGHT_GRAY);
			// White lines replace light gray when the background is that very Color constant,
			// keeping the grid visible.
			if (Color.LIGHT_GRAY == (this.getBackground())) {
				g.setColor(Color.WHITE);
			}
			for (int i = 0; i < this.getWidth(); i += 50) {
				g.drawLine(i, 0, i, this.getHeight());
			}
			for (int i = 0; i < this.getHeight(); i += 50) {
				g.drawLine(0, i, this.getWidth(), i);
			}
		}
	}

	/**
	 * Runs in a background thread and fades out pen strokes.
	 */

	public void resetFaders() {

		// Each tick lasts FadeTime milliseconds, 250 by default, and the default is written back
		// into the configuration.
		int fadeTime = PenFrame.configuration.get("FadeTime", 250);

		if (fadeTime == 250) {
			PenFrame.configuration.set("FadeTime", 250);
		}
		while (true) {
			try {
				Thread.sleep(fadeTime); // a quarter of a second unless configured

				Enumeration en = new Vector<PenStroke>(strokes).elements(); // a copy: the event thread changes the strokes meanwhile
				while (en.hasMoreElements()) {

					PenStroke aPs = (PenStroke) en.nextElement();
					// Fixed strokes never fade; the flag is cleared on the first tick that sees
					// them.
					if (aPs.fixed && aPs.isFading)
						aPs.isFading = false;

					if (aPs.isFading) {
						// At 5 or below the stroke is removed on the event thread. Starting from
						// 100 and dropping 2 per tick it takes 48 ticks to reach 4, about 12
						// seconds at 250 ms.
						if (aPs.getTransparency() <= 5) {
							EventQueue.invokeLater(() -> { // the strokes and the active text change on the event thread
								strokes.remove(aPs);
								if (aPs == activeText)
									activeText = null;
								repaint();
							});
						} else if (System.currentTimeMillis()
								- aPs.getLastEventTime() > 500) {
							// A stroke only dims once it has had no event for more than 500 ms, so
							// one still being drawn stays at full strength.
							aPs.setTransparency(aPs.getTransparency() - 2);
						}
						// The stroke's box is repainted on every tick, whether or not its
						// transparency changed.
						repaint(aPs.boundUpperLeft.x, aPs.boundUpperLeft.y,
								aPs.boundLowerRight.x - aPs.boundUpperLeft.x,
								aPs.boundLowerRight.y - aPs.boundUpperLeft.y);
					}
				}
			} catch (InterruptedException e) {
				PenFrame.logError(e);
			}
		}
	}

	/**
	 * Chooses the cursor for the toolbar's pen mode; PEN builds one from the current thickness and
	 * colour, other known modes use the shared cursors.
	 */
	public void setCursor() {

		switch (toolBar.getPenMode()) {
		case PenToolBar.PEN:
			makePenCursor(PenStroke.FREEHAND);
			break;
		case PenToolBar.POINTER:
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			break;
		case PenToolBar.ERASER:
			this.setCursor(Eraser);
			break;
		case PenToolBar.TEXTURE:
			this.setCursor(Texture);
			break;
		case PenToolBar.CIRCLES:
			this.setCursor(Circles);
			break;

		default:
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			break;
		}

	}

	/**
	 * Draws a 32 by 32 cursor: a dot of the pen's thickness and colour centred on the hotspot at
	 * (16,16), plus a small mark in the upper right for four specific type values.
	 */
	private void makePenCursor(int type) {
		int w = toolBar.getPenThickness();

		GraphicsConfiguration gc = getGraphicsConfiguration();
		// BITMASK transparency lets pixels be either fully clear or fully opaque.
		Image image = gc.createCompatibleImage(32, 32, Transparency.BITMASK);

		Graphics2D g2D = (Graphics2D) image.getGraphics();
		Composite oldComp = g2D.getComposite();

		// The Src composite writes the clear colour directly; the default composite would leave
		// the pixels unchanged.
		g2D.setComposite(AlphaComposite.Src);
		g2D.setColor(new Color(0, 0, 0, 0));
		g2D.fillRect(0, 0, 31, 31);
		g2D.setComposite(oldComp);

		g2D.setColor(toolBar.getPenColor());

		// The offset uses the width before the 2-pixel minimum: width 10 gives x 11 and an oval
		// from 11 to 21, centred on 16; width 1 gives x 16 and a 2-pixel dot just right of centre.
		int x = 16 - w / 2;
		if (w < 2)
			w = 2;
		g2D.fillOval(x, x, w, w);

		// Any type other than these four gets only the dot.
		if (type == 3) {
			g2D.drawOval(24, 8, 4, 4);
		} else if (type == 2) {
			g2D.drawRect(22, 6, 4, 4);
		} else if (type == 1) {
			g2D.drawLine(22, 10, 26, 10);
			g2D.drawLine(26, 10, 26, 6);
		} else if (type == 8) {
			g2D.drawLine(22, 6, 26, 10);
		}

		g2D.dispose();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Cursor cursor = toolkit.createCustomCursor(image, new Point(16, 16),
				"custom");
		setCursor(cursor);
	}

	/*
	 * You pass it a mouse event and it tries to erase a stroke at that point.
	 */

	public void eraseAt(MouseEvent e) {
		// Removes the first unfixed stroke on the current page that the point hits, searching from
		// the back of the drawing, sends DELETE when allowed, and repaints its box with a 5-pixel
		// margin.
		dirty = true;
		Enumeration en = strokes.elements();

		while (en.hasMoreElements()) {
			PenStroke p = (PenStroke) en.nextElement();
			if (p.isOnPage(toolBar.getPage()) && !p.fixed) {
				if (p.intersects(e.getX(), e.getY())) {

					if (okayToTransmit(p))
						PayloadShell.send(PayloadShell.DELETE, p.uid);

					strokes.remove(p);
					uidTable.remove(p.uid);

					if (p == activeText)
						activeText = null;

					// no need to repaint the whole panel, just the stroke's
					// area
					repaint(p.boundUpperLeft.x - 5, p.boundUpperLeft.y - 5,
							p.boundLowerRight.x - p.boundUpperLeft.x + 10,
							p.boundLowerRight.y - p.boundUpperLeft.y + 10);
					// Returning right away keeps the enumeration from running past the removed
					// element.
					return;
				}
			}
		}
	}

	/**
	 * Places an image as a selected ICON stroke at the mouse pointer on the current page, sends
	 * its ADD at once, and leaves it following the mouse through mouseTail.
	 */
	public PenStroke addImage(NetImage image) {
		dirty = true;
		Point p = MouseInfo.getPointerInfo().getLocation();
		p.x -= getLocationOnScreen().x; // adjust the point to the local frame
										// location
		p.y -= getLocationOnScreen().y;

		// Only negative coordinates are replaced, so a pointer left or above the panel places the
		// image at 50; one past the right or bottom edge is kept.
		if (p.x < 0)
			p.x = 50;
		if (p.y < 0)
			p.y = 50;

		// The first synthetic event is stamped 5 ms earlier than the second, so the two points are
		// in time order.
		MouseEvent e = new MouseEvent(this, 0,
				System.currentTimeMillis() - 5, 0, p.x, p.y, 0, false);
		ps = new PenStroke(e);
		ps.setPage(toolBar.getPage());
		ps.setDrawMode(PenStroke.ICON);

		ps.setImage(image);
		ps.add(e);
		ps.setSelected(true);

		Image im = image.getImage();

		// The second point sits at the image's lower-right corner, giving the stroke the image's
		// full size.
		e = new MouseEvent(this, 0,
				System.currentTimeMillis(), 0, p.x + im.getWidth(null), p.y
						+ im.getHeight(null), 0, false);

		ps.add(e);
		addStroke(ps);

		// we only send after the image is loaded.
		if (okayToTransmit(ps) && activePayload != null) {
			// No mouse release will follow, so the ADD that addStroke prepared goes out now.
			activePayload.send();
		}
		activePayload = null; // once we send it we want to forget about it.

		// Makes the image follow the pointer on plain mouse motion until the next press.
		mouseTail = p;

		// Width stores the image width in pixels and aspect its height over width: a 200 by 100
		// image gives width 200 and aspect 0.5.
		ps.setWidth(im.getWidth(null));
		ps.aspect = (float) im.getHeight(null) / (float) im.getWidth(null);
		return ps;

	}

	/**
	 * Places clipboard text as a selected TEXT stroke at the pointer, with the same placement,
	 * sending and follow-the-mouse steps as addImage but a single point.
	 */
	public PenStroke addClipboardText(String txt) {
		dirty = true;
		Point p = MouseInfo.getPointerInfo().getLocation();
		p.x -= getLocationOnScreen().x; // adjust the point to the local frame
										// location
		p.y -= getLocationOnScreen().y;

		if (p.x < 0)
			p.x = 50;
		if (p.y < 0)
			p.y = 50;

		MouseEvent e = new MouseEvent(this, 0,
				System.currentTimeMillis() - 5, 0, p.x, p.y, 0, false);
		ps = new PenStroke(e);
		ps.setPage(toolBar.getPage());
		ps.setDrawMode(PenStroke.TEXT);

		ps.setTextValue(txt);

		ps.add(e);
		ps.setSelected(true);
		addStroke(ps);

		if (okayToTransmit(ps) && activePayload != null) {
			activePayload.send();
		}
		activePayload = null; // once we send it we want to forget about it.

		// The text follows the pointer on plain mouse motion until the next press.
		mouseTail = p;
		return ps;
	}

	/**
	 * Adds a locally made stroke and prepares its ADD message, which mouseReleased or the caller
	 * sends later once the stroke is complete.
	 */
	public void addStroke(PenStroke ps) {
		// The fader only takes strokes marked here when the default fade setting is on.
		if (timer)
			ps.isFading = true;
		add(ps);
		// A stroke that may not be transmitted clears any pending message so an earlier stroke's
		// ADD is not sent later by mistake.
		if (okayToTransmit(ps))
			activePayload = new PayloadShell(PayloadShell.ADD, ps);
		else
			activePayload = null;
	}

	/**
	 * Adds without preparing any message, keeping strokes and uidTable in step.
	 */
	public void add(PenStroke p) {
		strokes.add(p);
		uidTable.put(p.uid, p);
		p.repaint(this);
		dirty = true;
	}

	/**
	 * Removes the stroke with this UID from both collections; an unknown UID does nothing.
	 */
	public void delete(UID uID) {
		PenStroke p = uidTable.remove(uID);
		if (p == null)
			return;
		strokes.remove(p);

		if (p == activeText)
			activeText = null;

		p.repaint(this);
		dirty = true;
	}

	/**
	 * Moves the stroke named by o[0] by the Point delta in o[1].
	 */
	public void move(Object[] o, boolean rebuild) {
		UID uID = (UID) o[0];
		Point delta = (Point) o[1];
		PenStroke p = uidTable.get(uID);
		if (p == null) {
			PenFrame.ErrorLog.println("Move failed, couldn't find uid"
					+ uID.toString());
			PenFrame.ErrorLog.flush();
			// On a miss, uidTable is rebuilt from strokes and the move retried once with rebuild
			// false, so the retry cannot recurse again.
			if (rebuild) {
				reset();
				move(o, false);
			}
			return;
		}
		p.move(delta);
		repaint();
		dirty = true;
	}

	/**
	 * Rebuilds the UID index from the strokes list; if two strokes share a UID, the later one in
	 * the list wins.
	 */
	void reset() {
		uidTable.clear();

		for (int i = 0; i < strokes.size(); i++) {
			PenStroke p = strokes.get(i);
			uidTable.put(p.uid, p);
		}
	}

	/**
	 * Selects only strokes on the current page.
	 */
	private void selectAll() {
		Enumeration en = strokes.elements();
		while (en.hasMoreElements()) {
			PenStroke p = (PenStroke) en.nextElement();
			if (p.isOnPage(toolBar.getPage())) {
				p.setSelected(true);
				p.repaint(this);
			}
		}
	}

	/**
	 * Returns selected strokes from every page, in drawing order.
	 */
	Vector<PenStroke> getSelected() {

		Vector<PenStroke> selected = new Vector<PenStroke>();
		// first locate those that are selected.
		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.isSelected())
				selected.add(p);
		}
		return selected;
	}

	/**
	 * Moves the selected strokes to the front while keeping their order among themselves, sending
	 * TOFRONT for each one allowed.
	 */
	void bringToFront() {

		Vector<PenStroke> selected = new Vector<PenStroke>();
		// first locate those that are selected.
		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.isSelected()) {
				selected.add(p);
				if (okayToTransmit(p))
					PayloadShell.send(PayloadShell.TOFRONT, p.uid);
				p.repaint(this);
			}
		}
		// Removing and re-adding the group puts them at the end of the list, which paint draws
		// last.
		strokes.removeAll(selected);
		strokes.addAll(selected);
		dirty = true;
	}

	/**
	 * Moves the stroke with this UID to the front of the drawing.
	 */
	void bringToFront(UID uid) {
		PenStroke p = uidTable.get(uid);

		strokes.remove(p);
		strokes.add(p);
		p.repaint(this);
	}

	/**
	 * Get all of the selected, and send them to the back. Each one is moved to
	 * the back in turn, so the last selected ends up furthest back.
	 */
	void sendToBack() {
		// Selected strokes come in drawing order and each is inserted at index 0 in turn.
		Vector<PenStroke> selected = getSelected();

		// With strokes [A, X, B] and A and B selected, A gives [A, X, B] and then B gives [B, A,
		// X].
		Enumeration e = selected.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			sendToBack(p);

			if (okayToTransmit(p))
				PayloadShell.send(PayloadShell.TOBACK, p.uid);

			p.repaint(this);
		}
		dirty = true;

	}

	/**
	 * Sends the stroke with this UID to the back.
	 */
	void sendToBack(UID uid) {
		PenStroke p = uidTable.get(uid);
		sendToBack(p);
	}

	/**
	 * Index 0 is painted first, so the stroke ends up behind all others; the whole panel is
	 * repainted.
	 */
	void sendToBack(PenStroke p) {
		strokes.remove(p);
		strokes.add(0, p);
		repaint();
	}

	/**
	 * Replaces the text of the stroke with this UID; an unknown UID does nothing.
	 */
	void changeText(UID uID, String string) {
		// go find the uid, and copy the new string to it and get out.
		PenStroke p = uidTable.get(uID);

		if (p == null)
			return;

		// Repainting before and after the change clears the old text and draws the new.
		p.repaint(this);

		p.setTextValue(string);
		p.repaint(this);
		dirty = true;
	}

	/**
	 * Asks for an image file and places it at the pointer through addImage, remembering the chosen
	 * directory in the configuration.
	 */
	public void loadImage() {

		// A chooser whose dialog opens centred on the mouse pointer, pushed back to 0 if that
		// would put it off the top or left of the screen.
		class CenteredFileChooser extends JFileChooser {

			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);

				Point p = MouseInfo.getPointerInfo().getLocation();
				p.x -= (dialog.getWidth() / 2);
				p.y -= (dialog.getHeight() / 2);

				if (p.x < 0)
					p.x = 0;
				if (p.y < 0)
					p.y = 0;

				dialog.setLocation(p.x, p.y);

				dialog.setResizable(false);
				return dialog;
			}
		} // end of inner class

		/** creates the dialog for the file to load NetImage **/
		CenteredFileChooser fc = new CenteredFileChooser();

		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"JPG, GIF & PNG Images", "jpg", "gif", "png");

		fc.setFileFilter(filter);

		// An empty remembered directory leaves the chooser's own default.
		String lastImageDirectory = PenFrame.configuration.get("lastImageDirectory", "");
		if (lastImageDirectory.length() > 0) {
			fc.setCurrentDirectory(new File(lastImageDirectory));
		}

		/** if a file is chosen, add it as an image **/

		int returnVal = fc.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String path = fc.getSelectedFile().getAbsolutePath();
			// The filter only guides the chooser; this suffix check, case-insensitive, still turns
			// away any other file the user picks.
			if (!path.toUpperCase().endsWith(".JPG")
					&& !path.toUpperCase().endsWith(".GIF")
					&& !path.toUpperCase().endsWith(".PNG")) {
				JOptionPane.showMessageDialog(null,
						"IxriLio can only use JPGs, PNGs and GIFs",
						"Aborted: Can not read file",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			NetImage image = NetImage.getImage(path);
			addImage(image);

			// A separator at index 0, as in a file at the root, is not saved as a directory.
			int lastS = path.lastIndexOf(File.separatorChar);
			if (lastS > 0) {
				PenFrame.configuration.set("lastImageDirectory", path.substring(0, lastS));
			}
		}
		dirty = true;
	}

	/**
	 * Deletes every stroke shown on the current page, fixed ones included, sending DELETE for each
	 * one allowed.
	 */
	void ClearActivePage() {

		Vector<PenStroke> dList = new Vector<PenStroke>();

		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.isOnPage(toolBar.getPage())) {
				dList.add(p);
				p.repaint(this);
				if (okayToTransmit(p))
					PayloadShell.send(PayloadShell.DELETE, p.uid);
				uidTable.remove(p.uid);
			}
		}
		strokes.removeAll(dList);
		activeText = null;
		dirty = true;
	}

	/**
	 * Fills copyBuffer with all selected strokes on any page and puts text or icon data on the
	 * system clipboard, playing a tone if anything was copied.
	 */
	private void copySelected() {
		// this copies the text to the clipboard, and to the internal
		// copyBuffer.

		copyBuffer.clear();

		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard is emptied first so stale content never survives a copy of non-text
		// strokes.
		clipboard.setContents(new StringSelection(""), null);
		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.isSelected()) {

				// Each text or icon stroke overwrites the clipboard, so it ends up holding the
				// last such stroke in drawing order.
				if (p.getDrawMode() == PenStroke.TEXT) {
					clipboard.setContents(new StringSelection(p.getTextValue()),
							null);
				} else if (p.getDrawMode() == PenStroke.ICON) {

					clipboard.setContents(p.getIcon(), null);
				}
				copyBuffer.add(p);
			}
		}

		if (copyBuffer.size() > 0) {
			AudioClip sound = JApplet.newAudioClip(getClass().getResource(
					"/ixrilio/Sounds/CopyTone.wav"));
			sound.play();
		}
	}

	/**
	 * Runs the same steps as copySelected.
	 */
	private void cutSelected() {
		copySelected();
	}

	/**
	 * Clones every buffered stroke onto the current page and deselects everything else; the buffer
	 * is kept, so repeated pastes make more copies.
	 */
	private void pasteFromBuffer() {
		unSelectAll();
		for (int i = 0; i < copyBuffer.size(); i++) {
			PenStroke p = copyBuffer.get(i);

			// The copy is made for the current page, whatever page the original was on.
			PenStroke np = new PenStroke(p, toolBar.getPage());

			add(np);
			// If the original was transmitted, peers are told to clone it by UID; if only the copy
			// qualifies, the full stroke is sent as an ADD; otherwise the copy stays local.
			if (okayToTransmit(np)) {
				if (okayToTransmit(p)) { // if the original is not transmitted
									// then there is nothing remote to copy
					Object[] data = new Object[3];
					data[0] = p.uid;
					data[1] = np.uid;
					data[2] = toolBar.getPage();
					PayloadShell.send(PayloadShell.PASTEUID, data);
				} else {
					PayloadShell.send(PayloadShell.ADD, np);
				}
			}
		}
		dirty = true;
	}

	/**
	 * Makes a copy of the stroke with UID original on page pg under the given UID; an unknown
	 * original does nothing.
	 */
	public void copyFromUID(UID original, UID copy, int pg) {
		PenStroke p = uidTable.get(original);

		if (p == null)
			return;
		PenStroke np = new PenStroke(p, pg);
		// Using the supplied UID keeps the copy addressable by the same UID everywhere.
		np.uid = copy;
		np.setSelected(false); // the copy on the other machines should not be
								// selected.
		add(np);
	}

	/**
	 * Written after the strokes and read back only for files of version 95 or later.
	 */
	public IxriLioPropertyPage propertyPage = new IxriLioPropertyPage();

	/***************************************************************************
	 * The following is for the loading and saving stuff...
	 **************************************************************************/

	void write(ObjectOutputStream out) {
		// Writes every stroke not on page 0 behind a negative version and a count; page 0 is left
		// out because the constructor rebuilds it.
		Enumeration e1 = strokes.elements();
		int counter = 0;
		while (e1.hasMoreElements()) {

			PenStroke p = (PenStroke) e1.nextElement();
			if (p.getPage() != 0)
				counter++;
		}

		e1 = strokes.elements();
		try {
			// The version is negated so a reader can tell it from older files, which begin with a
			// positive stroke count.
			out.writeInt(-1 * PenFrame.version);
			out.writeInt(counter);
			while (e1.hasMoreElements()) {
				PenStroke p = (PenStroke) e1.nextElement();
				if (p.getPage() != 0) {
					// even if it's faded, we will save it.

					out.writeObject(p);
				}
			}
			out.writeObject(propertyPage);

		} catch (IOException e) {
			PenFrame.logError(e);
		}
	}

	/**
	 * Writes strokes on positive pages plus those shown on activePage, turning negative-page
	 * strokes into fixed page-1 strokes with no range for the file only.
	 */
	void write(ObjectOutputStream out, int activePage) {

		Vector<PenStroke> list = new Vector<PenStroke>();

		for (PenStroke p : strokes) {
			if (p.isOnPage(activePage) || p.getPage() > 0)
				list.add(p);
		}

		try {
			out.writeInt(-1 * PenFrame.version);
			out.writeInt(list.size());
			for (PenStroke p : list) {

				int pg = p.getPage();
				PenStroke.Range range = p.getRange();
				boolean state = p.fixed;

				// Page, range and fixed state are saved above and restored after each write, so
				// the panel's own strokes end unchanged.
				if (pg < 0) {
					p.setPage(1);
					p.fixed = true;
					p.clearRange();
				}

				out.writeObject(p);

				p.fixed = state; // remember to reset...
				p.setPage(pg); // it's back to what it was before
				p.setRange(range);
			}
			out.writeObject(propertyPage);

		} catch (IOException e) {
			PenFrame.logError(e);
		}
	}

	ConnectionData getConnectionProperty(int activePage) {
		ConnectionData data = new ConnectionData();

		// The name part allows word characters, spaces and hyphens; the address needs an @ and a
		// dot after it.
		Pattern pattern = Pattern.compile("([\\w\\s\\-_]+) \\((.+@.+\\..+)\\)");

		for (PenStroke p : strokes) {
			if (p.isOnPage(activePage) && p.getDrawMode() == PenStroke.TEXT) {
				String t = p.getTextValue();
				if (t.contains("@") && t.contains("(") && t.contains(")")) {
					Matcher m = pattern.matcher(t);
					if (m.find()) {
						if (m.groupCount() == 2) {
							data.setName(m.group(1));
							data.setEMailAddress(m.group(2));
							return data;
						}
					}
				}
			}
		}
		return data;
	}

	/**
	 * Merges a saved file into a panel that already has strokes, moving the file's pages past the
	 * existing ones so nothing overlaps.
	 */
	static void importFile(PenPanel pPanel, ObjectInputStream in) {

		// Both limits are taken before reading, so every stroke from the file shifts by the same
		// amounts.
		int maxPg = pPanel.getHighestPage();
		int minPg = pPanel.getLowestPage();

		int tVersion = PenFrame.version; // remember our current version and reset to it
								// when we're done.

		try {

			// A positive first number is the stroke count of a headerless file; otherwise the
			// negated version comes first and the count follows.
			int ver = in.readInt();
			int size;
			if (ver > 0) {
				size = ver;
				ver = -80; // files without a version header start with the
							// size, treat them as version 80
			} else
				size = in.readInt();

			ver *= -1;

			Connection c = ConnectionDialog.connection;

			for (int i = 0; i < size; i++) {
				PenStroke p = (PenStroke) in.readObject();

				// Page 0 strokes in the file are skipped, since the panel already has its own
				// tiles.
				if (p.getPage() != 0) { // we ignore page 0! This is instantiated
										// for you.

					if (p.getPage() > 0) {
						// Positive pages move past the current highest: highest 3 and a file page
						// of 2 gives 5; these are sent as ADD when connected.
						p.setPage(p.getPage() + maxPg);
						if (c != null) {
							PayloadShell pShell = new PayloadShell(PayloadShell.ADD, p);
							pShell.send();
						}

					} else {
						// Negative pages move below the current lowest: lowest -2 and a file page
						// of -1 gives -3.
						p.setPage(p.getPage() + minPg);
					}
					pPanel.strokes.add(p);
				}
			}

			if (ver >= 95) {
				pPanel.propertyPage = (IxriLioPropertyPage) in.readObject();
			}

		} catch (IOException e) {
			PenFrame.logError(e);
		} catch (ClassNotFoundException e) {
			PenFrame.logError(e);
		}
		PenFrame.version = tVersion;
		// Strokes went straight into the list above, so the UID index is rebuilt from it here.
		pPanel.reset();
		pPanel.repaint();
	}

	/**
	 * Reads a saved file, appending every stroke as stored and sending ADD for each transmissible
	 * one when connected, then rebuilds the UID index.
	 */
	void read(ObjectInputStream in) {
		try {
			int ver = in.readInt();
			int size;
			if (ver > 0) {
				size = ver;
				ver = -80; // files without a version header start with the
							// size, treat them as version 80
			} else
				size = in.readInt();

			ver *= -1;

			Connection c = ConnectionDialog.connection;
			// The loop trusts the count from the header; a read error stops it and logs, keeping
			// strokes already added.
			for (int i = 0; i < size; i++) {
				PenStroke p = (PenStroke) in.readObject();
				strokes.add(p);
				if (c != null)
					if (okayToTransmit(p)) {
						PayloadShell pShell = new PayloadShell(PayloadShell.ADD, p);
						pShell.send();
					}
			}

			if (ver >= 95) {
				propertyPage = (IxriLioPropertyPage) in.readObject();
			}

		} catch (IOException e) {
			PenFrame.logError(e);
		} catch (ClassNotFoundException e) {
			PenFrame.logError(e);
		}
		reset();
		repaint();
	}

	/**
	 * Builds the page-0 palette of tiles at fixed positions, each with a fixed numeric id.
	 */
	private void loadPageZeroIcons() {

		// Arguments are the tile's id, then the x and y of its upper-left corner.
		loadIconPageZero((short) 1,0,0,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/1x1_TrapDoor.a.0.jpg")));
		loadIconPageZero((short) 2,60,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/1x2_Altar.a.0.jpg")));
		loadIconPageZero((short) 3,0,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/1x2_Altar.a.90.jpg")));
		loadIconPageZero((short) 4,90,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/1x2_PurplePortal.a.0.jpg")));
		loadIconPageZero((short) 5,0,80,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/1x2_PurplePortal.a.90.jpg")));
		loadIconPageZero((short) 6,150,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/1x4_Stairs.a.0.jpg")));
		loadIconPageZero((short) 7,180,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/1x4_Stairs.a.90.jpg")));
		
		loadIconPageZero((short) 8,0,110,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x1_BluePortal.a.0.jpg")));
		loadIconPageZero((short) 9,120,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x1_BluePortal.a.90.jpg")));
		
		loadIconPageZero((short) 10,310,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2xd_StatueShield.a.0.gif")));
		loadIconPageZero((short) 11,370,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2xd_StatueShield.a.180.gif")));
		loadIconPageZero((short) 12,430,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2xd_StatueShield.a.270.gif")));
		loadIconPageZero((short) 13,470,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2xd_StatueShield.a.90.gif")));
		loadIconPageZero((short) 14,530,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2xd_StatueSpear.a.0.gif")));
		loadIconPageZero((short) 15,590,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2xd_StatueSpear.a.180.gif")));
		loadIconPageZero((short) 16,650,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2xd_StatueSpear.a.270.gif")));
		loadIconPageZero((short) 17,690,50,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2xd_StatueSpear.a.90.gif")));
	
		loadIconPageZero((short) 18,60,110,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_ClawPool.a.0.jpg")));
		loadIconPageZero((short) 19,180,80,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_FireBowl.a.0.jpg")));
		loadIconPageZero((short) 20,240,80,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Grate.b.0.jpg")));
		loadIconPageZero((short) 21,300,110,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Obelisk.a.0.jpg")));
		loadIconPageZero((short) 22,360,110,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Obelisk.a.180.jpg")));
		loadIconPageZero((short) 23,420,110,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Obelisk.a.270.jpg")));
		loadIconPageZero((short) 24,480,110,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Obelisk.a.90.jpg")));
		loadIconPageZero((short) 25,0,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Pit.a.0.jpg")));
		loadIconPageZero((short) 26,60,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Rune.a.0.jpg")));
		loadIconPageZero((short) 27,120,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_SpikedPit.a.0.jpg")));
		loadIconPageZero((short) 28,180,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_SpiralStairs.a.0.jpg")));
		loadIconPageZero((short) 29,240,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_SpiralStairs.a.180.jpg")));
		loadIconPageZero((short) 30,300,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_SpiralStairs.a.270.jpg")));
		loadIconPageZero((short) 31,360,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_SpiralStairs.a.90.jpg")));
		loadIconPageZero((short) 32,420,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Stairs.a.0.jpg")));
		loadIconPageZero((short) 33,480,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Stairs.a.90.jpg")));
		loadIconPageZero((short) 34,0,230,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_StatueAltar.a.0.jpg")));
		loadIconPageZero((short) 35,60,230,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_StatueAltar.a.180.jpg")));
		loadIconPageZero((short) 36,120,230,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_StatueAltar.a.270.jpg")));
		loadIconPageZero((short) 37,180,230,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_StatueAltar.a.90.jpg")));
		loadIconPageZero((short) 38,240,230,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_StatueFire.a.0.jpg")));
		loadIconPageZero((short) 39,300,230,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_ToothyMaw.a.0.jpg")));
		loadIconPageZero((short) 40,360,230,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x2_Web2.a.0.jpg")));
		
		loadIconPageZero((short) 41,540,170,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x4_AcidPit.a.0.jpg")));
		loadIconPageZero((short) 42,420,230,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/2x4_AcidPit.a.90.jpg")));
		loadIconPageZero((short) 43,0,290,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_BlueMagicWall.a.0.jpg")));
		loadIconPageZero((short) 44,120,290,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_BlueMagicWall.a.90.jpg")));
		
		loadIconPageZero((short) 45,0,350,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_Crevasse.a.0.jpg")));
		loadIconPageZero((short) 46,180,290,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_Crevasse.a.90.jpg")));
		loadIconPageZero((short) 47,300,290,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_FlameGout.a.0.jpg")));
		loadIconPageZero((short) 48,240,290,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_FlameGout.a.90.jpg")));
		loadIconPageZero((short) 49,300,350,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_Stairs.a.0.jpg")));
		loadIconPageZero((short) 52,420,290,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_Stairs.a.90.jpg")));
		loadIconPageZero((short) 53,540,290,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_Stairs2.a.0.jpg")));
		loadIconPageZero((short) 54,480,290,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_Stairs2.a.90.jpg")));
		
		loadIconPageZero((short) 59,0,410,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_WoodenPlatformNE.a.0.jpg")));
		loadIconPageZero((short) 62,120,410,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_WoodenPlatformNE.a.90.jpg")));
		loadIconPageZero((short) 63,0,470,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_WoodenPlatformSE.a.0.jpg")));
		loadIconPageZero((short) 66,180,410,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x2_WoodenPlatformSE.a.90.jpg")));
		
		loadIconPageZero((short) 67,240,410,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x4_BloodSymbol.a.90.jpg")));
		loadIconPageZero((short) 68,360,410,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x4_FireVortex.a.0.jpg")));
		loadIconPageZero((short) 69,480,410,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x4_Pit.a.0.jpg")));
		loadIconPageZero((short) 70,600,410,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x4_Pool.a.0.jpg")));
		loadIconPageZero((short) 71,0,530,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x4_Treasure.a.0.jpg")));
		loadIconPageZero((short) 72,120,530,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x4_WaterFountain.a.0.jpg")));
		
		loadIconPageZero((short) 73,240,530,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x8_Pool.a.0.jpg")));
		loadIconPageZero((short) 74,0,600,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/4x8_Pool.a.90.jpg")));
		loadIconPageZero((short) 77,0,720,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/8x2_Crevasse.a.0.jpg")));
		loadIconPageZero((short) 78,360,530,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/8x2_Crevasse.a.90.jpg")));
		loadIconPageZero((short) 79,480,530,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/8x2_Stairs.a.0.jpg")));
		loadIconPageZero((short) 80,420,530,new ImageIcon(getClass()
				.getResource("/ixrilio/icons/tiles/8x2_Stairs.a.90.jpg")));
		
		// this is a good time to mark ourselves as clean.
		dirty = false;
	}


	/**
	 * Adds one palette tile as a fixed ICON stroke on page 0, sized to its image, through add so
	 * it neither fades nor is transmitted.
	 */
	private void loadIconPageZero(short id, int x, int y, ImageIcon image) {
		Point p = new Point(x,y);

		MouseEvent e = new MouseEvent(this,
				0, System.currentTimeMillis() - 5, 0,
				p.x, p.y, 0, false);
		ps = new PenStroke(e);
		
		// UID(short) yields the same UID for the same number on every run, unlike the random UIDs
		// other strokes get.
		ps.uid = new UID(id);
		uidTable.put(ps.uid, ps);
		
		ps.setPage(0);
		ps.setDrawMode(PenStroke.ICON);
		NetImage ni = new NetImage(image, Integer.toString(id));
		ps.setImage(ni);
		ps.add(e);
		// Fixed keeps the tile from being moved, erased, deleted, edited or faded.
		ps.fixed= true;
		Image im = ni.getImage();

		e = new MouseEvent(this, 0,
				System.currentTimeMillis(), 0, p.x + im.getWidth(null), p.y
						+ im.getHeight(null), 0, false);

		ps.add(e);
		add(ps);
	}

	/**
	 * Starts from 0, so a panel with no positive pages returns 0.
	 */
	public int getHighestPage() {
		int maxPage = 0;
		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.getPage() > maxPage)
				maxPage = p.getPage();
		}

		return maxPage;
	}

	/**
	 * Starts from 0, so a panel with no negative pages returns 0.
	 */
	public int getLowestPage() {
		int lowPage = 0;
		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.getPage() < lowPage)
				lowPage = p.getPage();
		}
		return lowPage;
	}

	/**
	 * A server first tells all peers to do the same, then every stroke not on page 0 is removed
	 * locally and from the UID index.
	 */
	void clearAllNonZeroPages() {
		if (ConnectionDialog.connection != null)
			if (ConnectionDialog.connection.isServer())
				ConnectionDialog.connection.sendAll("ClearAllNonZero",
						ConnectionDialog.connection);

		Vector<PenStroke> delList = new Vector<PenStroke>();

		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.getPage() != 0) {
				delList.add(p);
				uidTable.remove(p.uid);
			}
		}
		strokes.removeAll(delList);
		repaint();
	}

	/**
	 * Removes only positive-page strokes; negative pages and page 0 stay.
	 */
	void clearStrokes() {
		Vector<PenStroke> delList = new Vector<PenStroke>();

		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if (p.getPage() > 0) {
				delList.add(p);
				uidTable.remove(p.uid);
			}
		}
		strokes.removeAll(delList);
		repaint();
	}

	/**
	 * Only a client refreshes: it drops its positive-page strokes and asks the server to resend
	 * them; a server does nothing, and a missing connection shows a message.
	 */
	void refresh() {
		if (ConnectionDialog.connection != null && ConnectionDialog.connection.isServer())
			return;
		if (ConnectionDialog.connection == null) {
			JOptionPane.showMessageDialog(null,
					"No Connection was found, try reconnecting to the server.");
			return;
		}

		clearStrokes();
		ConnectionDialog.connection.send("Resynchronize");
	}

	/**
	 * Only a server resends, broadcasting an ADD for every transmissible stroke.
	 */
	void resendAll() {
		if (ConnectionDialog.connection == null)
			return;
		if (!ConnectionDialog.connection.isServer())
			return;

		for (int i = 0; i < strokes.size(); i++) {
			PenStroke p = strokes.get(i);
			if (okayToTransmit(p)) {
				ConnectionDialog.connection.sendAll(new PayloadShell(
						PayloadShell.ADD, p), ConnectionDialog.connection);
			}
		}
	}

	/**
	 * Counts only selections on the current page.
	 */
	public boolean pageHasSelection() {
		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if(p.isSelected() && p.isOnPage(toolBar.getPage()))
				return true;
		}
		return false;
	}

	/**
	 * Returns the earliest selected stroke in drawing order on the current page, or null.
	 */
	public PenStroke getFirstSelected() {
		Enumeration e = strokes.elements();
		while (e.hasMoreElements()) {
			PenStroke p = (PenStroke) e.nextElement();
			if(p.isSelected() && p.isOnPage(toolBar.getPage()))
				return p;
		}
		
		return null;
	}

	/**
	 * Normally only positive pages are shared; in TestMode only page -1 is.
	 */
	private boolean okayToTransmit(PenStroke p) {
		if (PenFrame.TestMode) {
			if (p.getPage() == -1)
				return true;
			return false;
		}
		return (p.getPage() > 0);
	}

	/**
	 * Slider callback: with a selection it changes the selected strokes, otherwise it sets the
	 * toolbar's pen or texture thickness.
	 */
	public void sizeChange(int newSize) {
		if(adjusting) return; // the slider was moved by setIndicator, not by the user
		Vector<PenStroke> selected = getSelected();
		if(selected.size() > 0){
			// Only strokes of the first selected stroke's draw mode change, so a mixed selection
			// is edited one kind at a time; fixed strokes are skipped.
			int type = selected.firstElement().getDrawMode();
			for(int i = 0; i < selected.size(); i++){
				PenStroke aPs = selected.get(i);
				if(aPs.getDrawMode() == type  && !aPs.fixed)
					alter(aPs, newSize, ALT_Pressed, CTRL_Pressed, SHIFT_Pressed);
			}
		}
		else {
			// In modes other than PEN and TEXTURE, a slider change with nothing selected has no
			// effect.
			switch (toolBar.getPenMode()) {
			case PenToolBar.PEN:
				toolBar.setPenThickness(newSize);
				setCursor();
				break;
			case PenToolBar.TEXTURE:
				toolBar.setTextureThickness(newSize);
				break;
			}
		}
	}
	
	/**
	 * Colour palette indexed by slider value in getColor.
	 */
	Color[] colorIndexes = FontDialog.Colors;

	/**
	 * Applies a slider value to one stroke, with the modifiers choosing the property, then
	 * repaints its old padded area and new box and broadcasts ALTER with the stroke's alter data.
	 */
	private void alter(PenStroke aPs, int newSize, boolean alt, boolean ctrl,
			boolean shift) {
		if(adjusting) return;
		
		
		switch(aPs.getDrawMode()){
		// Lines: shift sets the colour, ctrl or alt change nothing, otherwise the width.
		case PenStroke.FREEHAND:
		case PenStroke.STRAIGHTLINE:
		case PenStroke.DIAGONAL:
			if(shift)aPs.setColor(getColor(newSize));
			else if(ctrl || alt);
			else aPs.setWidth(newSize);
			break;
		// Shapes: shift sets the fill, ctrl the border colour, otherwise the width.
		case PenStroke.RECTANGLE:
		case PenStroke.CIRCLE:
			if(shift)aPs.setFillColor(getColor(newSize));
			else if(ctrl)aPs.setColor(getColor(newSize));
			else aPs.setWidth(newSize);
			break;
		// Textures and icons take the value as width, and icons also rescale their image to it.
		case PenStroke.TEXTURE:
		case PenStroke.ICON:
			aPs.setWidth(newSize);	
			if(aPs.getDrawMode() == PenStroke.ICON)
				aPs.resizeImageToWidth(newSize);
			break;
		// Text: shift sets the font colour, ctrl the style index, alt the font from FontDialog's
		// list, otherwise the font size.
		case PenStroke.TEXT:
			if(shift)aPs.fontColor = getColor(newSize);
			else if(ctrl){
				// Indexes are clamped to the list's end: with 4 styles, a value of 6 becomes 3.
				if(newSize >= FontDialog.FontStyles.length)
					newSize = FontDialog.FontStyles.length-1;
				aPs.fontStyle = newSize;
			}
			else if(alt){
				if(newSize >= FontDialog.Fonts.length)
					newSize = FontDialog.Fonts.length-1;
				aPs.fontName = FontDialog.Fonts[newSize];
			}
			else aPs.fontSize = newSize;
		
		}
		// Old bounds are grown by the width on each side before the box is recomputed, so the area
		// the stroke used to cover is repainted too.
		Rectangle r = aPs.getBounds();
		int w = aPs.getWidth();
		r.x = Math.max(0, r.x - w);
		r.y = Math.max(0, r.y - w);
		r.height += 2 * w;
		r.width += 2 * w;
		
		Graphics g = getGraphics();
		aPs.recalculateBoundingBox(g);
		g.dispose();
		
		aPs.repaint(this);
		repaint(r);
		setIndicator(alt, ctrl, shift);
		// Unlike other sends, this one is made whatever the stroke's page.
		PayloadShell.send(PayloadShell.ALTER, aPs.alterData());
	
	}

	

	/*
	 * Set up a static interface for new Cursors.
	 */

	static {
		// Each cursor's hotspot is set to the point of its image that should act at the pointer
		// position.
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image img = new ImageIcon(PenPanel.class.getResource(
				"/ixrilio/icons/eraserCursor.gif")).getImage();
		Eraser = toolkit.createCustomCursor(img, new Point(5, 24), "eraser");

		img = new ImageIcon(PenPanel.class.getResource(
				"/ixrilio/icons/textureCursor.gif")).getImage();
		Texture = toolkit.createCustomCursor(img, new Point(0, 8), "texture");

		img = new ImageIcon(PenPanel.class.getResource(
				"/ixrilio/icons/circlesCursor.gif")).getImage();
		Circles = toolkit.createCustomCursor(img, new Point(8, 7), "circles");
	}

	/**
	 * True while setIndicator pushes values into the toolbar, so sizeChange and alter ignore the
	 * slider changes that pushing causes.
	 */
	private boolean adjusting = false;
	
	/**
	 * Shows the property that the modifiers select, for the first selected stroke or, with nothing
	 * selected, for the toolbar's own settings, and moves the slider to that property; alt is
	 * checked before ctrl, and ctrl before shift.
	 */
	private void setIndicator(boolean alt, boolean ctrl,boolean shift) {
		adjusting = true; // we don't report changes because we don't do anything. this dialog
							// is only a response to action on the panel.
		PenStroke aPs = getFirstSelected();
		
		// With no selection, the indicator shows the toolbar's pen, fill and font settings, and
		// only PEN and TEXTURE modes pick a slider mode.
		if(aPs == null){
			toolBar.penIndicator.color = toolBar.getPenColor();
			toolBar.penIndicator.fillColor = toolBar.getPenFillColor();
			toolBar.penIndicator.font = FontDialog.theDialog.font;
			toolBar.penIndicator.fontColor = toolBar.getFontColor();
			
			switch (toolBar.getPenMode()) {
			case PenToolBar.PEN:
				if(alt){
					toolBar.penIndicator.displayMode = Mode.ENDING_CAP;
					// The stroke passed here is null, since this branch runs only without a
					// selection.
					PenToolBar.SliderModes.PEN_END_CAP.set(toolBar, aPs);
				}
				else if(ctrl){
					toolBar.penIndicator.displayMode = Mode.STARTING_CAP;
					PenToolBar.SliderModes.PEN_START_CAP.set(toolBar, aPs);
				}
				else if(shift){
					toolBar.penIndicator.displayMode = Mode.COLOR;
					PenToolBar.SliderModes.PEN_COLOR.set(toolBar, aPs);
				}
				else{
					toolBar.penIndicator.displayMode = Mode.WIDTH;
					PenToolBar.SliderModes.PEN_WIDTH.set(toolBar, aPs);
				}
				break;
			case PenToolBar.TEXTURE:
				toolBar.penIndicator.displayMode = Mode.RESIZE;
				PenToolBar.SliderModes.RESIZE.set(toolBar, aPs);
				break;
			}
		}
		else{		
			// With a selection, the indicator copies the stroke's colours and font, whatever its
			// draw mode.
			toolBar.penIndicator.color = aPs.getColor();
			toolBar.penIndicator.fillColor = aPs.fillColor;
			// The preview font uses the stroke's name and style at a fixed size of 10.
			toolBar.penIndicator.font = new Font(aPs.fontName, aPs.fontStyle, 10);
			toolBar.penIndicator.fontColor = aPs.fontColor;
			
			switch (aPs.getDrawMode()) {
			case PenStroke.FREEHAND:
			case PenStroke.STRAIGHTLINE:
			case PenStroke.DIAGONAL:
				if(alt){
					toolBar.penIndicator.displayMode = Mode.ENDING_CAP;
					PenToolBar.SliderModes.PEN_END_CAP.set(toolBar, aPs);
				}
				else if(ctrl){
					toolBar.penIndicator.displayMode = Mode.STARTING_CAP;
					PenToolBar.SliderModes.PEN_START_CAP.set(toolBar, aPs);
				}
				else if(shift){
					toolBar.penIndicator.displayMode = Mode.COLOR;
					PenToolBar.SliderModes.PEN_COLOR.set(toolBar, aPs);
				}
				else{
					toolBar.penIndicator.displayMode = Mode.WIDTH;
					PenToolBar.SliderModes.PEN_WIDTH.set(toolBar, aPs);
				}
				break;
				
				
			case PenStroke.RECTANGLE:
			case PenStroke.CIRCLE:
				if(ctrl){
					// For shapes, ctrl shows the border colour through the pen-colour slider,
					// matching alter, where ctrl sets the colour.
					toolBar.penIndicator.displayMode = Mode.BORDER_COLOR;
					PenToolBar.SliderModes.PEN_COLOR.set(toolBar, aPs);
				}
				else if(shift){
					toolBar.penIndicator.displayMode = Mode.COLOR;
					PenToolBar.SliderModes.PEN_FILL_COLOR.set(toolBar, aPs);
				}
				else{
					toolBar.penIndicator.displayMode = Mode.RESIZE;
					PenToolBar.SliderModes.RESIZE.set(toolBar, aPs);
				}
				break;
			case PenStroke.TEXTURE:
			case PenStroke.ICON:
				toolBar.penIndicator.displayMode = Mode.RESIZE;
				PenToolBar.SliderModes.RESIZE.set(toolBar, aPs);
				break;
			case PenStroke.TEXT:
				if(alt){
					toolBar.penIndicator.displayMode = Mode.FONT;
					PenToolBar.SliderModes.FONT.set(toolBar, aPs);
				}
				else if(ctrl){
					toolBar.penIndicator.displayMode = Mode.FONT_STYLE;
					PenToolBar.SliderModes.FONT_STYLE.set(toolBar, aPs);
				}
				else if(shift){
					toolBar.penIndicator.displayMode = Mode.FONT_COLOR;
					PenToolBar.SliderModes.FONT_COLOR.set(toolBar, aPs);
				}
				else{
					// Plain text shows the resize indicator but drives the font-size slider,
					// matching alter's default of setting the font size.
					toolBar.penIndicator.displayMode = Mode.RESIZE;
					PenToolBar.SliderModes.FONT_SIZE.set(toolBar, aPs);
				}
				break;	
			}
		}
		// The flag is cleared only after the indicator and slider have been updated.
		toolBar.penIndicator.repaint();
		adjusting =false;
	}

}

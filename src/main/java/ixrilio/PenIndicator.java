/*
 * Small swatch that shows which drawing or editing control is active. paint first sets the drawing
 * colour to black, or to color when set, then hands the Graphics to the current displayMode, whose
 * constant-specific draw calls the matching private drawing method. The font, fontColor, fillColor
 * and color fields are package-visible and are read at each paint, so whoever changes them must
 * repaint to show the change. Shapes are drawn at fixed pixel coordinates sized to the preferred
 * 22 by 20 area.
 */
package ixrilio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;

public class PenIndicator extends JComponent {

	/**
	 * Each constant supplies its own draw body, so adding a mode needs a new constant and a
	 * drawing method; the abstract draw forces the body.
	 */
	protected enum Mode {
		WIDTH {
			void draw(Graphics g, PenIndicator p) {
				p.drawWidth(g);
			}
		},
		RESIZE {
			void draw(Graphics g, PenIndicator p) {
				p.drawResize(g);
			}
		},
		COLOR {
			void draw(Graphics g, PenIndicator p) {
				p.drawColor(g);
			}
		},
		BORDER_COLOR {
			void draw(Graphics g, PenIndicator p) {
				p.drawBorderColor(g);
			}
		},
		STARTING_CAP {
			void draw(Graphics g, PenIndicator p) {
				p.drawStartingCap(g);
			}
		},
		ENDING_CAP {
			void draw(Graphics g, PenIndicator p) {
				p.drawEndingCap(g);
			}
		},
		FONT {
			void draw(Graphics g, PenIndicator p) {
				p.drawFont(g);
			}
		},
		FONT_STYLE {
			void draw(Graphics g, PenIndicator p) {
				p.drawFontStyle(g);
			}
		},
		FONT_COLOR {
			void draw(Graphics g, PenIndicator p) {
				p.drawFontColor(g);
			}
		};
		abstract void draw(Graphics g, PenIndicator p);
	}

	protected Mode displayMode = Mode.WIDTH;
	Font font = null;
	Color fontColor = null;
	Color fillColor = null;
	Color color = null;
	PenPanel owner = null;

	public PenIndicator(PenPanel pp) {
		super();
		owner = pp;
		setBackground(new Color(255, 0, 102));
		setToolTipText("Displays the active drawing/editing control");
		setMinimumSize(new Dimension(5, 5));
		setPreferredSize(new Dimension(22, 20)); // the drawings' boxes reach (21, 19)
	}

	/**
	 * The arrows use the colour paint set, and only the frame is forced to black.
	 */
	protected void drawWidth(Graphics g) {
		// arrows along a line, bounded by box
		g.drawLine(4, 11, 21, 11);
		g.drawLine(4, 11, 7, 9);
		g.drawLine(4, 11, 7, 13);
		g.drawLine(18, 9, 21, 11);
		g.drawLine(18, 13, 21, 11);
		g.setColor(java.awt.Color.black);
		g.drawRect(3, 3, 18, 16);
	}

	protected void drawResize(Graphics g) {
		// corner arrowheads on both diagonals, bounded by box
		g.fillPolygon(new int[]{5,10,5}, new int[]{5,5,10}, 3);
		g.fillPolygon(new int[]{20,15,20}, new int[]{18,18,13}, 3);
		g.drawLine(4,4,21,19);
		g.fillPolygon(new int[]{5,10,5}, new int[]{18,18,13}, 3);
		g.fillPolygon(new int[]{20,15,20}, new int[]{5,5,10}, 3);
		g.drawLine(4,19,21,4);
		g.setColor(java.awt.Color.black);
		g.drawRect(3, 3, 18, 16);
	}

	/**
	 * The outer fill covers x 4 to 20 and y 4 to 18 in paint's colour; the fillColor inset at 5,5
	 * with size 15 by 13 leaves a one-pixel frame.
	 */
	private void drawColor(Graphics g) {
		g.fillRect(4, 4, 17, 15);
		if (fillColor != null) {
			g.setColor(fillColor);
			g.fillRect(5, 5, 15, 13);
		}
	}

	private void drawBorderColor(Graphics g) {
		g.fillRect(4, 4, 17, 15);
		if (fillColor != null) {
			g.setColor(fillColor);
			// Here the inset is 7,7 with size 11 by 9, covering x 7 to 17 and y 7 to 15, which
			// leaves a three-pixel frame.
			g.fillRect(7, 7, 11, 9);
		}
	}

	/**
	 * A set font or fontColor overrides the colour and font paint chose.
	 */
	private void drawStartingCap(Graphics g) {
		if (font != null)
			g.setFont(font);
		if (fontColor != null)
			g.setColor(fontColor);

		g.drawString("SC", 4, 18);
	}

	private void drawEndingCap(Graphics g) {
		if (font != null)
			g.setFont(font);
		if (fontColor != null)
			g.setColor(fontColor);
		g.drawString("EC", 4, 18);
	}

	private void drawFont(Graphics g) {
		if (font != null)
		g.setFont(font);
		if (fontColor != null)
			g.setColor(fontColor);
		g.drawString("Font", 5, 18);
		// The frame grows with the text: text starts at x 5 and the frame spans from 3 to x + 6,
		// so a text width of 22 gives a frame from 3 to 28.
		int x = g.getFontMetrics().stringWidth("Font");
		g.setColor(java.awt.Color.black);
		g.drawRect(3, 3, x + 3, 16);
	}

	private void drawFontStyle(Graphics g) {
		if (font != null)
		g.setFont(font);
		if (fontColor != null)
			g.setColor(fontColor);
		g.drawString("Style", 5, 18);
		int x = g.getFontMetrics().stringWidth("Style");
		g.setColor(java.awt.Color.black);
		g.drawRect(3, 3, x + 3, 16);
	}

	private void drawFontColor(Graphics g) {
		if (font != null)
		g.setFont(font);
		if (fontColor != null)
			g.setColor(fontColor);
		g.drawString("Color", 5, 18);
		int x = g.getFontMetrics().stringWidth("Color");
		g.setColor(java.awt.Color.black);
		g.drawRect(3, 3, x + 3, 16);
	}

	public void paint(Graphics g) {
		super.paint(g);

		// Each mode draws with this colour unless it sets its own, so it must be set before
		// delegating.
		g.setColor(Color.black); // default - overridden by specific displays
		if (color != null)
			g.setColor(color);
		displayMode.draw(g, this);

	} // paint
 } // PenIndicator

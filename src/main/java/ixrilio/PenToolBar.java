/*
 * Builds and owns a Swing toolbar that holds the drawing settings for a PenPanel owner: tool mode,
 * pen thickness, texture size, pen and fill colors, plus grid, page and fader toggles. getJToolBar
 * builds every component once through lazy getters, and each button writes into the fields here
 * and then calls back into the owner (setCursor, unSelectAll, repaint, refresh). One slider is
 * shared by several properties: a SliderModes constant sets its range and value for the property
 * being edited, and each slider change goes to owner.sizeChange. setOwner must run before
 * getJToolBar, because building registers listeners on the owner and hands it to the PenIndicator.
 */
package ixrilio;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ixrilio.util.FontDialog;

/**
 * This toolbar provides most of the menu items for selecting pen mode, texture drawing mode,
 * color selection mode, patterns.
 */
public class PenToolBar implements ActionListener {
	
	/**
	 * Mode codes stored in penMode by the tool buttons and returned by getPenMode.
	 */
	public static final int PEN = 0;
	public static final int POINTER = 2;
	public static final int ERASER = 3;
	public static final int TEXTURE = 4;
	public static final int CIRCLES = 7;
	 
	// Pen settings
	private int penMode = PEN;
	/**
	 * Starts at 2, which is also the slider's first value. The width menu sets it to 1 through 5.
	 */
	private int penThickness = 2;
	/**
	 * Used as the slider value for RESIZE mode when no stroke is given.
	 */
	private int textureThickness = 50;
	private Color penColor = Color.BLUE;
	/**
	 * Stays null until setPenFillColor is called. getPenFillColor also returns null whenever the
	 * fill toggle is off.
	 */
	private Color penFillColor = null;
	
	// Menu items
	private JToolBar jToolBar = null;
	private JButton penColorButton = null;
	private JButton lineThicknessButton = null;
	private JButton fontButton = null;
	private JButton refreshButton = null;
	private JToggleButton fillToggleButton  = null;
	private JToggleButton sprayerToggleButton  = null;
	private JToggleButton timerToggleButton  = null;
	private JToggleButton penToggleButton  = null;
	private JToggleButton pointerToggleButton  = null;
	private JToggleButton eraserToggleButton  = null;
	private JToggleButton gridToggleButton  = null;
	private JToggleButton circlesToggleButton  = null;
	/**
	 * Created in getJToolBar with the owner panel, so it is null until then.
	 */
	protected PenIndicator penIndicator = null;
	private JColorChooser jcc = null;
	/**
	 * Modal dialog built around jcc in getJToolBar. Its OK button reports to this.actionPerformed.
	 * Its cancel listener is null, so cancelling leaves penColor unchanged.
	 */
	private JDialog dCC = null;
	/**
	 * Popup built by getLineThicknessButton and hidden again by actionPerformed once a width is
	 * picked.
	 */
	private JPopupMenu penWidthMenu;
	private JPopupMenu textureMenu;

	/**
	 * Width items created in getLineThicknessButton. actionPerformed maps rbmi1 to rbmi5 to
	 * thickness 1 to 5 by identity.
	 */
	private JRadioButtonMenuItem rbmi1;
	private JRadioButtonMenuItem rbmi2;
	private JRadioButtonMenuItem rbmi3;
	private JRadioButtonMenuItem rbmi4;
	private JRadioButtonMenuItem rbmi5;

	// The Pen Panel which owns the menu
	private PenPanel owner = null;
	/**
	 * The one slider shared by every SliderModes entry. setSliderControl rewrites its range and
	 * tick spacing whenever the edited property changes.
	 */
	protected JSlider imageWidthControl;
	private JSeparator jSeparator1;
	/**
	 * Spinner that starts at 1. It is read by getPage, and the owner repaints whenever it changes.
	 */
	private JSpinner pageCounter;
	
	
	/**
	 * Font settings are read live from the FontDialog singleton. The toolbar keeps no font state
	 * of its own.
	 */
	public Color getFontColor()
    {
    	return FontDialog.theDialog.getFontColor();
    }
	public int getFontSize()
	{
		return FontDialog.theDialog.getFontSize();
	}
	
	public int getFontStyle()
	{
		return FontDialog.theDialog.getFontStyle();
	}
	
	public String getFontName()
	{ 
		return FontDialog.theDialog.getFontName();
	}
	
	public int getPage() {
		// The spinner's default number model holds Integer values, so the cast holds. pageCounter
		// exists only after getJToolBar has run.
		return (Integer) pageCounter.getValue();
	}
	
	public void setPage(int i) {
		pageCounter.setValue(i);
	}
	
	public boolean getGrid()
	{
		// Valid only after getJToolBar has created the grid button.
		return gridToggleButton.isSelected();
	}

	
	/**
	 * Builds the toolbar on the first call and returns the same instance afterwards. owner must
	 * already be set, because listeners are added to it and it is passed to PenIndicator.
	 */
	public JToolBar getJToolBar() {
        if (jToolBar == null) {
            jToolBar = new JToolBar();
            jToolBar.setSize(new Dimension(182, 26));
            jToolBar.add(getTimerToggleButton());
            jToolBar.add(getPenToggleButton());
            jToolBar.add(getPointerToggleButton());
            jToolBar.add(getEraserToggleButton());
            jToolBar.add(getSprayerToggleButton());
            jToolBar.add(getPenColorButton());
            jToolBar.add(getLineThicknessButton());
            jToolBar.add(getFontButton());
            jToolBar.add(getFillButton());
            jToolBar.add(getGridToggleButton());
            jToolBar.add(getCirclesToggleButton());
            jToolBar.add(getRefreshButton());
            
            // Makes pen, pointer, sprayer, eraser and circles exclusive with one another. Timer,
            // grid and fill are left out, so they toggle on their own.
            ButtonGroup group = new ButtonGroup();
	        group.add(penToggleButton);
	        group.add(pointerToggleButton);
	        group.add(sprayerToggleButton);
	        group.add(eraserToggleButton);
	        group.add(circlesToggleButton);
            
            // Create color choosing dialog stuff
            if (jcc == null) {
                // The chooser starts from the toolbar's foreground color and is immediately set to
                // penColor, so the dialog opens on the current ink color.
                jcc = new JColorChooser(jToolBar.getForeground());
                jcc.setColor(penColor);
                JPanel jp = new JPanel();
                // Replaces the chooser's default preview area with an empty panel.
                jcc.setPreviewPanel(jp);
            	}
            
            // Color dialog for pen ink color picking
            if (dCC == null)
                dCC = JColorChooser.createDialog(
                    jToolBar, "Choose Pen Color", true, jcc, this, null);
            
		    // Entering the toolbar shows the default arrow. Leaving it lets the owner restore the
		    // cursor for the current mode.
		    jToolBar.addMouseListener(new java.awt.event.MouseAdapter() {
		        public void mouseEntered(java.awt.event.MouseEvent evt) {
		            toolBarMouseEntered(evt);
		        }
		        public void mouseExited(java.awt.event.MouseEvent evt) {
		            toolBarMouseExited(evt);
		        }
		    });
		    
		    
		    
		    jSeparator1 = new JSeparator();
		    jSeparator1.setOrientation(SwingConstants.VERTICAL);
		        
		    // Starts at penThickness inside JSlider's default 0 to 100 range until a SliderModes
		    // entry re-ranges it. Value changes made in code, by setSliderControl or the mouse
		    // wheel, also reach owner.sizeChange.
		    imageWidthControl = new JSlider();
		    imageWidthControl.setPreferredSize(new Dimension(50, 20));
		    imageWidthControl.setValue(penThickness);
		    imageWidthControl.setToolTipText("Change the settings of the selected objects or defaults if nothing is selected");
		    imageWidthControl.addChangeListener(new ChangeListener() {
		    	public void stateChanged(ChangeEvent evt) {
		    		owner.sizeChange(imageWidthControl.getValue());
		    	}
		    });
		    
		    pageCounter = new JSpinner();
		    pageCounter.setValue(1);
		    pageCounter.setToolTipText("Select the page to displayed");
		    // Any page change just repaints the owner, which reads the page back through getPage.
		    pageCounter.addChangeListener(new ChangeListener() {
		    	public void stateChanged(ChangeEvent evt) {
		    		owner.repaint();
		    	}
		    });
		        
		        // The wheel adjusts the slider whether the pointer is over the toolbar or over the
		        // owner panel.
		        jToolBar.addMouseWheelListener(new MouseWheelListener() {
		            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
		                formMouseWheelMoved(evt);
		            }

		        });
		        
		        owner.addMouseWheelListener(new MouseWheelListener() {
		            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
		                formMouseWheelMoved(evt);
		            }

		        });
		        // The separator, indicator, slider and page spinner are appended after all the
		        // buttons, so they sit at the end of the toolbar.
		        jToolBar.add(jSeparator1);
		        penIndicator = new PenIndicator(owner);
		        penIndicator.setBounds(0, 0, 17, 15);
		        jToolBar.add(penIndicator);
		        jToolBar.add(imageWidthControl);
		        jToolBar.add(pageCounter);
		        
		        // Forwards key presses and releases to the owner, so its key handling still runs
		        // while the slider has keyboard focus.
		        imageWidthControl.addKeyListener(new KeyListener() {
		        	  public void keyTyped(KeyEvent e) {
		        	  }
		        	  public void keyPressed(KeyEvent e) {
		        		owner.processSpecialKeyPressed(e);
		        	  }
		        	  public void keyReleased(KeyEvent e) {
		        		owner.processSpecialKeyReleased(e);
		        	  }
		        	});
        }
		return jToolBar;
	}
	
    
	/**
	 * Updates the button and owner.timer together. setSelected fires no ActionEvent, so the timer
	 * button's own listener does not run here.
	 */
	void setFaderState(boolean b) {
		 timerToggleButton.setSelected(b);
	     owner.timer = b;
	}
	
    private void toolBarMouseExited(java.awt.event.MouseEvent evt) {
        owner.setCursor();
    }
    private void toolBarMouseEntered(java.awt.event.MouseEvent evt) {
        jToolBar.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    //
    // Respond to events from the Color chooser and pen width menu
    //
    public void actionPerformed(ActionEvent e) {
        // Only the five width items and the color dialog's OK button register this listener. Any
        // source that is not a width item is therefore treated as a confirmed color.
        if (e.getSource() == rbmi1) {
            penThickness = 1;
            penWidthMenu.setVisible(false);
        } else if (e.getSource() == rbmi2) {
            penThickness = 2;
            penWidthMenu.setVisible(false);
        } else if (e.getSource() == rbmi3) {
            penThickness = 3;
            penWidthMenu.setVisible(false);
        } else if (e.getSource() == rbmi4) {
            penThickness = 4;
            penWidthMenu.setVisible(false);
        } else if (e.getSource() == rbmi5) {
            penThickness = 5;
            penWidthMenu.setVisible(false);
        } else {
            // Reads whatever color the chooser holds when OK is pressed.
            penColor = jcc.getColor();
        }

        // Sets the proper cursor based on pen/eraser mode
        owner.setCursor();
    }
    
	/**
	 * Opens the modal color dialog centered on the mouse pointer.
	 */
	private JButton getPenColorButton() {
        if (penColorButton == null) {
            penColorButton = new JButton();
            penColorButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/PenColor.gif")));
            penColorButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            penColorButton.setToolTipText("Set the line color");
            penColorButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// center the dialog on the mouse pointer, kept within the screen's top-left edge
	              	    Point p = MouseInfo.getPointerInfo().getLocation();
	
	            		// Shifts the dialog so its center sits under the pointer. With the pointer
	            		// at (100, 80) and a 400 by 300 dialog, this gives (-100, -70), which is
	            		// then clamped to (0, 0). Only the top and left edges are clamped.
	            		p.x -= dCC.getWidth()/2;
	            		p.y -= dCC.getHeight()/2;
	            		if (p.x < 0) p.x = 0;
	            		if (p.y < 0) p.y = 0;
	            		
	                    dCC.setLocation(p.x,p.y);
	                    // The dialog is modal, so this call blocks until it closes. Only then does
	                    // owner.setCursor run.
	                    dCC.setVisible(true);
	                    owner.setCursor();
            	}
            });
        }
		return penColorButton;
	}
	private JButton getRefreshButton() {
        if (refreshButton == null) {
        	refreshButton = new JButton();
        	refreshButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/refresh.gif")));
        	refreshButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        	refreshButton.setToolTipText("Erase local contents and load contents from the server");
        	refreshButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		owner.refresh();
            	}
            });
        }
		return refreshButton;
	}
	
	/**
	 * Creates the width button and, once, the width popup with its five radio items.
	 */
	private JButton getLineThicknessButton() {
        if (lineThicknessButton == null) {
        	lineThicknessButton = new JButton();
        	lineThicknessButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        	lineThicknessButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/lineThickness.gif")));
        	lineThicknessButton.setToolTipText("Set the line width");
        	lineThicknessButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
    	            // Show the width menu at the pen color button
    	            penWidthMenu.setLocation(penColorButton.getLocationOnScreen());
    	            // The popup is placed at the pen color button's screen location, which
    	            // requires that button to be showing.
    	            penWidthMenu.setVisible(true);
            	}
            });
        }
        
        // Pen thickness menu for pop-up pen width menu
        if (penWidthMenu == null) {
            penWidthMenu = new JPopupMenu();

            // radio button group for the 5 thicknesses to choose from
            ButtonGroup group = new ButtonGroup();
            // The group keeps the width items exclusive. No item starts selected, even though
            // penThickness starts at 2.
            rbmi1 = new JRadioButtonMenuItem(new ImageIcon(getClass().getResource("/ixrilio/icons/w1.gif")));
            group.add(rbmi1);
            rbmi1.addActionListener(this);
            penWidthMenu.add(rbmi1);
            rbmi2 = new JRadioButtonMenuItem(new ImageIcon(getClass().getResource("/ixrilio/icons/w2.gif")));
            group.add(rbmi2);
            rbmi2.addActionListener(this);
            penWidthMenu.add(rbmi2);
            rbmi3 = new JRadioButtonMenuItem(new ImageIcon(getClass().getResource("/ixrilio/icons/w3.gif")));
            group.add(rbmi3);
            rbmi3.addActionListener(this);
            penWidthMenu.add(rbmi3);
            rbmi4 = new JRadioButtonMenuItem(new ImageIcon(getClass().getResource("/ixrilio/icons/w4.gif")));
            group.add(rbmi4);
            rbmi4.addActionListener(this);
            penWidthMenu.add(rbmi4);
            rbmi5 = new JRadioButtonMenuItem(new ImageIcon(getClass().getResource("/ixrilio/icons/w5.gif")));
            group.add(rbmi5);
            rbmi5.addActionListener(this);
            penWidthMenu.add(rbmi5);
        }
		return lineThicknessButton;
	}
	
	private JToggleButton getPenToggleButton() {
        if (penToggleButton == null) {
            penToggleButton = new JToggleButton();
            penToggleButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/pen.gif")));
	        penToggleButton.setToolTipText("Draw Lines, hold shift for straight lines, CTRL for rectangles, and ALT for Elipses/Circles");
            // Starts selected to match the initial PEN mode.
            penToggleButton.setSelected(true);
            penToggleButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		setPenMode(PEN);
            		owner.setCursor();
        			// A null stroke makes the slider use the toolbar's own thickness, with a range
        			// of 1 to 12.
        			SliderModes.PEN_WIDTH.set(PenToolBar.this, null);
            	}
            });
        }
        return penToggleButton;
	}
 
	private JToggleButton getTimerToggleButton() {
        if (timerToggleButton == null) {
        	timerToggleButton = new JToggleButton();
        	timerToggleButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/timer.gif")));
        	timerToggleButton.setToolTipText("Sets object as temporary or permanent");
        	// Reads the fader default, which is true when the key is absent. A true value is
        	// written back, so a missing key ends up stored as true. A false value is left
        	// untouched.
        	boolean defaultFade = PenFrame.configuration.get("DefaultFaderOn", true);
        	if (defaultFade)
        		PenFrame.configuration.set("DefaultFaderOn", true);
        	timerToggleButton.setSelected(defaultFade);
        	timerToggleButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Keeps the owner's timer flag equal to the button state on every click.
            		owner.timer = timerToggleButton.isSelected();
            	}
            });
        }
        return timerToggleButton;
	}
	private JButton getFontButton() {
        if (fontButton == null) {
            fontButton = new JButton();
            fontButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            fontButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/letter.gif")));
            fontButton.setToolTipText("Set the Font");
            fontButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Sets the default cursor on the owner before the font dialog opens.
            		owner.setCursor(Cursor.getDefaultCursor());
            		FontDialog.display();
            	}
            });
        }
		return fontButton;
	}
    
	private JToggleButton getPointerToggleButton() {
        if (pointerToggleButton == null) {
            pointerToggleButton = new JToggleButton();
            pointerToggleButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/pointer.gif")));
            pointerToggleButton.setToolTipText("Pointer used to select items, hold the CTRL key down to toggle selection of other objects");
            pointerToggleButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		setPenMode(POINTER);
                	owner.setCursor();
            	}
            });
        }
        return pointerToggleButton;
	}
	    
	private JToggleButton getSprayerToggleButton() {
        if (sprayerToggleButton == null) {
            sprayerToggleButton = new JToggleButton();
            sprayerToggleButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/texture.gif")));
            sprayerToggleButton.setToolTipText("Spray textures");
            sprayerToggleButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
                    // Asks for a texture before switching mode, and passes the result to the owner
                    // as given.
                    String texture = TextureDialog.getTexture();
                	setPenMode(TEXTURE);
                	owner.setTexture(texture);
                	owner.setCursor();
                	// Switches the slider to texture sizing, with a range of 1 to 450 and ticks of
                	// 10 and 50.
                	SliderModes.RESIZE.set(PenToolBar.this, null);
                }
            });
        }
        return sprayerToggleButton;
	}
    
	private JToggleButton getEraserToggleButton() {
        if (eraserToggleButton == null) {
            eraserToggleButton = new JToggleButton();
            eraserToggleButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/eraser.gif")));
            eraserToggleButton.setToolTipText("Erase items");
            eraserToggleButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
                    setPenMode(ERASER);
                    owner.setCursor();
            	}
            });
        }
        return eraserToggleButton;
	}
	private JToggleButton getFillButton() {
        if (fillToggleButton == null) {
            fillToggleButton = new JToggleButton();
            fillToggleButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/fill.gif")));
            fillToggleButton.setToolTipText("Set Fill Color and toggle if shapes are filled");
            fillToggleButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Turning fill on opens the fill dialog. Turning it off opens nothing and
            		// keeps penFillColor, but getPenFillColor then reports null.
            		if (fillToggleButton.isSelected())
            			PenFillDialog.show(PenToolBar.this);
            	}
            });
        }
        return fillToggleButton;
	}

	/*
	 * Pen settings
	 */
	public Color getPenColor() {
		return penColor;
	}
	public void setPenColor(Color penColor) {
		this.penColor = penColor;
	}
	public int getPenMode() {
		return penMode;
	}
	public void setPenMode(int pMode) {
		// Every mode change also clears the owner's selection.
		this.penMode = pMode;
		owner.unSelectAll();
	}
	public int getPenThickness() {
		return penThickness;
	}
	public void setPenThickness(int pSize) {
		this.penThickness = pSize;
	}
	public int getTextureThickness() {
		return textureThickness;
	}
	public void setTextureThickness(int size) {
		this.textureThickness = size;
	}

	public Color getPenFillColor() {
		// Null when fill is off, so callers see "no fill" without the stored color being lost.
		if (!fillToggleButton.isSelected()) return null; // if the user has selected fill off
		return penFillColor;
	}
	public void setPenFillColor(Color pFillColor) {
		this.penFillColor = pFillColor;
	}
	/*
	 * Sets the PenPanel that owns this Menu
	 */
	public void setOwner(PenPanel ownerPanel) {
		owner = ownerPanel;
	}
	private void formMouseWheelMoved(MouseWheelEvent evt) {                                         
        // Only unit scrolling moves the slider. Block scrolls are ignored.
        if (evt.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL)
            return;
        
        // Integer division by 3 treats three units as one step. A 2-unit scroll becomes 0 and
        // changes nothing.
        int totalScrollAmount = evt.getUnitsToScroll() / 3;
        
        // Larger scroll amounts are multiplied by the slider's minor or major tick spacing
        if (Math.abs(totalScrollAmount) == 2)
        	totalScrollAmount *= imageWidthControl.getMinorTickSpacing();
        else
        if (Math.abs(totalScrollAmount) > 2)
        	totalScrollAmount *= imageWidthControl.getMajorTickSpacing();

        // The slider's model clamps the sum to the current range.
        imageWidthControl.setValue(imageWidthControl.getValue() + totalScrollAmount);
    }
	
	private JToggleButton getGridToggleButton() {
        if (gridToggleButton == null) {
            gridToggleButton = new JToggleButton();
            gridToggleButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/grid.gif")));
            gridToggleButton.setToolTipText("Toggle grid on or off");
            gridToggleButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		owner.repaint();
            	}
            });
        }
        return gridToggleButton;
	}
	private JToggleButton getCirclesToggleButton() {
        if (circlesToggleButton == null) {
            circlesToggleButton = new JToggleButton();
            circlesToggleButton.setIcon(new ImageIcon(getClass().getResource("/ixrilio/icons/circles.gif")));
            circlesToggleButton.setToolTipText("Display concentric rings at 10' spacing");
            circlesToggleButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		setPenMode(CIRCLES);
                	owner.setCursor();
            	}
            });
        }
        return circlesToggleButton;
	}
	
	/**
	 * Linear search using each element's equals. It returns -1 when nothing matches, which
	 * includes a null object in an array without nulls.
	 */
	private static <T> int indexOf(final T[] array, final T object) {
		for (int i = 0; i < array.length; ++i)
			if (array[i].equals(object))
				return i;
		return -1;
	}
	
	/**
	 * Each constant points the shared slider at one property. A null stroke means the toolbar
	 * defaults are used; otherwise the stroke's own values are used.
	 */
	protected static enum SliderModes {
		PEN_WIDTH {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderPenWidth(aPs);
			}
		},
		PEN_COLOR {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderPenColor(aPs);
			}
		},
		PEN_FILL_COLOR {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderPenFillColor(aPs);
			}
		},
		PEN_START_CAP {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderPenStartCap(aPs);
			}
		},
		PEN_END_CAP {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderPenEndCap(aPs);
			}
		},
		RESIZE {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderResize(aPs);
			}
		},
		FONT {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderFont(aPs);
			}
		},
		FONT_SIZE {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderFontSize(aPs);
			}
		},
		FONT_STYLE {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderFontStyle(aPs);
			}
		},
		FONT_COLOR {
			void set(PenToolBar ptb, PenStroke aPs) {
				ptb.setSliderFontColor(aPs);
			}
		};
		
		abstract void set(PenToolBar ptb, PenStroke aPs);
	}
	void setSliderPenWidth(PenStroke aPs) {
		int w = getPenThickness();
		if (aPs != null) w = aPs.getWidth();
		// Width range 1 to 12 with ticks of 1 and 3. A stroke of width 20 lies outside it and is
		// clamped to 12.
		setSliderControl(w, 1, 12, 1, 3);
	}
	void setSliderResize(PenStroke aPs) {
		int w = getTextureThickness();
		if (aPs != null) w = aPs.getWidth();
		setSliderControl(w, 1, 450, 10, 50);
	}
	void setSliderPenColor(PenStroke aPs) {
		// The slider value is a position in FontDialog.Colors, while the maximum comes from
		// FontColors.length. A color not in the list gives -1, and the slider value is left as it
		// was.
		int index = -1;
		if (aPs != null)
			index = indexOf(FontDialog.Colors, aPs.getColor());
		else
			index = indexOf(FontDialog.Colors, getPenColor());
		setSliderControl(index, 0, FontDialog.FontColors.length, 1, 1);
	}
	void setSliderPenFillColor(PenStroke aPs) {
		int index = -1;
		if (aPs != null)
			index = indexOf(FontDialog.Colors, aPs.fillColor);
		else
			index = indexOf(FontDialog.Colors, getPenFillColor());
		// The minimum is -1 here instead of 0. A null fill color yields index -1, which
		// setSliderControl skips, so the previous value remains.
		setSliderControl(index, -1, FontDialog.FontColors.length, 1, 1);
	}
	void setSliderPenStartCap(PenStroke aPs) {
	}
	void setSliderPenEndCap(PenStroke aPs) {
	}
	void setSliderFont(PenStroke aPs) {
		// Same -1 rule: a font name not in FontDialog.Fonts leaves the slider value unchanged.
		int index = -1;
		if (aPs != null)
			index = indexOf(FontDialog.Fonts, aPs.fontName);
		else
			index = indexOf(FontDialog.Fonts, getFontName());
		setSliderControl(index, 0, FontDialog.Fonts.length, 1, 4);
	}
	void setSliderFontSize(PenStroke aPs) {
		// The font size is used directly as the value, in a range of 0 to 100.
		int index = aPs == null ? getFontSize() : aPs.fontSize;
		setSliderControl(index, 0, 100, 1, 2);
	}
	void setSliderFontStyle(PenStroke aPs) {
		int index = -1;
		// The style number is used directly as the slider value, with the maximum taken from the
		// length of FontDialog.FontStyles.
		if (aPs != null)
			index = aPs.fontStyle;
		else
			index = getFontStyle();
		setSliderControl(index, 0, FontDialog.FontStyles.length, 1, 1);
	}
	void setSliderFontColor(PenStroke aPs) {
		int index = -1;
		if (aPs != null)
			index = indexOf(FontDialog.Colors, aPs.fontColor);
		else
			index = indexOf(FontDialog.Colors, getFontColor());
		setSliderControl(index, 0, FontDialog.FontColors.length, 1, 1);
	}
	/**
	 * Sets the range, then the tick spacing, then the value, and only when val is at least 0. A
	 * skipped value is still pulled into the new range by the slider's model, which can itself
	 * trigger owner.sizeChange.
	 */
	private void setSliderControl(int val, int min, int max, int minSpacing, int maxSpacing) {
		imageWidthControl.setMinimum(min);
		imageWidthControl.setMaximum(max);
		imageWidthControl.setMinorTickSpacing(minSpacing);
		imageWidthControl.setMajorTickSpacing(maxSpacing);
		if (val >= 0)
			imageWidthControl.setValue(val);
	}
}

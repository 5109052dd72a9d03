/*
 * Keeps the current text font, style bits and colour, and lets the user change them in a modal
 * dialog that is built once and reused. display first loads the controls from the stored choice
 * and then blocks. OK writes the controls back through takeChoice, while Cancel only hides the
 * dialog, so the stored choice stays. Callers read the result through the getters.
 */
package ixrilio.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The font chooser: font, size, style (with underline and strikethrough) and colour of the text typed on the board.
 * The style value is the one PenStroke paints: 0 plain, 1 bold, 2 italic, 3 bold italic, plus 8 strikethrough and 0x10 underline.
 */
public class FontDialog extends JDialog {
	public static FontDialog theDialog = null;

	public static String[] Fonts = { "Arial", "Times New Roman", "Courier New", "Comic Sans MS", "Verdana",
			"Serif", "SansSerif", "Monospaced" };
	/**
	 * The order matters: each index equals the Font style constant it names (PLAIN 0, BOLD 1,
	 * ITALIC 2, BOLD|ITALIC 3), so the index is passed straight to Font.
	 */
	public static String[] FontStyles = { "Plain", "Bold", "Italic", "Bold Italic" };
	/**
	 * Colors and FontColors are parallel arrays. The box shows FontColors and takeChoice picks
	 * Colors at the same index, so both must keep the same order and length.
	 */
	public static Color[] Colors = { Color.BLACK, Color.BLUE, Color.CYAN, Color.DARK_GRAY, Color.GRAY, Color.GREEN,
			Color.LIGHT_GRAY, Color.MAGENTA, Color.ORANGE, Color.PINK, Color.RED, Color.WHITE, Color.YELLOW };
	public static String[] FontColors = { "Black", "Blue", "Cyan", "Dark Gray", "Gray", "Green",
			"Light Gray", "Magenta", "Orange", "Pink", "Red", "White", "Yellow" };

	public static void buildDialog() {
		if (theDialog == null)
			theDialog = new FontDialog();
	}

	public static void display() {
		buildDialog();
		// Loads the controls before showing, because the modal setVisible call that follows blocks
		// until the dialog is hidden.
		theDialog.showChoice();
		theDialog.setLocationRelativeTo(null);
		theDialog.setVisible(true);
	}

	/**
	 * Holds only the 0 to 3 style; the underline and strikethrough bits are kept in fontStyle
	 * alone. Its size of 11 matches the spinner's starting value.
	 */
	public Font font = new Font("Arial", Font.PLAIN, 11);
	private int fontStyle = Font.PLAIN;
	private Color fontColor = Color.BLACK;

	private JComboBox<String> fontBox = new JComboBox<String>(Fonts);
	/**
	 * Allows sizes 1 to 100 in steps of 1. The model's values are Integers, which takeChoice casts
	 * directly.
	 */
	private JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(11, 1, 100, 1));
	private JComboBox<String> styleBox = new JComboBox<String>(FontStyles);
	private JComboBox<String> colorBox = new JComboBox<String>(FontColors);
	private JCheckBox underlineBox = new JCheckBox("Underline");
	private JCheckBox strikethroughBox = new JCheckBox("Strikethrough");

	public FontDialog() {
		setTitle("Set the Font");
		setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		JPanel choices = new JPanel(new GridLayout(0, 2, 5, 5));
		choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		choices.add(new JLabel("Font:"));
		choices.add(fontBox);
		choices.add(new JLabel("Size:"));
		choices.add(sizeSpinner);
		choices.add(new JLabel("Style:"));
		choices.add(styleBox);
		choices.add(new JLabel("Color:"));
		choices.add(colorBox);
		choices.add(underlineBox);
		choices.add(strikethroughBox);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			takeChoice();
			setVisible(false);
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(choices, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** sets the controls to the current font, so that Cancel leaves it as it was */
	private void showChoice() {
		fontBox.setSelectedItem(font.getName());
		sizeSpinner.setValue(font.getSize());
		// Masking with 3 strips the extra bits, so 0x13 (bold italic, underlined) gives index 3.
		styleBox.setSelectedIndex(fontStyle & 3);
		// indexOf gives -1 for a colour that is not in Colors, and max turns that into 0, which is
		// Black.
		colorBox.setSelectedIndex(Math.max(0, Arrays.asList(Colors).indexOf(fontColor)));
		underlineBox.setSelected((fontStyle & 0x10) != 0);
		strikethroughBox.setSelected((fontStyle & 8) != 0);
	}

	private void takeChoice() {
		int style = styleBox.getSelectedIndex();
		// The Font is made before the extra bits are added, so it receives only a 0 to 3 style.
		font = new Font((String) fontBox.getSelectedItem(), style, (Integer) sizeSpinner.getValue());
		if (underlineBox.isSelected())
			style |= 0x10;
		if (strikethroughBox.isSelected())
			style |= 8;
		// For example, Bold with Strikethrough gives 1 | 8 = 9, and Italic with Underline gives 2
		// | 0x10 = 18.
		fontStyle = style;
		fontColor = Colors[colorBox.getSelectedIndex()];
	}

	public String getFontName() {
		return font.getName();
	}

	public int getFontSize() {
		return font.getSize();
	}

	/**
	 * Returns the full style including the extra bits, which font.getStyle() lacks.
	 */
	public int getFontStyle() {
		return fontStyle;
	}

	public Color getFontColor() {
		return fontColor;
	}
}

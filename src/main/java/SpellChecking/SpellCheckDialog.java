/*
 * Provides one shared modal text editor with a spelling check. buildDialog creates the instance
 * once, a caller loads text with setText, display blocks until OK, Cancel or the close box hides
 * the dialog, and getText then returns the result. The word-list checker is built on the first
 * check and kept for later ones.
 */
package SpellChecking;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.event.SpellChecker;
import com.swabunga.spell.swing.JTextComponentSpellChecker;

import ixrilio.PenFrame;

/**
 * Edits the text of a text object and checks its spelling against the system's word list.
 * OK hands back the edited text; Cancel hands back "", which leaves the text object as it was.
 */
public class SpellCheckDialog extends JDialog {
	/**
	 * Stays null until buildDialog runs; display does not build it, so buildDialog must be called
	 * first.
	 */
	public static SpellCheckDialog theDialog = null;
	static final String WORDS = "/usr/share/dict/words";

	public static void buildDialog(PenFrame pf) {
		if (theDialog == null)
			theDialog = new SpellCheckDialog(pf);
	}

	public static void display() {
		theDialog.setLocationRelativeTo(theDialog.getOwner());
		// Because the dialog is modal, this call returns only once OK, Cancel or the close box
		// hides the dialog.
		theDialog.setVisible(true);
	}

	private JTextArea textArea = new JTextArea(6, 40);
	/**
	 * The result getText returns. It holds the setText value until OK copies the area's contents
	 * or Cancel empties it, so closing with the close box hands back the original string.
	 */
	private String text = "";
	private JTextComponentSpellChecker checker = null;

	public SpellCheckDialog(PenFrame owner) {
		super(owner, "Edit Text", true);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		JButton checkButton = new JButton("Check Spelling");
		checkButton.addActionListener(e -> checkSpelling());
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			text = textArea.getText();
			setVisible(false);
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> {
			text = "";
			setVisible(false);
		});
		JPanel buttons = new JPanel();
		buttons.add(checkButton);
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public void setText(String s) {
		text = s;
		textArea.setText(s);
	}

	public String getText() {
		return text;
	}

	/** offers a replacement for each word the word list does not know */
	private void checkSpelling() {
		try {
			// The checker is built on first use and then reused. If reading the word list throws,
			// checker stays null and the next click tries again.
			if (checker == null)
				checker = new JTextComponentSpellChecker(new SpellDictionaryHashMap(new File(WORDS)));
			// spellCheck works through the text area itself, offering replacements there. The
			// message appears only when it reports SPELLCHECK_OK.
			if (checker.spellCheck(textArea) == SpellChecker.SPELLCHECK_OK)
				JOptionPane.showMessageDialog(this, "No spelling errors found", "Spelling", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			// The error is logged and reported, and the dialog stays open with its text as it was.
			PenFrame.logError(e);
			JOptionPane.showMessageDialog(this, "The word list " + WORDS + " could not be read", "Spelling",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}

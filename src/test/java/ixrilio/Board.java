package ixrilio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Starts the program as its users do and reaches into its windows for the tests. */
public class Board {

	/** PenFrame.main in a fresh working state (no ixrilio.ini), returning its shown window */
	public static PenFrame start(String... args) throws Exception {
		// Settings left by an earlier run would otherwise be read at start.
		new File("ixrilio.ini").delete();
		PenFrame.main(args);
		PenFrame pf = waitFor(() -> (PenFrame) window(w -> w instanceof PenFrame));
		// start returns only once the spell-check dialog has also been made.
		waitFor(() -> SpellChecking.SpellCheckDialog.theDialog);
		return pf;
	}

	/** a free port on this machine */
	public static int freePort() throws Exception {
		// Port 0 lets the system pick a port. The socket closes on return, so the port is free but
		// not reserved.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Connection > Host or Connect...: starts hosting on the port, or connects to 127.0.0.1 on it */
	public static void connect(PenFrame pf, String name, String address, boolean hosting, Object port)
			throws Exception {
		// The address is set in the settings before the dialog opens. The dialog's fields are not
		// used for it.
		PenFrame.configuration.set("email", address);
		click(menu(pf, "Host or Connect..."));
		// theDialog exists before it shows, so wait until it is showing.
		ConnectionDialog d = waitFor(() -> ConnectionDialog.theDialog.isShowing() ? ConnectionDialog.theDialog : null);
		edt(() -> {
			component(d, javax.swing.JTextField.class, f -> "Enter your display name".equals(f.getToolTipText()))
					.setText(name);
			component(d, javax.swing.JTextField.class, f -> "Port to communicate on".equals(f.getToolTipText()))
					.setText(String.valueOf(port));
			javax.swing.JCheckBox host = component(d, javax.swing.JCheckBox.class, b -> "Hosting".equals(b.getText()));
			// doClick rather than setSelected, so the box's action listeners run as for a user's
			// click.
			if (host.isSelected() != hosting)
				host.doClick();
			// The first combo box in the dialog is taken as the address list.
			component(d, javax.swing.JComboBox.class, c -> true).setSelectedItem("127.0.0.1");
		});
		click(button(d, "Start"));
	}

	/** hosts a session on the port as the teacher, returning when the server runs */
	public static void host(PenFrame pf, int port) throws Exception {
		connect(pf, "Teacher", "teacher@school.example", true, port);
		// The connection may exist before its server runs.
		waitFor(() -> PenFrame.getConnection() != null && PenFrame.getConnection().running);
	}

	/** a stroke through the points, as another instance would send it or a file hold it */
	public static PenStroke stroke(int mode, int page, int... xy) {
		JPanel source = new JPanel();
		// The first pair starts the stroke and each further pair adds a point. xy needs an even
		// length of at least 2. The event's time is the pair's index, e.g. 0, 2, 4.
		PenStroke p = new PenStroke(new MouseEvent(source, 0, 1, 0, xy[0], xy[1], 1, false));
		p.setDrawMode(mode);
		p.setPage(page);
		for (int i = 2; i < xy.length; i += 2)
			p.add(new MouseEvent(source, 0, i, 0, xy[i], xy[i + 1], 1, false));
		return p;
	}

	public static PenStroke text(int page, String text) {
		PenStroke p = stroke(PenStroke.TEXT, page, 5, 20);
		p.setTextValue(text);
		return p;
	}

	/** polls on the event thread until the answer is neither null nor false */
	public static <T> T waitFor(Callable<T> answer) throws Exception {
		// Give up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// These are made fresh each round, so a timeout reports the last round's exception as
			// its cause.
			AtomicReference<T> result = new AtomicReference<T>();
			AtomicReference<Exception> failure = new AtomicReference<Exception>();
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(answer.call());
				} catch (Exception e) {
					failure.set(e);
				}
			});
			T t = result.get();
			// A Boolean answer of false counts as not yet.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting", failure.get());
			Thread.sleep(50);
		}
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** runs a user's action on the event thread; returns when it is done or has opened a modal dialog */
	public static void act(Runnable r) throws Exception {
		// The empty task runs only after r has finished. If r opens a modal dialog, the dialog's
		// own event loop runs the empty task instead, so the test can go on while r waits. A plain
		// invokeAndWait of r would block until the dialog closed.
		SwingUtilities.invokeLater(r);
		edt(() -> {
		});
	}

	public static void click(AbstractButton button) throws Exception {
		act(button::doClick);
	}

	/** the toolbar button whose tool tip starts with the text */
	public static AbstractButton tool(PenFrame pf, String tip) {
		return component(pf.toolBar.getJToolBar(), AbstractButton.class,
				b -> b.getToolTipText() != null && b.getToolTipText().startsWith(tip));
	}

	public static Window window(Predicate<Window> which) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && which.test(w))
				return w;
		return null;
	}

	public static JDialog dialog(String title) throws Exception {
		return waitFor(() -> (JDialog) window(w -> w instanceof JDialog && title.equals(((Dialog) w).getTitle())));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T component(Container root, Class<T> type, Predicate<T> which) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && which.test((T) c))
				return (T) c;
			if (c instanceof Container) {
				T found = component((Container) c, type, which);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** a component in any shown window, popup menus included */
	public static <T extends Component> T anywhere(Class<T> type, Predicate<T> which) {
		for (Window w : Window.getWindows()) {
			T found = w.isShowing() ? component(w, type, which) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** the menu item of the window's menu bar with this text */
	public static JMenuItem menu(PenFrame pf, String text) {
		for (int i = 0; i < pf.getJMenuBar().getMenuCount(); i++) {
			JMenuItem item = menu(pf.getJMenuBar().getMenu(i), text);
			if (item != null)
				return item;
		}
		return null;
	}

	private static JMenuItem menu(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			// A submenu's items are searched before the submenu's own text is compared.
			JMenuItem item = c instanceof JMenu ? menu((JMenu) c, text) : null;
			if (item == null && c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				item = (JMenuItem) c;
			if (item != null)
				return item;
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return component(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** waits for a message box with this title, returns its message and presses the button */
	public static String answer(String title, String buttonText) throws Exception {
		JDialog d = dialog(title);
		JOptionPane pane = component(d.getContentPane(), JOptionPane.class, p -> true);
		click(button(pane, buttonText));
		// The message is still readable after the pane's dialog is closed.
		return String.valueOf(pane.getMessage());
	}

	/** picks the file in the file chooser that has opened */
	public static void choose(File file) throws Exception {
		JFileChooser chooser = waitFor(() -> anywhere(JFileChooser.class, c -> true));
		act(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
	}

	/** the mails the OutlookSender stand-in has filed in outbox/, oldest first, without their attachments */
	public static java.util.List<File> outbox() throws Exception {
		File[] files = new File("outbox").listFiles(f -> f.getName().matches("mail-[0-9-]+\\.txt"));
		// listFiles gives null when outbox/ does not exist, which is taken as no mails.
		java.util.List<File> mails = new java.util.ArrayList<>(java.util.Arrays.asList(files == null ? new File[0] : files));
		// Mails filed within the same clock tick keep the listing's order.
		mails.sort(java.util.Comparator.comparingLong(File::lastModified));
		return mails;
	}

	/** the lines of a mail and a check that the copy beside it holds the file it attached */
	public static java.util.List<String> mail(File mail, File attached) throws Exception {
		// For example, mail-1.txt with "IxriLio Error Log.txt" attached has its copy in
		// "mail-1-IxriLio Error Log.txt".
		File copy = new File(mail.getPath().replace(".txt", "-" + attached.getName()));
		org.junit.jupiter.api.Assertions.assertArrayEquals(java.nio.file.Files.readAllBytes(attached.toPath()),
				java.nio.file.Files.readAllBytes(copy.toPath()));
		return java.nio.file.Files.readAllLines(mail.toPath());
	}

	public static void mouse(PenPanel panel, int id, int x, int y, int modifiers, int clicks) throws Exception {
		act(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, x, y, clicks,
				false, MouseEvent.BUTTON1)));
	}

	/** a press, a drag through the middle and a release, as a user draws */
	public static void draw(PenPanel panel, int x1, int y1, int x2, int y2, int modifiers) throws Exception {
		mouse(panel, MouseEvent.MOUSE_PRESSED, x1, y1, modifiers | InputEvent.BUTTON1_DOWN_MASK, 1);
		// From (100,100) to (200,160) the drag passes through (150,130).
		mouse(panel, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, modifiers | InputEvent.BUTTON1_DOWN_MASK, 0);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, x2, y2, modifiers | InputEvent.BUTTON1_DOWN_MASK, 0);
		// The release no longer carries BUTTON1_DOWN_MASK because the button is up.
		mouse(panel, MouseEvent.MOUSE_RELEASED, x2, y2, modifiers, 1);
	}

	/**
	 * Only press and release are sent for each character, with no KEY_TYPED event.
	 */
	public static void type(PenPanel panel, String text) throws Exception {
		for (char c : text.toCharArray())
			key(panel, KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
	}

	public static void key(PenPanel panel, int code, char c, int modifiers) throws Exception {
		act(() -> {
			long now = System.currentTimeMillis();
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, now, modifiers, code, c));
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_RELEASED, now, modifiers, code, c));
		});
	}
}

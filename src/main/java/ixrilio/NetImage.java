/*
 * Wraps an AWT image together with what is needed to rebuild it (raw file bytes, PNG bytes, a
 * serialized Image, a URL string or a cache id), chosen by the int code field. Instances are
 * cached by name in the static table loaded, which the factory methods consult first and the
 * constructors fill. writeTo and createFrom write and read a compact record: bytes-based codes
 * carry their data inline, while URL and PRELOADED records carry only the name and are resolved
 * through the cache. getImage blocks until the toolkit reports the pixels complete, cooperating
 * with imageUpdate through the object's monitor. The class also offers the image to the clipboard
 * in image flavor.
 */
package ixrilio;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class NetImage implements Serializable, ImageObserver, Transferable {
	static final long serialVersionUID = 3063522687678687451L;
	/**
	 * Keyed by file name, URL text or id; createFrom also resolves URL and PRELOADED records
	 * through this table, so an entry must exist or the name must parse as a URL.
	 */
	public static Hashtable<String, NetImage> loaded = new Hashtable<String, NetImage>(); // names and images
	private String name = null;

	/**
	 * On a failed read, the constructor returns without registering, but this method still caches
	 * and returns the instance, whose image is null.
	 */
	public static NetImage getImage(String fileName) {
		if (loaded.containsKey(fileName))
			return loaded.get(fileName);
		NetImage nIcon = new NetImage(fileName);
		loaded.put(fileName, nIcon);
		return nIcon;
	}

	/**
	 * A malformed URL shows a dialog and yields null; a known key returns the cached instance
	 * without parsing.
	 */
	public static NetImage getURLImage(String s) {
		NetImage image = null;

		if (loaded.containsKey(s))
			return loaded.get(s);
		try {
			URL aURL = new URL(s);
			image = getImage(aURL, s);
			loaded.put(s, image);
		}
		catch (MalformedURLException e) {
			JOptionPane.showMessageDialog(null, e.toString(), "Malformed URL Exception", JOptionPane.ERROR_MESSAGE);
			image = null;
		}
		return image;
	} // getURLImage

	/**
	 * Unlike the file version, an instance whose toolkit image is null is neither cached nor
	 * returned.
	 */
	public static NetImage getImage(URL aURL, String s) {
		if (loaded.containsKey(s))
			return loaded.get(s);

		NetImage nIcon = new NetImage(aURL, s);
		if (nIcon.image == null)
			return null;
		loaded.put(s, nIcon);
		return nIcon;
	} // getImage

	/**
	 * Converts the image to PNG bytes so writeTo can store it under BUFFER_ENCODED; the instance
	 * gets an empty name and is not put in loaded.
	 */
	public NetImage(Image i) {
		code = BUFFER_ENCODED; // PNG bytes, for any kind of image
		name = "";
		image = i;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (!(image instanceof RenderedImage)) { // a toolkit image: its pixels go in a buffered image, to be encoded
			ImageIcon icon = new ImageIcon(i); // waits for the pixels
			image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			image.getGraphics().drawImage(icon.getImage(), 0, 0, null);
		}

		try {
			ImageIO.write((BufferedImage) image, "png", os);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		// If the PNG write fails, bytes holds only what reached the stream before the failure.
		bytes = os.toByteArray();
	} // constructor with image passed to it

	/**
	 * Only the id is written by writeTo, so reading this record back depends on the same id still
	 * being in loaded.
	 */
	public NetImage(ImageIcon i, String id) {

		code = PRELOADED;
		name = id;
		image = i.getImage();
		loaded.put(name, this);
	}

	private NetImage(String fileName) {

		name = fileName;
		code = FILE_STREAM_ENCODED;
		File f = new File(fileName);
		// The whole file is read into one array, its length cast to int.
		int len = (int) f.length();
		bytes = new byte[len];
		try (FileInputStream fis = new FileInputStream(fileName)) {
			fis.read(bytes, 0, len);
		}
		catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, e.toString(), "File Not Found", JOptionPane.ERROR_MESSAGE);
			image = null;
			return;
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(null, e.toString(), "IO Exception", JOptionPane.ERROR_MESSAGE);
			image = null;
			return;
		}

		// Decoding starts here, and the name is registered only after the read succeeded.
		prepareImage();
		loaded.put(fileName, this);
	} // constructor from filename

	private NetImage(URL url, String s) {
		code = URL_ENCODED;
		name = s;
		image = Toolkit.getDefaultToolkit().createImage(url);
		// Passing this as observer lets imageUpdate flag completion for getImage.
		Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
		loaded.put(name, this);
	} // constructor from URL

	/**
	 * Transient, so after Java deserialization it is null and getImage rebuilds it from code, name
	 * and bytes.
	 */
	private transient Image image = null;
	private transient boolean imageLoaded = false;
	byte[] bytes = null;
	/**
	 * These codes are the first int of each record written by writeTo and are switched on by
	 * createFrom, so their values fix the stored format.
	 */
	int code = FILE_STREAM_ENCODED;
	private static final int TRANSFER_ENCODED = 0;
	private static final int FILE_STREAM_ENCODED = 1;
	private static final int PASTE_ENCODED = 2;
	@SuppressWarnings("unused")
	private static final int UID_PASTE_ENCODED = 3;	// unused
	private static final int URL_ENCODED = 4;
	private static final int PRELOADED = 5;
	private static final int BUFFER_ENCODED = 6;

	/**
	 * PASTE_ENCODED bytes hold a Java-serialized Image; every other code is treated as encoded
	 * image file data for the toolkit.
	 */
	private void prepareImage() {

		if (code == PASTE_ENCODED) {
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			try {
				ObjectInputStream input = new ObjectInputStream(is);
				image = (Image) input.readObject();
				input.close();
			}
			catch (ClassNotFoundException e) {

				PenFrame.logError(e);
			}
			catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.toString(), "IO Exception", JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			image = Toolkit.getDefaultToolkit().createImage(bytes);
		}
		Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
	} // prepareImage

	/*
	 * Force image to complete acquisition before returning...
	 * 
	 * but may still be loading anyway since it happens on the creation in
	 * multiple threads.
	 */
	public synchronized Image getImage() {
		// A null image is rebuilt by code: URL records reload from name, PRELOADED copies the
		// image of the cached instance with the same name, the rest decode bytes.
		if (image == null) {
			URL aURL;
			if (code == URL_ENCODED) {
				try {
					aURL = new URL(name);
				}
				catch (MalformedURLException e) {
					JOptionPane.showMessageDialog(null, e.toString(), "Malformed URL Exception", JOptionPane.ERROR_MESSAGE);
					return null;
				}
				image = Toolkit.getDefaultToolkit().createImage(aURL);
				Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
			}
			else if (code == PRELOADED)
				image = loaded.get(name).image;
			else
				prepareImage(); // decode from the stored bytes
		}

		// wait(100) releases the monitor so imageUpdate can run and notify; the timeout rechecks
		// checkImage in case no callback comes. Since ERROR (64) and ABORT (128) exceed ALLBITS
		// (32), a failed load also ends the loop.
		int r = Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null);
		while (!imageLoaded && r < ALLBITS) {
			try {
				wait(100);
			}
			catch (InterruptedException e) {
				PenFrame.logError(e);
			}
			r = Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null);
		}
		imageLoaded = true;
		return image;
	} // getImage

	public synchronized boolean imageUpdate(Image img,
											int infoflags,
											int x,
											int y,
											int width,
											int height) {
		// Returning false tells the toolkit no further updates are wanted for this image.
		if ((infoflags&ALLBITS)>0) {
			imageLoaded = true;
			notify();
			return false;
		}
		return true;
	} // imageUpdate

/**
 * Used by createFrom, which sets code, name and bytes itself.
 */
public NetImage() {
}

/**
 * Record layout: int code, int name length, the name as two-byte chars, then for byte-carrying
 * codes an int length and the bytes. Example: code 4 with name "ab" takes 4 + 4 + 4 = 12 bytes.
 */
void writeTo(DataOutputStream dos) throws IOException {
	dos.writeInt(code);
	if (name == null)
		name = "";
	dos.writeInt(name.length());
	if (name.length() >0)
	dos.writeChars(name);
	switch (code) {
	case URL_ENCODED:
	case PRELOADED:
		// write just the name, already done.
		break;
		
	case TRANSFER_ENCODED:
	case FILE_STREAM_ENCODED:
	case PASTE_ENCODED:
	case BUFFER_ENCODED:
		dos.writeInt(bytes.length);
		dos.write(bytes, 0, bytes.length);
		break;
	}

} // writeTo

/**
 * Byte-carrying codes build a fresh, uncached instance and start decoding; URL and PRELOADED go
 * through getURLImage so a cached instance is reused. Any other code reads only the header and
 * returns null.
 */
static NetImage createFrom(DataInputStream dis) throws IOException {
	NetImage image = null;

	int code = dis.readInt();
	int size = dis.readInt();
	String name = "";
	for (int i = 0; i < size; i++)
		name += dis.readChar();

	switch (code) {

	case TRANSFER_ENCODED:
	case FILE_STREAM_ENCODED:
	case PASTE_ENCODED:
	case BUFFER_ENCODED:
		image = new NetImage();
		image.code = code;
		image.name = name;
		size = dis.readInt();
		image.bytes = new byte[size];
		dis.readFully(image.bytes, 0, size);
		image.prepareImage();
		break;

	case URL_ENCODED:
	case PRELOADED:
		image = NetImage.getURLImage(name);
		break;
	}
	return image;
} // createFrom

@Override
public DataFlavor[] getTransferDataFlavors() {
	DataFlavor [] df = {DataFlavor.imageFlavor};
	return df;
}

@Override
public boolean isDataFlavorSupported(DataFlavor flavor) {
	return DataFlavor.imageFlavor.equals(flavor);
}

/**
 * Returns the image field as it stands, without the waiting or rebuilding that getImage does.
 */
@Override
public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
	if (DataFlavor.imageFlavor.equals(flavor) == false)
		throw new UnsupportedFlavorException(flavor);
	return image;
}

} // NetImage

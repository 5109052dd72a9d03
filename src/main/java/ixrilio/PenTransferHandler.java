/*
 * Moves images and text between Swing drag-and-drop or clipboard transfers and a PenPanel. On
 * import, importData prefers the image flavor: an image is wrapped in a NetImage and added to the
 * panel. The exception is a direct-color image whose pixels are all black when the transfer also
 * offers a string; then that string is pasted instead. Without an image flavor, the best text
 * flavor is read line by line into one string. The black-pixel scan reports its row through the
 * shared field y to a progress bar, which tasks queued on the event thread update.
 */
package ixrilio;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import ixrilio.net.TransmissionProgressBar;

public class PenTransferHandler extends TransferHandler 
implements Transferable {
	// support for images and text
	private static final DataFlavor[] flavors = {
		DataFlavor.imageFlavor, DataFlavor.stringFlavor  
	};

	/**
	 * List view of flavors, so isDataFlavorSupported can use contains instead of a loop.
	 */
	private static final List<DataFlavor> supportedFlavors = Arrays.asList(flavors);
	
	/**
	 * Image handed out by getTransferData; createTransferable resets it and each image import
	 * overwrites it.
	 */
	private Image image;
	/*
	 * current row of the image scan, read by the progress bar task
	 */
	private int y;

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	@Override
	public int getSourceActions(JComponent c) {
		// Only copying is offered when this handler is the source.
		return COPY;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] flavor) {
		// Only a PenPanel accepts a transfer, and then it is enough that any one offered flavor is
		// the image or string flavor.
		if(!(comp instanceof PenPanel))
			return false;
		int n = flavor.length;
		for (int i = 0; i < n; i++) {
			if (isDataFlavorSupported(flavor[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Component-free check: true as soon as the transferable offers the image or the string
	 * flavor, false for an empty flavor list.
	 */
	public static boolean canImport(Transferable t) {
		for (DataFlavor flavor: flavors) {
			if(t.isDataFlavorSupported(flavor))
				return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	@Override
	public Transferable createTransferable(JComponent comp) {
		image = null;
		Icon icon = null;

		if (icon instanceof ImageIcon) {
			image = ((ImageIcon)icon).getImage();
			return this;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
	 */
	@Override
	public boolean importData(JComponent comp, Transferable t) {

		canImport(comp, t.getTransferDataFlavors());
		DataFlavor[] externalFlavors = t.getTransferDataFlavors();
		// selectBestTextFlavor returns null when no offered flavor is text, and then only the
		// image branch can import anything.
		DataFlavor bestTextFlavor = DataFlavor.selectBestTextFlavor(externalFlavors);

		PenPanel panel = null;
		if (comp instanceof PenPanel)
			panel = (PenPanel)comp;

		if(panel == null)
			return false;

		try {
			// The image flavor wins when both are offered, so text is used only in the all-black
			// case below or when no image is offered.
			if (t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				t.getTransferData(DataFlavor.imageFlavor);
				image = (Image)t.getTransferData(DataFlavor.imageFlavor);
				// an all-black image that also carries text: paste the text instead
				if (image instanceof BufferedImage) {
					BufferedImage bimage = (BufferedImage)image;
					ColorModel cm = bimage.getColorModel();
					// The full pixel scan runs only for direct-color images, and the string flavor
					// is checked only after the scan reports all black.
					if (cm instanceof DirectColorModel && allBlack(bimage)
							&& t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						String txt = (String) t.getTransferData(DataFlavor.stringFlavor);
						panel.addClipboardText(txt);
						return true;
					}
				}
				NetImage ni = new NetImage(image);
				panel.addImage(ni);
				return true;				
			} else if (bestTextFlavor != null) {
				String txt = getText(bestTextFlavor.getReaderForText(t));
				panel.addClipboardText(txt);
				return true;
			} 
		} catch (UnsupportedFlavorException e) {
			PenFrame.logError(e);
		} catch (IOException e) {
			PenFrame.logError(e);
		}
		return false;
	}

	protected String getText(Reader r) {
		String txt = "";
		try (BufferedReader br = new BufferedReader(r)) {
			// Each line gets a trailing newline: lines "a" and "b" build "a\nb\n", returned as
			// "a\nb". A read error is logged and the text read so far is kept.
			for(String line = br.readLine(); line != null; line = br.readLine()) {
				txt += line + "\n";
			}
		} catch (IOException e) {
			PenFrame.logError(e);
		}
		return txt.isEmpty() ? txt : txt.substring(0, txt.length() - 1); // the lines, less the last line's break
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor) {
		if (DataFlavor.imageFlavor.equals(flavor)) { // the image is all this transferable holds
			return image;
		}
		return null;
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Matching uses DataFlavor.equals through the list, so only the image and string flavors
		// pass.
		if(supportedFlavors.contains(flavor))
			return true;
		return false;
	}
	
	/*
	 * check if an image is all black
	 */
	private boolean allBlack(BufferedImage image) {
		// Returns true when every pixel has zero red, green and blue. It stops at the first
		// non-black pixel.
		int rgb;
		int w = image.getWidth();
		int h = image.getHeight();
		TransmissionProgressBar bar = new TransmissionProgressBar();
		bar.setMaximum(h);
		SwingUtilities.invokeLater(new ShowProgressBar(this, bar));
		for (y = 0; y < h; ++y) {
			// One update task is queued per row; each reads y when it runs, not when it was
			// queued, so it may show a later row.
			SwingUtilities.invokeLater(new UpdateProgressBar(this, bar));
			for (int x = 0; x < w; ++x) {
				// The mask drops alpha, so any pixel with a zero colour part counts as black:
				// 0xFF000001 masks to 1 and ends the scan, while 0x80000000 masks to 0.
				rgb = image.getRGB(x, y) & 0xffffff;
				if (rgb > 0) {
					// Stopping is queued on both exits, so the bar is stopped whether or not a
					// coloured pixel was found.
					SwingUtilities.invokeLater(bar::stop);
					return false;
				}
			}
		}
		SwingUtilities.invokeLater(bar::stop);
		return true;
	}

	private static class ShowProgressBar implements Runnable {
		final TransmissionProgressBar bar;
		final PenTransferHandler handler;

		ShowProgressBar(PenTransferHandler handler, TransmissionProgressBar bar) {
			this.handler = handler;
			this.bar = bar;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			bar.setVisible(true);
		}

	}

	private static class UpdateProgressBar implements Runnable {
		final TransmissionProgressBar bar;
		final PenTransferHandler handler;

		UpdateProgressBar(PenTransferHandler handler, TransmissionProgressBar bar) {
			this.handler = handler;
			this.bar = bar;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Reads the handler's current scan row, which the scanning thread keeps changing.
			bar.setValue(handler.y);
		}

	}

}

package ixrilio;

import ixrilio.net.TransmissionProgressBar;

class PenTransferHandlerClosure implements Runnable {
	final TransmissionProgressBar bar;
	final PenTransferHandler handler;
	
	PenTransferHandlerClosure(PenTransferHandler handler, TransmissionProgressBar bar) {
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

package ixrilio;

import ixrilio.net.TransmissionProgressBar;

class PenTransferHandlerClosure2 implements Runnable {
	final TransmissionProgressBar bar;
	final PenTransferHandler handler;

	PenTransferHandlerClosure2(PenTransferHandler handler, TransmissionProgressBar bar) {
		this.handler = handler;
		this.bar = bar;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		bar.setValue(PenTransferHandler.access$000(handler));
	}

}

package ixrilio;

import java.io.Serializable;

/**
 * The board's property page, written after the strokes in every .pen file and read back with them.
 */
public class IxriLioPropertyPage implements Serializable {
	private static final long serialVersionUID = 1L;
}

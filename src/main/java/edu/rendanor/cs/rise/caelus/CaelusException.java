package edu.rendanor.cs.rise.caelus;

import edu.rendanor.cs.rise.RiseException;

/**
 * Exception specific to Caelus.
 */
public class CaelusException extends RiseException {

	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 10L;

	/**
	 * Constructs an initially null exception.
	 */
	public CaelusException() { }

	/**
	 * Constructs an exception with a detailed message.
	 * 
	 * @param message
	 *            the detailed message
	 */
	public CaelusException(String message) { super(message); }

	/**
	 * Constructs an exceptoin with a parent throwable (cause).
	 * 
	 * @param cause
	 *            the root cause
	 */
	public CaelusException(Throwable cause) { super(cause); }

	/**
	 * Constructs an exception with a detailed message and cause.
	 * 
	 * @param message
	 *            the detailed message
	 * @param cause
	 *            the root cause
	 */
	public CaelusException(String message, Throwable cause) { super(message, cause); }
}

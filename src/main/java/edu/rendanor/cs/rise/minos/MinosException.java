package edu.rendanor.cs.rise.minos;

import edu.rendanor.cs.rise.RiseException;

/**
 * Exception specific to Minos.
 */
public class MinosException extends RiseException {

	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 10L;

	/**
	 * Constructs an initially null exception.
	 */
	public MinosException() { }

	/**
	 * Constructs an exception with a detailed message.
	 * 
	 * @param message
	 *            the detailed message
	 */
	public MinosException(String message) { super(message); }

	/**
	 * Constructs an exceptoin with a parent throwable (cause).
	 * 
	 * @param cause
	 *            the root cause
	 */
	public MinosException(Throwable cause) { super(cause); }

	/**
	 * Constructs an exception with a detailed message and cause.
	 * 
	 * @param message
	 *            the detailed message
	 * @param cause
	 *            the root cause
	 */
	public MinosException(String message, Throwable cause) { super(message, cause); }
}

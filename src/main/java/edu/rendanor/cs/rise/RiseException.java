package edu.rendanor.cs.rise;

/**
 * Exception Class for RiSE Library
 */
public class RiseException extends Exception {

	/**
	 * Create a new RiseException with no detail message.
	 */
	public RiseException() {
		// Every constructor hands straight to the Exception constructor of the same shape, so
		// message and cause behave as in Exception.
		super();
	}

	/**
	 * Create a new RiseException with a detail messages.
	 *
	 * @param message the detail message
	 */
	public RiseException(String message) {
		super(message);
	}

	/**
	 * Create a new RiseException with a cause.
	 *
	 * @param cause the cause
	 */
	public RiseException(Throwable cause) {
		super(cause);
	}

	/**
	 * Create a new RiseException with a detail message and a cause.
	 *
	 * @param message the detail message
	 * @param cause the cause
	 */
	public RiseException(String message, Throwable cause) {
		super(message, cause);
	}
}

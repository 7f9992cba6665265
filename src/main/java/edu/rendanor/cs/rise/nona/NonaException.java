package edu.rendanor.cs.rise.nona;

import edu.rendanor.cs.rise.RiseException;

/**
 * A failure of a nona plugin. A fatal failure ends the run; a failure that is not fatal (a
 * plugin missing an option it can do without, such as a name) is reported and the run goes on
 * without that plugin. Without the flag a failure is fatal.
 */
public class NonaException extends RiseException {

	private static final long serialVersionUID = 1L;

	private final boolean fatal;

	public NonaException(String message) {
		// Failures are fatal by default. Only the constructors taking the flag can make one that
		// lets the run go on.
		this(message, true);
	}

	public NonaException(String message, boolean fatal) {
		super(message);
		this.fatal = fatal;
	}

	public NonaException(Throwable cause) {
		this(cause, true);
	}

	public NonaException(Throwable cause, boolean fatal) {
		// The message is the cause's own message, which may be null.
		super(cause.getMessage(), cause);
		this.fatal = fatal;
	}

	public boolean isFatal() {
		return fatal;
	}
}

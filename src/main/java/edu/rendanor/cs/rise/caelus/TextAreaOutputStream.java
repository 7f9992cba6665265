/*
 * Redirects bytes written to an output stream into a JTextArea by appending decoded text through
 * this package's SwingUtilities helper. Each write wraps its append in a Runnable passed to
 * dispatchAndWait and rethrows any CaelusException as an IOException. Flush queues a repaint
 * through dispatchLater instead.
 */
package edu.rendanor.cs.rise.caelus;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * A stream that broadcasts to a JTextArea.
 */
public class TextAreaOutputStream extends OutputStream {

	/**
	 * The text area.
	 */
	private final JTextArea text;

	/**
	 * Constructor.
	 * 
	 * @param text
	 *            the text are to use
	 */
	public TextAreaOutputStream(JTextArea text) {
		this.text = text;
	}

	@Override
	public void write(int b) throws IOException {
		// Copied into a final local so the anonymous Runnable can capture it.
		final int in = b;
		try {
			// The int is cast straight to a char, so writing 65 appends "A".
			SwingUtilities.dispatchAndWait(new Runnable() {
				@Override
				public void run() {
					// Not super efficient
					text.append(String.valueOf((char) in));
				}
			});
		} catch (CaelusException e) {
			throw new IOException("Unable to update text area.", e);
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		final byte bytes[] = b;
		try {
			SwingUtilities.dispatchAndWait(new Runnable() {
				@Override
				public void run() {
					// The String constructor decodes the whole array with the platform default
					// charset.
					text.append(new String(bytes));
				}
			});
		} catch (CaelusException e) {
			throw new IOException("Unable to update text area.", e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		final byte bytes[] = b;
		final int offset = off;
		final int length = len;
		try {
			SwingUtilities.dispatchAndWait(new Runnable() {
				@Override
				public void run() {
					// Only bytes at indices offset through offset + length - 1 are decoded.
					text.append(new String(bytes, offset, length));
				}
			});
		} catch (CaelusException e) {
			throw new IOException("Unable to update text area.", e);
		}
	}

	@Override
	public void flush() {
		// Does not wait for the repaint, unlike the write methods.
		SwingUtilities.dispatchLater(new Runnable() {
			@Override
			public void run() {
				text.repaint();
			}
		});
	}
}

package edu.rendanor.cs.rise.caelus;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs tasks on the Swing event dispatch thread.
 */
public class SwingUtilities {

	/**
	 * Runs the task on the event dispatch thread and waits until it is done. On the event dispatch
	 * thread itself the task runs at once, since waiting there would never end.
	 * 
	 * @param task
	 *            the task to run
	 * @throws CaelusException
	 *             if the task throws, or the wait is interrupted
	 */
	public static void dispatchAndWait(Runnable task) throws CaelusException {
		// Calling EventQueue.invokeAndWait on the dispatch thread throws an Error, so the task
		// runs directly. Its exceptions then propagate unwrapped.
		if (EventQueue.isDispatchThread()) {
			task.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(task);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up can still see it.
			Thread.currentThread().interrupt();
			throw new CaelusException("Interrupted while waiting for the event thread.", e);
		} catch (InvocationTargetException e) {
			// Unwraps the cause so the caller sees the task's own exception, not the reflection
			// wrapper.
			throw new CaelusException("Task failed on the event thread.", e.getCause());
		}
	}

	/**
	 * Queues the task on the event dispatch thread and returns at once.
	 * 
	 * @param task
	 *            the task to run
	 */
	public static void dispatchLater(Runnable task) {
		EventQueue.invokeLater(task);
	}
}

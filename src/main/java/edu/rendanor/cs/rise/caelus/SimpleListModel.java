package edu.rendanor.cs.rise.caelus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractListModel;

/**
 * A {@link javax.swing.ListModel} implementation that simply wraps a List.
 * 
 * @param <T>
 *            the type of the elements in the list
 */
@SuppressWarnings("rawtypes")
public class SimpleListModel<T> extends AbstractListModel implements List<T> {

	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 10L;

	/**
	 * The underlying list.
	 */
	private final List<T> data;

	/**
	 * Constructor.
	 * 
	 * @param data
	 *            the data to wrap; it is copied into a new list
	 */
	public SimpleListModel(Collection<T> data) {

		// The collection is copied into a new ArrayList, so later edits to the caller's collection
		// never reach this model without an event. A null collection throws NullPointerException
		// here.
		this.data = new ArrayList<T>(data);

	}

	/**
	 * @see java.util.ArrayList#ArrayList()
	 */
	public SimpleListModel() {

		this.data = new ArrayList<T>();

	}

	// ----------------------------------------------------------------------------------------------------------------
	// Data model methods
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * @see java.util.List#size()
	 */
	@Override
	public int size() {

		return data.size();

	}

	/**
	 * @see java.util.List#isEmpty()
	 */
	@Override
	public boolean isEmpty() {

		return data.isEmpty();

	}

	/**
	 * @see java.util.List#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(Object o) {

		return data.contains(o);

	}

	/**
	 * Returns an iterator over the exportable list.
	 * 
	 * @see java.util.List#iterator()
	 * @see #getExportable()
	 */
	@Override
	public Iterator<T> iterator() {

		// Iteration runs over the unmodifiable view. Iterator.remove therefore throws
		// UnsupportedOperationException instead of changing the data without notifying listeners.
		return getExportable().iterator();

	}

	/**
	 * @see java.util.List#toArray()
	 */
	@Override
	public Object[] toArray() {

		return data.toArray();

	}

	/**
	 * @see java.util.List#toArray(T[])
	 */
	@Override
	public <E> E[] toArray(E[] a) {

		return data.toArray(a);

	}

	/**
	 * Adds an element to the end of the list. This change is broadcast to all listeners.
	 * 
	 * @see java.util.List#add(java.lang.Object)
	 */
	@Override
	public boolean add(T e) {

		boolean changed = data.add(e);
		// The event fires after the change, so listeners that read the model see the new element.
		// The new element sits at size() - 1: with 3 elements, the add yields size 4 and the event
		// covers 3..3.
		super.fireIntervalAdded(this, size() - 1, size() - 1);
		return changed;

	}

	/**
	 * Removes an element from the list. This change is broadcast to all listeners if an element is actually removed.
	 * 
	 * @see java.util.List#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object o) {

		// The index must be found before removing, because afterwards the element is gone. indexOf
		// returns the first match, which is the same occurrence List.remove(Object) removes.
		int index = indexOf(o);
		boolean changed = data.remove(o);
		if (changed) {
			super.fireIntervalRemoved(this, index, index);
		}
		return changed;

	}

	/**
	 * @see java.util.List#containsAll(java.util.Collection)
	 */
	@Override
	public boolean containsAll(Collection<?> c) {

		return data.containsAll(c);

	}

	/**
	 * Adds a collection of elements to the end of the list. This change is broadcast to all listeners.
	 * 
	 * @see java.util.List#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends T> c) {

		// The start index is captured before the append. For example, 2 elements plus a collection
		// of 3 gives an added interval of 2..4.
		int start = size();
		boolean changed = data.addAll(c);
		super.fireIntervalAdded(this, start, start + c.size() - 1);
		return changed;

	}

	/**
	 * Adds a collection of elements to a selected list index. This change is broadcast to all listeners.
	 * 
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int index, Collection<? extends T> c) {

		boolean changed = data.addAll(index, c);
		// The inserted block occupies index..index + c.size() - 1. For example, inserting 2
		// elements at index 1 gives 1..2.
		super.fireIntervalAdded(this, index, index + c.size() - 1);
		return changed;

	}

	/**
	 * Removes a collection of elements from the list. A contents change covering the previous extent of the list is
	 * broadcast to all listeners.
	 * 
	 * @see java.util.List#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(Collection<?> c) {

		// The size is captured before removal because the list may shrink. The event covers the
		// old extent.
		int size = size();
		boolean changed = data.removeAll(c);
		super.fireContentsChanged(this, 0, size);
		return changed;

	}

	/**
	 * Retains a collection of elements from the list. A contents change covering the previous extent of the list is
	 * broadcast to all listeners.
	 * 
	 * @see java.util.List#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(Collection<?> c) {

		// The size is captured before retaining because the list may shrink. The event covers the
		// old extent.
		int size = size();
		boolean changed = data.retainAll(c);
		super.fireContentsChanged(this, 0, size);
		return changed;

	}

	/**
	 * Clears the list. Note that this notification does not specify indices from the {@link javax.swing.ListModel}
	 * after which content is preserved (though these indices are always zero).
	 * 
	 * @see java.util.List#clear()
	 */
	@Override
	public void clear() {

		// The size is read before clearing. With 5 elements, the removal event covers 0..4.
		int size = size();
		data.clear();
		super.fireIntervalRemoved(this, 0, size - 1);

	}

	/**
	 * @see java.util.List#get(int)
	 */
	@Override
	public T get(int index) {

		return data.get(index);

	}

	/**
	 * Sets a value on the list at the given index. This change is broadcast to listeners.
	 * 
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	@Override
	public T set(int index, T element) {

		// set replaces an element in place and the size is unchanged, so a contents-changed event
		// is sent rather than an add or remove.
		T previous = data.set(index, element);
		super.fireContentsChanged(this, index, index);
		return previous;

	}

	/**
	 * Adds a value on the list at the given index. This change is broadcast to listeners.
	 * 
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	@Override
	public void add(int index, T element) {

		data.add(index, element);
		super.fireIntervalAdded(this, index, index);

	}

	/**
	 * Removes a value on the list at the given index. This change is broadcast to listeners, also when the removed
	 * value is {@code null}.
	 * 
	 * @see java.util.List#remove(int)
	 */
	@Override
	public T remove(int index) {

		// An out-of-range index throws from the underlying list before any event is sent.
		T removed = data.remove(index);
		super.fireIntervalRemoved(this, index, index);
		return removed;

	}

	/**
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	@Override
	public int indexOf(Object o) {

		return data.indexOf(o);

	}

	/**
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	@Override
	public int lastIndexOf(Object o) {

		return data.lastIndexOf(o);

	}

	/**
	 * Implemented as a complete (non-modifiable) list iterator from the list returned by {@link #getExportable()}.
	 * Note that because this wraps the underlying state, ant modification will be reflected in the iterator, yet will
	 * not generate a list change event for the underlying {@link List}.
	 * 
	 * @see #getExportable()
	 * @see java.util.List#listIterator()
	 */
	@Override
	public ListIterator<T> listIterator() {

		return getExportable().listIterator();

	}

	/**
	 * Implemented as a list iterator from the list returned by {@link #getExportable()}, with a starting index. Note
	 * that because this wraps the underlying state, ant modification will be reflected in the iterator, yet will not
	 * generate a list change event for the underlying {@link List}.
	 * 
	 * @see #getExportable()
	 * @see java.util.List#listIterator(int)
	 */
	@Override
	public ListIterator<T> listIterator(int index) {

		return getExportable().listIterator(index);

	}

	/**
	 * Returns an exportable form of the underlying list. Two important things to note:
	 * 
	 * <ol>
	 * <li>The list returned is unmodifiable (see {@link java.util.Collections#unmodifiableList(java.util.List)}) - this
	 * model cannot facilitate guaranteed modification of an event sink used to update the {@link javax.swing.ListModel}.</li>
	 * <li>The list returned <em>wraps</em> the underlying list - changes in one are reflected in the other. Thus, the
	 * caller may be able to view this data structure as changed, but no {@link javax.swing.ListModel} update can be
	 * sent.</li>
	 * </ol>
	 * 
	 * This method is used for all iteration operations. See any overloaded operations above for more important notes.
	 * 
	 * @return the contents of the data structure wrapped in an unmodifiable list
	 */
	protected List<T> getExportable() {

		// This wraps the list without copying it, so later changes show through the returned view.
		return Collections.unmodifiableList(data);

	}

	/**
	 * Returns an unmodifiable view of a sub-list of the underlying list. As with {@link #getExportable()}, changes to
	 * the underlying list are reflected in it.
	 * 
	 * @see #getExportable()
	 * @see java.util.List#subList(int, int)
	 */
	@Override
	public List<T> subList(int fromIndex, int toIndex) {

		// Bounds are checked by the underlying subList. The view is read-only, so it cannot change
		// data without an event.
		return Collections.unmodifiableList(data.subList(fromIndex, toIndex));

	}

	// ----------------------------------------------------------------------------------------------------------------
	// List model methods
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	@Override
	public int getSize() {

		// The ListModel methods delegate to the List methods, so both interfaces always report the
		// same contents.
		return size();

	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	@Override
	public T getElementAt(int index) {

		return get(index);

	}

}

/*
 * List that stores nothing itself. Each method asks the injected application session for its
 * notification manager, fetches the current notification list and forwards the call to it. Because
 * the lookup is repeated on every call, reads reflect the list as it is at that moment. Writes
 * such as add, remove or clear act on whatever list getAllNotifications returns. The session must
 * be injected before the first call.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.notification;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.notification.NotificationManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List wrapper delegating every call to the notifications of the application session.
 */
public class NotificationsListWrapper implements List {

	/**
	 * Only dependency. If it is still null when a method runs, getWrapped throws
	 * NullPointerException, and so does every delegating method.
	 */
	@Inject
    ApplicationSession applicationSession;
	
	/**
	 * Nothing is cached. Two calls in a row, such as size() then get(size() - 1), each fetch the
	 * list again. If the session's notifications change between them, the index can fall out of
	 * range.
	 */
	protected List getWrapped() {
		List notifications;
		// The notification manager
		NotificationManager notificationManager = applicationSession.getNotificationManager();
		// A null return here makes the delegating call that follows throw NullPointerException.
		notifications = notificationManager.getAllNotifications();
		// Result
		return notifications;
	}

	/**
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public void add(int index, Object element) {
		this.getWrapped().add(index, element);
	}

	/**
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	public boolean add(Object o) {
		return this.getWrapped().add(o);
	}

	/**
	 * @see java.util.Collection#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection c) {
		return this.getWrapped().addAll(c);
	}

	/**
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int index, Collection c) {
		return this.getWrapped().addAll(index, c);
	}

	/**
	 * @see java.util.Collection#clear()
	 */
	public void clear() {
		this.getWrapped().clear();
	}

	/**
	 * @see java.util.Collection#contains(java.lang.Object)
	 */
	public boolean contains(Object o) {
		return this.getWrapped().contains(o);
	}

	/**
	 * @see java.util.Collection#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection c) {
		return this.getWrapped().containsAll(c);
	}

	/**
	 * @see java.util.Collection#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Equality is that of the current notification list, so this wrapper equals any list
		// holding the same elements in the same order at the time of the call.
		return this.getWrapped().equals(o);
	}

	/**
	 * @see java.util.List#get(int)
	 */
	public Object get(int index) {
		return this.getWrapped().get(index);
	}

	/**
	 * @see java.util.Collection#hashCode()
	 */
	public int hashCode() {
		// Follows equals: the hash is recomputed from the current elements and changes whenever
		// the notifications change.
		return this.getWrapped().hashCode();
	}

	/**
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Object o) {
		return this.getWrapped().indexOf(o);
	}

	/**
	 * @see java.util.Collection#isEmpty()
	 */
	public boolean isEmpty() {
		return this.getWrapped().isEmpty();
	}

	/**
	 * @see java.util.Collection#iterator()
	 */
	public Iterator iterator() {
		// The iterator belongs to the list fetched at this call. Later changes made through the
		// wrapper reach that same list only if the manager keeps returning it.
		return this.getWrapped().iterator();
	}

	/**
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public int lastIndexOf(Object o) {
		return this.getWrapped().lastIndexOf(o);
	}

	/**
	 * @see java.util.List#listIterator()
	 */
	public ListIterator listIterator() {
		return this.getWrapped().listIterator();
	}

	/**
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator listIterator(int index) {
		return this.getWrapped().listIterator(index);
	}

	/**
	 * @see java.util.List#remove(int)
	 */
	public Object remove(int index) {
		return this.getWrapped().remove(index);
	}

	/**
	 * @see java.util.Collection#remove(java.lang.Object)
	 */
	public boolean remove(Object o) {
		return this.getWrapped().remove(o);
	}

	/**
	 * @see java.util.Collection#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection c) {
		return this.getWrapped().removeAll(c);
	}

	/**
	 * @see java.util.Collection#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection c) {
		return this.getWrapped().retainAll(c);
	}

	/**
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	public Object set(int index, Object element) {
		return this.getWrapped().set(index, element);
	}

	/**
	 * @see java.util.Collection#size()
	 */
	public int size() {
		// An empty session list gives 0 here, and the list stays empty for any component iterating
		// it.
		return this.getWrapped().size();
	}

	/**
	 * @see java.util.List#subList(int, int)
	 */
	public List subList(int fromIndex, int toIndex) {
		// The result is a view of the list fetched now, bounded by the usual List rules. With 3
		// notifications, subList(1, 3) covers the second and third.
		return this.getWrapped().subList(fromIndex, toIndex);
	}

	/**
	 * @see java.util.Collection#toArray()
	 */
	public Object[] toArray() {
		return this.getWrapped().toArray();
	}

	/**
	 * @see java.util.Collection#toArray(java.lang.Object[])
	 */
	public Object[] toArray(Object[] a) {
		// The array comes from the list fetched at this call, so later changes to the
		// notifications do not show in it.
		return this.getWrapped().toArray(a);
	}

}

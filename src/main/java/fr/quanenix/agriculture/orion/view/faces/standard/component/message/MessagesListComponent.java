/*
 * Lists the injected Messenger's messages for display, removing those rejected by the collected
 * filters and then sorting them with a comparator resolved from comparatorRef. Filters come from
 * child MessagesFilterComponents, which call addFilter during their encodeEnd, or from setFilters.
 * Page size, the empty-rendering flag and the style classes live in the state helper under the
 * enum names as string keys. isPaginated compares the page size with the count of filtered
 * messages.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.message;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.message.MessagesFilter;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.MessagesList")
public class MessagesListComponent extends AbstractBaseComponent {
	
	/**
	 * A page size of 0 switches pagination off, because isPaginated returns false whenever the
	 * size is 0.
	 */
	private static final Integer DEFAULT_PAGE_SIZE = Integer.valueOf(0);

	private static final boolean DEFAULT_RENDER_IF_EMPTY = false;

	@Inject
	private Messenger messenger;
	
	/**
	 * Set only through setComparatorRef. When it is null, messages keep the order in which the
	 * messenger returned them.
	 */
	private Comparator comparator;
	
	protected enum PropertyKeys {
		comparatorRef, 
		renderedIfEmpty,
		pageSize,
		messageStyleClass, 
		infoStyleClass, 
		warnStyleClass, 
		errorStyleClass;
	}	

	public Integer getPageSize() {
		return (Integer) getStateHelper().eval(PropertyKeys.pageSize.toString(), DEFAULT_PAGE_SIZE);
	}
	
	public void setPageSize(Integer pageSize) {
		getStateHelper().put(PropertyKeys.pageSize.toString(), pageSize);
	}	
	
	public Boolean getRenderedIfEmpty() {
		return (Boolean) getStateHelper().eval(PropertyKeys.renderedIfEmpty.toString(), DEFAULT_RENDER_IF_EMPTY);
	}
	
	public void setRenderedIfEmpty(Boolean renderedIfEmpty) {
		getStateHelper().put(PropertyKeys.renderedIfEmpty.toString(), renderedIfEmpty);
	}	
	
	public String getComparatorRef() {
		return (String) getStateHelper().eval(PropertyKeys.comparatorRef.toString());
	}
	
	public void setComparatorRef(String comparatorRef) {
		getStateHelper().put(PropertyKeys.comparatorRef.toString(), comparatorRef);
		comparator = (Comparator) resolveRef(comparatorRef);
	}
	
	public String getMessageStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.messageStyleClass.toString());
	}
	
	public void setMessageStyleClass(String messageStyleClass) {
		getStateHelper().put(PropertyKeys.messageStyleClass.toString(), messageStyleClass);
	}

	public String getInfoStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.infoStyleClass.toString());
	}
	
	public void setInfoStyleClass(String infoStyleClass) {
		getStateHelper().put(PropertyKeys.infoStyleClass.toString(), infoStyleClass);
	}
	
	public String getWarnStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.warnStyleClass.toString());
	}
	
	public void setWarnStyleClass(String warnStyleClass) {
		getStateHelper().put(PropertyKeys.warnStyleClass.toString(), warnStyleClass);
	}
	
	public String getErrorStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.errorStyleClass.toString());
	}
	
	public void setErrorStyleClass(String errorStyleClass) {
		getStateHelper().put(PropertyKeys.errorStyleClass.toString(), errorStyleClass);
	}

	protected Comparator getComparatorInstance() {
		return this.comparator;
	}
	
	public List<Message> getMessages() {
		// Filtering and sorting work on this fresh LinkedList copy rather than on the collection
		// returned by the messenger.
		List<Message> messages = new LinkedList<>(messenger.getAllMessages());
		// Filtering runs before sorting, so the comparator only sees the messages that survive.
		filterMessages(messages);
		sortMessages(messages);
		return messages;
	}
	
	protected void sortMessages(List<Message> messages) {
		if (comparator!=null) {
			Collections.sort(messages, comparator);
		}
	}

	protected void filterMessages(List<Message> messages) {
		// A null or empty filter collection keeps every message.
		if (filters!=null && filters.size()>0) {
			for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
				Message message = it.next();
				if (isRejected(message, getFilters())) {
					it.remove();
				}				
			}
		}
	}	
	
	/**
	 * Combines all filters with AND, so a message is kept only if every filter accepts it. For
	 * example, if A accepts and B rejects, accepted becomes false and the message is rejected.
	 * Once one filter rejects, the short-circuit && skips isAccepted on the remaining filters. An
	 * empty collection rejects nothing.
	 */
	protected boolean isRejected(Message message, Collection<MessagesFilter> filters) {
		boolean accepted = true;
		for (MessagesFilter filter : filters) {
			accepted = accepted && filter.isAccepted(message);
		}
		return !accepted;
	}

	
	/**
	 * Null until addFilter or setFilters runs. setFilters stores the caller's collection itself,
	 * and later addFilter calls append into it.
	 */
	private Collection<MessagesFilter> filters;
	
	public Collection<MessagesFilter> getFilters() {
		return filters;
	}
	
	public void setFilters(Collection<MessagesFilter> filters) {
		this.filters = filters;
	}	
	
	public void addFilter(MessagesFilter filter) {
		if (filters==null) {
			filters = new LinkedList<>();
		}
		filters.add(filter);
	}
	
	public boolean isPaginated() {
		// Runs the full getMessages pass again on each call. With a page size of 10, 25 surviving
		// messages give true, while 10 messages give false.
		if(getPageSize().intValue() != 0 && getPageSize().intValue() < getMessages().size())
			return true;
		else return false;
	}
}

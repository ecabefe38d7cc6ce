/*
 * Gives a parent MessagesListComponent a messages filter taken from the filterRef attribute. When
 * inversed is true, the filter is first wrapped in an InversedMessagesFilter. Registration happens
 * in encodeEnd and only under a MessagesListComponent parent; under any other parent the filter is
 * never used.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.message;

import fr.quanenix.agriculture.orion.message.MessagesFilter;
import fr.quanenix.agriculture.orion.message.filter.InversedMessagesFilter;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

@FacesComponent("orion.component.MessagesFilter")
public class MessagesFilterComponent extends AbstractBaseComponent {
	
	protected enum PropertyKeys {
		filterRef, 
		inversed;
	}
	
	/**
	 * Resolved each time setFilterRef runs; only the reference string goes into the state helper.
	 */
	private MessagesFilter filter;

	public String getFilterRef() {
		return (String) getStateHelper().eval(PropertyKeys.filterRef);
	}
	
	public void setFilterRef(String filterRef) {
		getStateHelper().put(PropertyKeys.filterRef, filterRef);
		filter = (MessagesFilter) resolveRef(filterRef);
	}

	public Boolean isInversed() {
		// An unset attribute reads as false, so the filter is passed through unwrapped.
		return (Boolean) getStateHelper().eval(PropertyKeys.inversed, false);
	}
	
	public void setInversed(Boolean inversed) {
		getStateHelper().put(PropertyKeys.inversed, inversed);
	}
	
	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		
		// Each encodeEnd call appends one more entry to the parent's filter collection.
		if (getParent() instanceof MessagesListComponent) {
			MessagesListComponent messagesComponent = (MessagesListComponent) getParent();
			MessagesFilter filterToAdd = isInversed() ? new InversedMessagesFilter(filter) : filter;
			messagesComponent.addFilter(filterToAdd);
		}	
		
		super.encodeEnd(context);
	}
	
}

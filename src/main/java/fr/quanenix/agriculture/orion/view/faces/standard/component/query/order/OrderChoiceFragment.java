package fr.quanenix.agriculture.orion.view.faces.standard.component.query.order;

import fr.quanenix.agriculture.orion.view.faces.standard.component.property.DefaultValueHolder;

/**
 * Despite the differing names, setOrderPropertyValue stores the name that getOrderPropertyName
 * returns.
 */
public interface OrderChoiceFragment extends DefaultValueHolder {

	/** Nom de la propriété sur laquelle la liste doit être triée */
	String getOrderPropertyName();

	/** Nom de la propriété sur laquelle la liste doit être triée */
	void setOrderPropertyValue(String property);

}

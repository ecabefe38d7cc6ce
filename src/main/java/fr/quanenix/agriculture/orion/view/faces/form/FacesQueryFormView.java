/*
 * Connects a query form to its QueryFormComponent. It reads the expression, user orders and joins
 * from that component, returning null when there is none. update, updateOperators and reset walk
 * the component tree and act on each QueryFragmentComponent they reach. The walk does not descend
 * into a fragment, so fragments nested inside another fragment are not visited. An operator
 * refresh requested before the component exists is remembered, and updateIfNeeded replays it
 * later.
 */
package fr.quanenix.agriculture.orion.view.faces.form;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.view.QueryFormView;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryFormComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryFragmentComponent;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Classe de vue pour les formulaires contenant un composant de requete.
 * 
 */
public class FacesQueryFormView extends FacesFormView implements QueryFormView {

	/**
	 * Marks a pending operator refresh that could not run because the query or component was
	 * missing.
	 */
	private boolean needsSynchronization = false;

	/**
	 * The form component must be a QueryFormComponent or null; any other type fails with a
	 * ClassCastException.
	 */
	protected QueryFormComponent getQueryFormComponent() {
		return (QueryFormComponent) getFormComponent();
	}

	/**
	 * @see QueryFormView#getExpression()
	 */
	public Expression getExpression() {
		if (getQueryFormComponent() != null) {
			return getQueryFormComponent().getExpression();
		}
		return null;
	}

	/**
	 * @see QueryFormView#getUserOrders()
	 */
	public List<Order> getUserOrders() {
		if (getQueryFormComponent() != null) {
			return getQueryFormComponent().getUserOrders();
		}
		return null;
	}

	/**
	 * @see QueryFormView#update(Query)
	 */
	public void update(Query query) {
		if (query != null && getQueryFormComponent() != null) {
			updateRecursivly(getQueryFormComponent(), query, false);
		}
	}

	/**
	 * @see QueryFormView#updateOperators(Query)
	 */
	public void updateOperators(Query query) {
		// The flag is raised first and cleared only if the refresh actually runs. A call with a
		// null query or no component therefore leaves it pending.
		needsSynchronization = true;
		if (query != null && getQueryFormComponent() != null) {
			needsSynchronization = false;
			updateRecursivly(getQueryFormComponent(), query, true);
		}
	}

	/**
	 * @see QueryFormView#updateIfNeeded(Query)
	 */
	public void updateIfNeeded(Query query) {
		// This replays a refresh skipped earlier. Once one succeeds, the flag is clear and further
		// calls do nothing.
		if (needsSynchronization) {
			updateOperators(query);
		}
	}

	private void updateRecursivly(UIComponent uiComponent,
			Query query,
			boolean onlyOperators) {
		for (UIComponent child : (List<UIComponent>) uiComponent.getChildren()) {
			if (child instanceof QueryFragmentComponent) {
				if (onlyOperators) {
					((QueryFragmentComponent) child).updateOperator(query);
				} else {
					((QueryFragmentComponent) child).update(query);
				}
			} else {
				// Only non-fragment containers are searched deeper.
				updateRecursivly(child, query, onlyOperators);
			}
		}
	}

	/**
	 * @see QueryFormView#getJoins()
	 */
	public List<Join> getJoins() {
		if (getQueryFormComponent() != null) {
			return getQueryFormComponent().getJoins();
		}
		return null;
	}

	/**
	 * @see QueryFormView#reset()
	 */
	public void reset() {
		// Si le composant de requete n'existe pas on sort
		if (getQueryFormComponent() == null) {
			return;
		}
		// Conversion preemptive des expressions
		getQueryFormComponent().prepareEncode(
				FacesContext.getCurrentInstance());
		// The whole query component is prepared for encoding with the current FacesContext before
		// any fragment is reset.
		resetRecursivly(getQueryFormComponent());
	}

	private void resetRecursivly(UIComponent uiComponent) {
		for (UIComponent child : (List<UIComponent>) uiComponent.getChildren()) {
			if (child instanceof QueryFragmentComponent) {
				((QueryFragmentComponent) child).reset();
			} else {
				resetRecursivly(child);
			}
		}
	}
}

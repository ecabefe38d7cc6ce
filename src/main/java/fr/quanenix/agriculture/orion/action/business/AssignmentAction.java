package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.controller.PageController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.NavigationContextParameters;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Collection;

/**
 * Assignment run from a popup window: it submits the opener page again and keeps the popup's
 * current view.
 */
public class AssignmentAction extends BusinessAction {
    /**
     * Resolved once when the class is loaded, not on each request.
     */
    public static final String CONTEXT_MISSING = Messages.getMessage("action.business.AssignmentAction.contextMissing");

    public AssignmentAction() {
	this.setLabel(Messages.getMessage("action.business.AssignmentAction.label"));
	this.setTooltip(Messages.getMessage("action.business.AssignmentAction.tooltip"));
	this.setIcon(Messages.getMessage("action.business.AssignmentAction.icon"));
	this.setOutcome(null);
    }

    @Override
    @Transactional
    public Object execute() throws Exception {
	// Refresh the opener before the generic execution.
	this.closeWindowAndRefreshOpener();

	// addScript only queues the script; the opener is submitted in the browser after this response
	// is rendered.
	return super.execute();
    }

    /**
     * Gets the current selection of listed objects in the opener window.
     * 
     * @return the current selection (the same as displayed in the opener
     *         view).
     */
    protected Collection getOpenerSelection() {
	final Controller openerController = this.getOpenerController();

	final NavigationContextParameters navigationContextParameters = this.getParameters();

	final Integer rowIndex = navigationContextParameters.getRowIndex();
	// With a row index the opener must be a ListController, otherwise the cast throws. An empty
	// list gives a one-element list holding null, not an empty list.
	if (rowIndex != null && rowIndex >= 0) {
	    final ListModel listModel = ((ListController) openerController).getListModel();
	    final Object selectedObject = listModel.isEmpty() ? null : listModel.getObjectAt(rowIndex);
	    return Arrays.asList(selectedObject);
	} else {
	    return openerController.getSelection();
	}

    }

    /**
     * Closing the popup window by executing a javascript when the render is
     * done. Once the popup window is closed, we refresh the opener page.
     */
    @Transactional
    protected void closeWindowAndRefreshOpener() {
	// refresh parent
	final StringBuilder script = new StringBuilder();
	// The parent's first form must hold the 'orion.navigation.immediateRender' field; it is set to
	// 'true' before that form is submitted.
	script.append("parent.document.forms[0].elements['orion.navigation.immediateRender'].value='true';");
	script.append("parent.document.forms[0].submit();");
	this.addScript(script.toString());
    }

    /**
     * Gets the Controller which is at the origin of this assignment action.
     * 
     * @return the Controller which has opened a Window where this Action is
     *         invoked.
     */
    protected PageController getOpenerPageController() {
	final NavigationContextParameters parameters = this.getParameters();
	// findController gives null for an unknown name; the cast passes it through to the caller.
	final PageController pageController = (PageController) this.findController(parameters
		.getOpenerPageControllerName());
	return pageController;
    }

    /**
     * Gets the Controller which is at the origin of this assignment action.
     * 
     * @return the Controller which has opened a Window where this Action is
     *         invoked.
     */
    protected Controller getOpenerController() {
	final NavigationContextParameters parameters = this.getParameters();
	final Controller controller = this.findController(parameters.getOpenerControllerName());
	return controller;
    }

    /**
     * NavigationContext of the opener Controller.
     * 
     * @return NavigationContext
     */
    protected NavigationContext getOpenerNavigationContext() {
	final ApplicationSession applicationSession = this.getController().getApplicationSession();
	final String name = this.getParameters().getOpenerNavigationContextName();
	final NavigationContext navigationContext = applicationSession.getNavigationFlowManager().getNavigationContext(
		name);
	return navigationContext;
    }

    protected PropertyDescriptor getSourcePropertyDescriptor() {
	final NavigationContextParameters parameters = this.getParameters();
	// The opener must be a BusinessController, otherwise the cast throws.
	final BusinessController businessController = (BusinessController) this.getOpenerController();

	final Class businessClass = businessController.getBusinessClass();
	final String propertyName = parameters.getPropertyName();

	final PropertyDescriptor propertyDescriptor = BeanHelper.getPropertyDescriptor(businessClass, propertyName);
	return propertyDescriptor;
    }

    @Transactional
    protected boolean isSameOpener() {
	// False once the opener's navigation context shows another page than the one that opened this
	// window.
	final PageController openerPageController = getOpenerPageController();
	final PageController currentOpenerPageController = openerPageController.getNavigationContext()
		.getCurrentPageController();
	return openerPageController.equals(currentOpenerPageController);

    }

    protected NavigationContextParameters getParameters() {
	// The action's controller and the current navigation context must not be null here; there is
	// no fallback as in getApplicationSession.
	final ApplicationSession applicationSession = this.getController().getApplicationSession();
	final NavigationContext navigationContext = applicationSession.getCurrentNavigationContext();
	final NavigationContextParameters parameters = navigationContext.getParameters();

	// in the case of an assignment, it must exist some parameters about
	// the object under modification.
	if (parameters == null) {
	    throw new NullPointerException(Messages
		    .getMessage("action.business.AssignmentAction.nullNavigationContextParameters"));
	}
	return parameters;
    }

}

/*
 * Runs after children have updated the model. When the controller's view reports changes, it
 * collects the modified input property values in this subtree and sends them to the controller as
 * a "model updated" ControllerEvent. A RuleException is turned into session messages and the
 * request jumps to rendering. Any other exception is logged and aborts processing. resolveProperty
 * extracts a property path from an EL expression string.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.model;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.rule.RuleException;
import fr.quanenix.agriculture.orion.view.Assignable;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelComponent extends AbstractBaseComponent implements Assignable {

    protected enum PropertyKeys {
        exitWithoutSave,
    }

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelComponent.class);

    public Boolean getExitWithoutSave() {
        return (Boolean) getStateHelper().eval(PropertyKeys.exitWithoutSave);
    }

    public void setExitWithoutSave(Boolean exitWithoutSave) {
        getStateHelper().put(PropertyKeys.exitWithoutSave, exitWithoutSave);
    }


	@Override
	public void processUpdates(FacesContext facesContext) {
		// Calling super first lets the child components push their values before the modified ones
		// are gathered.
		super.processUpdates(facesContext);
		//process controller event model updated
		Controller controller = getControllerInstance();
		// Without a controller, or when its view is unmodified, no event is sent.
		if (controller!=null && controller.getView().isModified()) {
			try {
				Map modifiedProperties = new HashMap();
				buildModifiedProperties(modifiedProperties, this);
				ControllerEvent controllerEvent = new ControllerEvent(controller, "model updated", modifiedProperties);
				controller.processControllerEvent(controllerEvent);
			} catch (RuleException re) {
				LOGGER.debug("Rule exception during processUpdates", re);
				ApplicationSession session = controller.getApplicationSession();
				session.getMessenger().addRuleReport(re.getReport());
				facesContext.renderResponse();
			} catch (Exception exc) {
				LOGGER.error("Exception during processUpdates : " + exc.getMessage(), exc);				
				throw new AbortProcessingException(exc);
			}
		}
	}

	/**
	 * Depth-first walk. A component that is not a property component is only a pass-through to its
	 * children, while a property component ends the descent, so its own children are never
	 * visited. Only a modified flag of exactly TRUE counts. An alias, when present, replaces the
	 * name: name "price" with alias "unitPrice" is stored under "unitPrice". If both are null, the
	 * value is skipped. A duplicate key keeps the value found last in tree order.
	 */
	public void buildModifiedProperties(Map modifiedProperties, UIComponent uiComponent) {
		if (!(uiComponent instanceof AbstractInputPropertyComponent)) {
			for (UIComponent child : uiComponent.getChildren()) {
				buildModifiedProperties(modifiedProperties, child);
			}
			return;
		}
		
		AbstractInputPropertyComponent propertyComponent = (AbstractInputPropertyComponent) uiComponent;
		Boolean modified = propertyComponent.getModified();
		if (Boolean.TRUE.equals(modified)) {
			String propertyName = propertyComponent.getName();
			String alias = (String) propertyComponent.getAttributes().get("alias");
			if (propertyName==null || alias!=null) {
				propertyName = alias;
			}
			if (propertyName!=null) {
				modifiedProperties.put(propertyName, propertyComponent.getValue());
			}
		}
	}

	/**
	 * Strips every "#{" and "}" and returns the text after the first dot. "#{order.customer.name}"
	 * gives "customer.name", while "#{total}" has no dot and gives null.
	 */
	public String resolveProperty(ValueExpression ve) {
		String propertyName = null;
		String expString = ve.getExpressionString();
		expString = expString.replace("#{", "").replace("}", "");
		int dot_pos = expString.indexOf(".");
		if (dot_pos != -1) {
			propertyName = expString.substring(dot_pos + 1);
		}
		return propertyName;
	}

	/**
	 * The opener controller is the one named by this component's controllerRef.
	 */
	@Override
	public String getOpenerController() {
		return getControllerRef();
	}

}

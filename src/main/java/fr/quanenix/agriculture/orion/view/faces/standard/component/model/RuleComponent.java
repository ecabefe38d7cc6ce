/*
 * Declares a business validation rule inside a TabPanelComponent. During initialize it checks that
 * the parent is a TabPanelComponent and that exactly one of name and group is set. It then
 * registers the rule name with the nearest RuleNameHolder, or the group with the nearest
 * RuleGroupHolder, keyed by the parent's id. If no holder is found, nothing is registered and no
 * error is raised.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.model;

import fr.quanenix.agriculture.orion.rule.RuleGroupHolder;
import fr.quanenix.agriculture.orion.rule.RuleNameHolder;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabPanelComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent("orion.component.Rule")
public class RuleComponent extends AbstractBaseComponent {

    protected enum PropertyKeys {
        name,
        group,
    }

	private static final Logger LOGGER = LoggerFactory.getLogger(RuleComponent.class);
	
	public static final String COMPONENT_TYPE = "orion.component.Rule";
	
	public void initializeController() {
		// NO CONTROLLER NEED FOR THIS NODE
	}
	
	@Override
	protected void initialize() {
		// All checks run before any registration, so an invalid setup throws before any holder is
		// changed.
		checkParent();
		checkIfNotNullAttributesValues();
		// Together with the previous check, this makes name and group mutually exclusive and
		// requires one of them. Both set fails the first check; neither set fails this one.
		checkIfAllNullAttributesValues();
		addRuleToRuleNameHolder();
		addRuleGroupToRuleGroupHolder();
	}

	
    protected void checkParent() {
    	final UIComponent parent = this.getParent();
    	if (!TabPanelComponent.class.isAssignableFrom(parent.getClass())) {
    		throw new IllegalStateException("The parent component of this component should be a TabPanelComponent.");
    	}
    }
    
    protected void checkIfNotNullAttributesValues() {
    	final String name = this.getName();
    	final String group = this.getGroup();
    	if (name != null && group != null) {
    		throw new IllegalStateException("You cannot fill the attribute 'name' and group at the same time.");
    	}
    }
    
    
    protected void checkIfAllNullAttributesValues() {
    	final String name = this.getName();
    	final String group = this.getGroup();
    	if (name == null && group == null) {
    		throw new IllegalStateException("One and only one attribute value either 'name' or group is required and expected.");
    	}
    }
	
	protected void addRuleToRuleNameHolder() {
		String name = getName();
		if (name !=null) {
			RuleNameHolder ruleNameHolder = findRuleNameHolder(this);
			if (ruleNameHolder!=null) {
				// The rule is keyed by the enclosing tab panel's id, not by this component's id.
				ruleNameHolder.addNamedRule(getParent().getId(), name);
				LOGGER.debug(new StringBuilder("business validation rule ").append(name).append(" added to ").append(ruleNameHolder).toString());
			}
		}
	}

	protected void addRuleGroupToRuleGroupHolder() {
		String group = getGroup();
		if (group !=null) {
			RuleGroupHolder ruleGroupHolder = findRuleGroupHolder(this);
			if (ruleGroupHolder!=null) {
				ruleGroupHolder.addRuleGroup(getParent().getId(), group);
				LOGGER.debug(new StringBuilder("business validation group ").append(group).append(" added to ").append(ruleGroupHolder).toString());
			}
		}
	}	
	
	public String getName() {
		return (String) getStateHelper().eval(PropertyKeys.name);
	}

	public void setName(String name) {
		getStateHelper().put(PropertyKeys.name, name);
	}
	
	public String getGroup() {
		return (String) getStateHelper().eval(PropertyKeys.group);
	}

	public void setGroup(String group) {
		getStateHelper().put(PropertyKeys.group, group);
	}
	

	/**
	 * The search starts with the given component itself and climbs through getParent. It returns
	 * null once it passes the root without finding a holder.
	 */
	protected RuleNameHolder findRuleNameHolder(UIComponent uiComponent) {
		if (uiComponent!=null) {
			if (RuleNameHolder.class.isAssignableFrom(uiComponent.getClass())) {
				return (RuleNameHolder) uiComponent;
			}
			return findRuleNameHolder(uiComponent.getParent());
		}
		return null;
	}
	
	/**
	 * Same upward search as findRuleNameHolder, but looking for a RuleGroupHolder.
	 */
	protected RuleGroupHolder findRuleGroupHolder(UIComponent uiComponent) {
		if (uiComponent!=null) {
			if (RuleGroupHolder.class.isAssignableFrom(uiComponent.getClass())) {
				return (RuleGroupHolder) uiComponent;
			}
			return findRuleGroupHolder(uiComponent.getParent());
		}
		return null;
	}
	
}

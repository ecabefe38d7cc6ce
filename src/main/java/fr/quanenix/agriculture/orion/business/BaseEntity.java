/*
 * Gives business entities Bean Validation checking, a name-keyed set of custom rules, and identity
 * by identifier. validate runs the standard validator, wraps each violation in its own sub-report,
 * then appends the report of each custom rule. The rules map is created lazily by validate,
 * addRule and getRule, so getRules returns null until one of these or setRules has run. equals and
 * hashCode rely only on getIdentifier, and an entity is transient while that identifier is null.
 */
package fr.quanenix.agriculture.orion.business;

import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.Rule;
import fr.quanenix.agriculture.orion.rule.RuleHolder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.validation.metadata.BeanDescriptor;
import javax.validation.metadata.ConstraintDescriptor;
import javax.validation.metadata.PropertyDescriptor;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseEntity implements PersistentEntity, Checkable, RuleHolder, Serializable {
	private static final Logger LOGGER = LoggerFactory.getLogger(BaseEntity.class);

	/**
	 * Rule objects keyed by their name. buildRules replaces this with an empty synchronized
	 * HashMap, so the order in which rules run is not fixed.
	 */
	private Map rules = null;

	public boolean isTransient() {
		if (getIdentifier() == null) {
			return true;
		}
		return false;
	}

	public RuleReport validate(Class<?>... groups) {
		RuleReport report = new RuleReport();
		if (rules == null) {
			buildRules();
		}

		// JSR303 rules validation
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		Validator validator = factory.getValidator();
		Class[] groupsToValidate;
		// An empty varargs call validates every group declared on the properties, not just the
		// Default group.
		if (groups.length == 0) {
			groupsToValidate = retrieveAllGroups();
		} else {
			groupsToValidate = Arrays.copyOf(groups, groups.length);
		}
		LOGGER.debug("Validation de l'objet metier : {} avec les groupes : {}", this, Arrays.toString(groups));
		Set<ConstraintViolation<BaseEntity>> constraintViolations = validator.validate(this, groupsToValidate);
		LOGGER.debug("{} violations de regles avec les groupes.", constraintViolations.size());
		for (ConstraintViolation<BaseEntity> constraintViolation : constraintViolations) {
			RuleReport constraintReport = new RuleReport();
			RuleMessage ruleMsg = new RuleMessage(constraintViolation);
			constraintReport.addMessage(ruleMsg);
			report.addReport(constraintReport);
		}

		// Custom rules
		for (Iterator iterator = rules.values().iterator(); iterator.hasNext();) {
			Rule rule = (Rule) iterator.next();
			report.addReport(rule.validate(this));
		}

		return report;
	}

	/**
	 * Only property-level constraints are read. The LinkedHashSet drops duplicate groups and keeps
	 * the order in which they are first seen. A class with no constrained properties yields an
	 * empty array, which the validator treats as the Default group.
	 */
	public Class<?>[] retrieveAllGroups() {
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		Validator validator = factory.getValidator();
		BeanDescriptor beanDescriptor = validator.getConstraintsForClass(this.getClass());
		Set<PropertyDescriptor> propsDescSet = beanDescriptor.getConstrainedProperties();
		Set<Class<?>> groupsSet = new LinkedHashSet<Class<?>>();
		for (PropertyDescriptor propDesc : propsDescSet) {
			for (ConstraintDescriptor<?> constraintDesc : propDesc.getConstraintDescriptors()) {
				groupsSet.addAll(constraintDesc.getGroups());
			}
		}

		return groupsSet.toArray(new Class[0]);
	}

	public void addRule(Rule rule) {
		if (rules == null) {
			buildRules();
		}
		// A rule whose name is already present replaces the earlier one.
		rules.put(rule.getName(), rule);
	}

	public Rule getRule(String name) {
		if (rules == null) {
			buildRules();
		}
		return (Rule) rules.get(name);
	}

	public Map getRules() {
		return rules;
	}

	public void setRules(Map rules) {
		this.rules = rules;

	}

	public void buildRules() {
		rules = Collections.synchronizedMap(new HashMap());
	}

	public void removeChildren(Collection collection) {
		Object[] children;
		if (collection != null) {
			// The loop runs over a copy, so breakAssociations can change the collection without
			// disturbing it. Every element must be an Entity.
			children = collection.toArray();
			for (Object object : children) {
				Entity entity = (Entity) object;
				entity.breakAssociations();
			}

		}
	}

	public void removeAllChildren() {}

	public void breakAssociations() {}

	/**
	 * Default equals method, based on identifier association.
	 * @param other
	 * @return true if both objects are associated to the same identifier.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		// Accepts classes related by subclassing in either direction, so a subclass instance can
		// equal a superclass instance that has the same identifier.
		if (!this.getClass().isAssignableFrom(other.getClass()) && !other.getClass().isAssignableFrom(this.getClass())) {
			return false;
		}
		Persistent castOther = (Persistent) other;
		// Two transient instances are equal only when they are the same object. A transient
		// instance never equals a persistent one, because EqualsBuilder compares null with a
		// non-null identifier.
		if (getIdentifier() == null && castOther.getIdentifier() == null) {
			if (this == other) {
				return true;
			} else {
				return false;
			}
		}
		return new EqualsBuilder().append(getIdentifier(), castOther.getIdentifier()).isEquals();
	}

	@Override
	public int hashCode() {
		// The hash changes once an identifier is assigned, so a transient entity put in a
		// hash-based collection cannot be found there afterwards.
		return new HashCodeBuilder().append(getIdentifier()).toHashCode();
	}

}

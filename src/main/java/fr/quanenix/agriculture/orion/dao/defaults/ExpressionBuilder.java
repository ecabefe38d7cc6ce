/*
 * Builds a query filter from a search context's stack, walking it from the top down. Each
 * FacadedProperty becomes a criterion through processFacadedProperty. Any other object goes
 * through processAssociation, which compares it against the properties that the
 * MappingConfiguration says link the query's target class to that object's class. Non-null pieces
 * are ANDed in a Conjunction, which is both returned and kept in builtExpression. The stack
 * process mode picks none of the stack, only its top entry, or the whole stack.
 */
package fr.quanenix.agriculture.orion.dao.defaults;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.FacadedProperty;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;
import fr.quanenix.agriculture.orion.persistence.conf.MappedProperty;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Conjunction;
import fr.quanenix.agriculture.orion.query.expression.Disjunction;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Equals;
import fr.quanenix.agriculture.orion.query.operator.In;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ExpressionBuilder {	
	protected static final int ONE_TO_ONE = 0; // TODO: traitement de la relation OneToOne
	/**
	 * Type codes passed to processAssociation: MANY_TO_ONE compares each found property with
	 * Equals, ONE_TO_MANY with In.
	 */
	protected static final int MANY_TO_ONE = 1;
	protected static final int ONE_TO_MANY = 2;
	protected MappingConfiguration mappingConfiguration;
	/**
	 * Result of the last buildExpression call; left untouched when the mode is "none mode".
	 */
	protected Expression builtExpression;
	
	public ExpressionBuilder(final MappingConfiguration mappingConfiguration) {
		super();
		this.mappingConfiguration = mappingConfiguration;
	}
	
	
	@Transactional
	public Expression buildExpression(final BusinessSearchContext businessContext) {
		/*
		 * On parcourt la pile de la fin jusqu'au début : une propriété facadée
		 * donne un critère, tout autre objet donne une relation.
		 */
		Expression expression = null;
		Conjunction conjunction = new Conjunction();
		final Stack stack = businessContext.getStack();
		
		final Query fixedFilter = businessContext.getQuery();
		final Class targetClass = fixedFilter.getClazz();
		// Top of the stack; an empty stack gives -1, so the loop below never runs and null is
		// returned.
		int startIndex = stack.size() - 1;
		int endIndex = 0;
		String stackProcessMode = businessContext.getStackProcessMode();
		if ("none mode".equals(stackProcessMode)) {
			// traitement ignoré
		} else {
			if ("close parent mode".equals(stackProcessMode)) {
				// Only the top entry is processed: with three entries, start and end are both 2.
				endIndex = startIndex;
				if (endIndex < 0) {
					/*
					 * la pile est vide on prend toute la pile
					 */
					endIndex = 0;
				}
			}
			for (int j = startIndex; j >= endIndex; j--) {
				Object object = stack.get(j);
				if (object instanceof FacadedProperty) {
					/*
					 * Cet objet est une propriété facadée. Il s'agit d'une feuille de la branche.
					 * on n'a pas de relation à prendre en compte mais simplement un
					 * critère.
					 */
					expression = processFacadedProperty((FacadedProperty) object, targetClass);
				} else {
					// One-to-many is tried only when no many-to-one property links the two
					// classes, since processAssociation returns null for an empty property list.
					expression = processAssociation(MANY_TO_ONE, targetClass, object);
					if (expression == null) {
						expression = processAssociation(ONE_TO_MANY, targetClass, object);
					}
				}
				if (expression != null) {
					conjunction.addExpression(expression);
				}
			}
			if (!conjunction.getExpressions().isEmpty()) {
				expression = conjunction;
			} // sinon expression est déjà à null
			builtExpression = expression;
		}
		return expression;
	}
	
	@SuppressWarnings("unchecked")
    @Transactional
	protected Expression processAssociation(final int type, final Class targetClass, final Object currentStackObject) {
		Operator operator = null;
		String pName = null;
		Object pValue = currentStackObject;
		Expression expression = null;
		List<String> props = null;
		if (type == MANY_TO_ONE) {
			props = mappingConfiguration.getManyToOneRelationships(targetClass, currentStackObject.getClass());
			operator = new Equals();
		} else if (type == ONE_TO_MANY) {
			props = mappingConfiguration.getOneToManyRelationships(targetClass, currentStackObject.getClass());
			operator = new In();
		}
		// type must be MANY_TO_ONE or ONE_TO_MANY; any other value leaves props null and this call
		// throws.
		Iterator pNames = props.iterator();
		// gestion des listes
		if (props.size() > 1) {
			// Several linking properties are ORed, one comparison per property, all sharing the
			// same operator instance: properties a and b with object o give a = o OR b = o.
			Disjunction disjunction = new Disjunction();
			while (pNames.hasNext()) {
				pName = (String) pNames.next();
				final Parameter p = new Parameter(pName, pValue);
				final SimpleExpression se = new SimpleExpression(new Criterion(pName), operator, p);
				disjunction.addExpression(se);
			}
			expression = disjunction;
		} else {
			// No linking property leaves expression null, which buildExpression reads as no
			// relationship.
			if (pNames.hasNext()) {
				// normalement il n'y en a qu'un!
				pName = (String) pNames.next();
				final Parameter p = new Parameter(pName, pValue);
				expression = new SimpleExpression(new Criterion(pName), operator, p);
			}
		}
		return expression;
	}

    @SuppressWarnings("unchecked")
	@Transactional
	protected Expression processFacadedProperty(final FacadedProperty facadedProperty, final Class targetClass) {
		Expression expression = null;
		// Only properties of the target class or one of its subclasses contribute; others yield
		// null.
		if (targetClass.isAssignableFrom(facadedProperty.getFacadedClass())) {
			/*
			 * Il faut s'assurer du mapping de la propriété car il n'est pas certain qu'elle 
			 * doive être traitée.
			 */
			final ClassMapping classMapping = (ClassMapping) mappingConfiguration.getClassMappings().get(facadedProperty.getFacadedClass().getName());
			final MappedProperty mappedProperty = (MappedProperty) classMapping.getMappedProperties().get(facadedProperty.getName());
			if (mappedProperty != null) {
				// The property's own expression object is reused and changed in place, so its
				// criterion and value are overwritten on every build; non-simple expressions pass
				// through unchanged.
				expression = facadedProperty.getExpression();
				final String pName = facadedProperty.getName();
				if (expression instanceof SimpleExpression){
					SimpleExpression simpleExp = (SimpleExpression) expression;
					simpleExp.setCriterion(new Criterion(pName));
					final Parameter p = new Parameter(null, facadedProperty.getValue());
					simpleExp.setValue(p);
				}
			}
		}
		return expression;
	}
	
	
	
	/**
	 * Returns the builtExpression.
	 * @return Expression
	 */
	public Expression getBuiltExpression() {
		return builtExpression;
	}

	/**
	 * @param builtExpression The builtExpression to set.
	 * @uml.property  name="builtExpression"
	 */
	public void setBuiltExpression(Expression builtExpression) {
		// A value set here is replaced by the next buildExpression call unless that call runs in
		// "none mode".
		this.builtExpression = builtExpression;
	}

}

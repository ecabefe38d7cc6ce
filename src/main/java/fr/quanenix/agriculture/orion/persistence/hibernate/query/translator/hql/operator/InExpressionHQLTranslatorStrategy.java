/*
 * Translates a simple expression whose operator is exactly In into an HQL membership test, in one
 * of two shapes chosen by the operator's reverse flag. First, translateSimpleExpression decides
 * how the value is registered. If the criterion names a from field on the query's business class,
 * and that field is a generic collection of BaseEntity, the overridden createParameter binds
 * entity identifiers. Every other path uses the inherited createParameter unchanged. The chosen
 * Parameter's name is then written as a named placeholder.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.In;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translation : "A in B[]". Or reverse for "B[] in A".
 * 
 * 
 */
public class InExpressionHQLTranslatorStrategy extends
		AbstractSimpleExpressionHQLTranslatorStrategy {

	/** Logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(InExpressionHQLTranslatorStrategy.class);
    
	/** Hibernate operator equivalent. */
	private static final String IN = " in elements";
	/**
	 * Used by the reverse form, which tests the criterion property against a parenthesised
	 * parameter list instead of against collection elements.
	 */
	private static final String IN_REVERSE = " in ";

	@Override
	public boolean canTranslate(Object object) {
		if (object == null){
			return false;
		}
		if(SimpleExpression.class.equals(object.getClass())){
			SimpleExpression simpleExpression =(SimpleExpression) object;
			return In.class.equals(simpleExpression.getOperator().getClass());
		}
		return false;
	}

	@Override
	protected String translateSimpleExpression(
			SimpleExpression simpleExpression, TranslatorContext translatorContext) {
		Criterion criterion = simpleExpression.getCriterion();
        Parameter parameter = (Parameter) simpleExpression.getValue();

        // With no from attribute there is no field to inspect, so the inherited parameter creation
        // is used directly.
        if(criterion.getFrom() != null){
        	Class<?> bsinessClass  = translatorContext.getQuery().getClazz();
        	try {
	        	// getDeclaredField sees only fields declared on the query class itself, so an
	        	// inherited field name ends up in the NoSuchFieldException fallback below.
	        	Field field = bsinessClass.getDeclaredField(criterion.getFrom());
	        	if(isCollection(field)){
	        		// The field type must carry generic arguments; a raw collection field fails
	        		// this cast with a ClassCastException, which the catch below does not handle.
	        		ParameterizedType fieldType = (ParameterizedType) field.getGenericType();
	        		// Le type générique de la collection.
	        		Class<?> propertyBusinessClass = (Class<?>) fieldType.getActualTypeArguments()[0];
	        		if(BaseEntity.class.isAssignableFrom(propertyBusinessClass)){
	        			// Les éléments de la collection sont des entités : on passe leurs identifiants.
	        			parameter = createParameter(translatorContext, parameter);
	        		} else {
	        			parameter = super.createParameter(translatorContext, parameter);
	        		}
				} else {
					parameter = super.createParameter(translatorContext, parameter);
				}
        	} catch (NoSuchFieldException e) {
        		// An unmatched from name is only traced and is then handled like the no-from case.
        		LOGGER.trace(String.format ("Criterion from attribute %s doesn't match any property for business class %s", criterion.getFrom(), bsinessClass.toString()));
        		parameter = super.createParameter(translatorContext, parameter);
        	}
        }else {
			parameter = super.createParameter(translatorContext, parameter);
		}
       
        In in = (In) simpleExpression.getOperator();
		StringBuilder translatedObject = new StringBuilder();
		// For alias t, property code and parameter p, the reverse form gives (t.code in (:p)) and
		// the other form gives (:p in elements(t.code)).
		if(in.isReverse()){
			// Opérateur inversé : la propriété est recherchée dans la collection passée en paramètre.
	        translatedObject.append("(");
	        // technicalDataSheets.parameter._10_maturityDate in (:g_10_dates)
	        translatedObject.append(computeAlias(translatorContext, criterion));
	        translatedObject.append(".");
	        translatedObject.append(criterion.getPropertyName());
	        translatedObject.append(IN_REVERSE);
	        translatedObject.append("(");
	        translatedObject.append(":");
	        translatedObject.append(parameter.getName());
	        translatedObject.append(")");
	        translatedObject.append(")");
		}else{
			// Sinon le paramètre est recherché parmi les éléments de la propriété collection.
	        translatedObject.append("(");
	        // :g_10_dates in elements(technicalDataSheets.parameter._10_maturityDate)
	        translatedObject.append(":");
	        translatedObject.append(parameter.getName());
	        translatedObject.append(IN);
	        translatedObject.append("(");
	        translatedObject
	                .append(computeAlias(translatorContext, criterion));
	        translatedObject.append(".");
	        translatedObject.append(criterion.getPropertyName());
	        translatedObject.append(")");
	        translatedObject.append(")");
		}
        return translatedObject.toString();
	}
	
	/**
	 * Gets the returned Parameter from the inherited createParameter. It then binds in the context
	 * a list built from the incoming value, keeping iteration order: each BaseEntity element
	 * becomes its identifier and other elements are copied as they are. For example, [entity with
	 * identifier 4, 7] becomes [4, 7], and an empty collection gives an empty list. The value must
	 * be a non-null Collection, or the cast or iterator call throws. The list is stored under the
	 * incoming parameter's name.
	 */
	@Override
	protected Parameter createParameter(TranslatorContext translatorContext, Parameter parameter) {
		Parameter param = super.createParameter(translatorContext, parameter);
		Collection collectionValue  = (Collection) parameter.getValue();
		Iterator collectionValueIt = collectionValue.iterator();
		List ids = new ArrayList<>();
		while (collectionValueIt.hasNext()) {
			Object element = (Object) collectionValueIt.next();
			if (element instanceof BaseEntity) {
				ids.add(((BaseEntity) element).getIdentifier());
			} else {
				ids.add(element);
			}
		}
		translatorContext.putParameter(parameter.getName(), ids);
		return param;
	}
	
	/**
	 * True when the declared field type is assignable to Collection, or when one of the interfaces
	 * it directly implements is.
	 */
	private boolean isCollection(Field field){
		
		if(Collection.class.isAssignableFrom(field.getType())){
			return true;
		}
		Class<?>[] interfaces = field.getType().getInterfaces();
		for (Class<?> class1 : interfaces) {
			if(Collection.class.isAssignableFrom(class1)){
				return true;
			}
		}
		return false;
	}
}

package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategyProvider;
import fr.quanenix.agriculture.orion.query.CaseSensitiveable;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.expression.Conjunction;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Equals;
import fr.quanenix.agriculture.orion.query.operator.Inactive;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for strategies that turn one SimpleExpression into HQL. It handles inactive operators and
 * entities with composite identifiers, and leaves every other case to translateSimpleExpression in
 * subclasses.
 */
public abstract class AbstractSimpleExpressionHQLTranslatorStrategy extends AbstractHQLTranslatorStrategy {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSimpleExpressionHQLTranslatorStrategy.class);

	@Override
	public boolean canTranslate(final Object object) {
		if (object == null) {
			return false;
		}
		LOGGER.debug("canTranslate() {}", SimpleExpression.class.equals(object.getClass()));
		// The class must match exactly, so a subclass of SimpleExpression is not claimed here and
		// needs its own strategy in the provider.
		return SimpleExpression.class.equals(object.getClass());
	}

	/**
	 * Returns the entity held by the expression's parameter, or null when there is no parameter.
	 * The cast fails if the parameter value is anything other than a PersistentEntity or null.
	 */
	private PersistentEntity extractFrom(final SimpleExpression simpleExpression) {
		Parameter parameter = (Parameter) simpleExpression.getValue();
		if (parameter == null) {
			parameter = new Parameter(null);
		}
		return (PersistentEntity) parameter.getValue();
	}

	@Override
	public String performTranslation(final QueryFragment queryFragment, final TranslatorContext translatorContext) throws TranslationException {
		LOGGER.debug("processing {}", queryFragment);
		final SimpleExpression simpleExpression = (SimpleExpression) queryFragment;
		Operator operator = simpleExpression.getOperator();
		// An inactive operator contributes an empty string and registers no parameter.
		if (this.isInactive(operator)) {
			LOGGER.debug("Skipping inactive {}", simpleExpression);
			return "";
		}
		Parameter parameter = (Parameter) simpleExpression.getValue();
		// A missing parameter is handled as a null value, so it falls through to
		// translateSimpleExpression.
		if (parameter == null) {
			parameter = new Parameter(null);
		}
		final Object parameterValue = parameter.getValue();

		// Si PersistentEntity alors on regarde si l'identifiant
		// doit être une expression.
		final StringBuilder translatedObject = new StringBuilder();
		if (parameterValue instanceof PersistentEntity) {
			final PersistentEntity persistentEntity = (PersistentEntity) parameterValue;
			// Entities with a composite identifier are compared property by property instead of as
			// a single value.
			if (BeanHelper.hasCompositeId(persistentEntity)) {
				translatedObject.append(this.translateWithCompositeId(simpleExpression, translatorContext));
			} else {
				translatedObject.append(this.translateSimpleExpression(simpleExpression, translatorContext));
			}
		} else {
			translatedObject.append(this.translateSimpleExpression(simpleExpression, translatorContext));
		}
		LOGGER.debug("Translation {}", translatedObject.toString());
		return translatedObject.toString();
	}

	protected abstract String translateSimpleExpression(final SimpleExpression simpleExpression, final TranslatorContext translatorContext)
	        throws TranslationException;

	/**
	 * Builds a conjunction of equalities, one per property of the composite identifier. For
	 * criterion "parcel" with identifier properties "code" and "year", it compares
	 * parcel.compositeId.code and parcel.compositeId.year. The result is translated by whatever
	 * strategy the provider returns for Conjunction.
	 */
	protected String translateWithCompositeId(final SimpleExpression simpleExpression, final TranslatorContext translatorContext)
	        throws TranslationException {
		final PersistentEntity persistentEntity = extractFrom(simpleExpression);
		final TranslatorStrategyProvider translatorStrategyProvider = getTranslatorStrategyProvider();

		final StringBuilder translatedObject = new StringBuilder();

		final PropertyDescriptor[] propertyDescriptors = BeanHelper.getCompositeIdPropertyDescriptors(persistentEntity);
		final Conjunction conjunction = new Conjunction();
		for (final PropertyDescriptor propertyDescriptor : propertyDescriptors) {
			final String pName = propertyDescriptor.getName();
			// Bean introspection reports getClass() as a property named "class", which is not part
			// of the identifier.
			if ("class".equals(pName)) {
				continue;
			}

			final Serializable identifier = persistentEntity.getIdentifier();
			// A null identifier only logs a warning and adds nothing. If every property is
			// skipped, the conjunction is empty.
			if (identifier == null) {
				LOGGER.warn("Null identifier for {}", persistentEntity.getClass());
			} else {

				final Object pValue;
				try {
					// The descriptors describe the identifier's class, so the getters are invoked
					// on the identifier and not on the entity.
					pValue = propertyDescriptor.getReadMethod().invoke(identifier, null);
				} catch (IllegalArgumentException e) {
					throw new TranslationException(e);
				} catch (IllegalAccessException e) {
					throw new TranslationException(e);
				} catch (InvocationTargetException e) {
					throw new TranslationException(e);
				}

				final Parameter compParameter = new Parameter(pName, pValue);
				final Expression compExpression = new SimpleExpression(new Criterion(new StringBuilder(
				        simpleExpression.getCriterion().getPropertyName()).append(".compositeId.").append(pName).toString()), new Equals(),
				        compParameter);

				conjunction.add(compExpression);
			}
		}

		// Translate constructed expression
		final TranslatorStrategy translatorStrategy = translatorStrategyProvider.getTranslatorStrategyFor(conjunction);
		// A missing Conjunction strategy is a configuration error, raised as IllegalStateException
		// and not as TranslationException.
		if (translatorStrategy == null) {
			throw new IllegalStateException(new StringBuilder("Missing strategy : cannot translate ").append(conjunction).toString());
		}
		translatedObject.append(translatorStrategy.translate(conjunction, translatorContext));

		return translatedObject.toString();
	}

	/**
	 * Teste si l'opérateur est inactif
	 * 
	 * @param operator
	 *            Opérateur
	 * @return true si l'opérateur est inactif
	 */
	protected boolean isInactive(final Operator operator) {
		// The class must match exactly, so a subclass of Inactive counts as active. A null
		// operator throws NullPointerException.
		return Inactive.class.equals(operator.getClass());
	}

	/**
	 * Calcul de l'alias pour le critère
	 * 
	 * @param translatorContext
	 *            Contexte de la traduction
	 * @param criterion
	 *            Critère de recherche
	 * @return Alias à utiliser pour le critère
	 */
	protected String computeAlias(final TranslatorContext translatorContext, final Criterion criterion) {
		String result;
		// A criterion without an explicit from falls back to the context's target alias.
		if (criterion.getFrom() == null) {
			result = translatorContext.getTargetAlias();
		} else {
			result = criterion.getFrom();
		}
		return result;
	}

	/**
	 * Compute the alias clause for <code>String</code> values according to the case sensible attribute.
	 * 
	 * @param criterion
	 *            the criterion to compute alias
	 * @param from
	 *            default from attribute value
	 * @param pName
	 *            the property name
	 * @return the alias clause to use in the query
	 */
	protected String computeAliasClauseForStringCriterion(final CaseSensitiveable criterion, final String from, final String pName) {
		StringBuilder result = new StringBuilder();
		// For from "a" and pName "name", this gives "a.name", or "upper(a.name)" when
		// case-insensitive. The value must then be upper-cased as well through
		// convertValueForCaseSensitiveableOperator, or comparisons will not match.
		if (criterion.isCaseSensitive()) {
			result.append(from);
			result.append(".").append(pName);
		} else {
			result.append("upper(");
			result.append(from);
			result.append(".").append(pName);
			result.append(")");
		}
		return result.toString();
	}

	/**
	 * Crée un paramètre.
	 * 
	 * @param translatorContext
	 *            Contexte d'écriture du traduction
	 * @param parameter
	 *            Paramètre
	 * @return Le paramètre modifié.
	 */
	protected Parameter createParameter(final TranslatorContext translatorContext, final Parameter parameter) {
		// Names come from the context sequence, for example "p3". The given parameter is renamed
		// in place. The sequence is incremented only after registration, so each name is used once
		// per context until it is reset.
		parameter.setName(new StringBuilder("p").append(translatorContext.getParameterSeq()).toString());
		translatorContext.putParameter(parameter.getName(), parameter.getValue());
		translatorContext.incrementParameterSeq();
		return parameter;
	}

	/**
	 * Sub-function for simple expressions. If we find
	 * <code>'</code> in the given <code>String</code>
	 * we add entity escape.
	 * 
	 * @param value
	 *            The <code>String</code> to verify
	 * @return The value <code>String</code>
	 */
	protected String convertValueWithQuote(final String value) {
		String result;
		// Doubles single quotes for use inside an HQL string literal, so "l'orge" becomes
		// "l''orge". A null value throws NullPointerException.
		if (value.contains("'")) {
			result = value.replace("'", "''");
		} else {
			result = value;
		}
		return result;
	}

	/**
	 * Convertion for expression with <code>CaseSensitiveable</code> object. If
	 * the criterion is not case sensitive, the <code>String</code> parameter is
	 * turn to upper case.
	 * 
	 * @param criterion
	 *            The <code>CaseSensitiveable</code> criterion
	 * @param value
	 *            The value to convert to upper case
	 * @return The <code>String</code> value to return in upper case if the
	 *         criterion is not case sensitive
	 */
	protected String convertValueForCaseSensitiveableOperator(final CaseSensitiveable criterion, final String value) {
		final String result;
		final boolean caseSensitive = criterion.isCaseSensitive();
		if (!caseSensitive) {
			// toUpperCase() uses the default locale of the JVM.
			result = value.toUpperCase();
		} else {
			result = value;
		}
		return result;
	}

	/**
	 * Translation of parameters,
	 * 
	 * @param translatorContext
	 *            Contexte de la traduction
	 * @param parameter
	 *            Paramètre
	 * @return the translated expression or the named parameter placeholder
	 * @throws TranslationException
	 *             if any translation error
	 */
	protected Object translateParameter(final TranslatorContext translatorContext, Parameter parameter) throws TranslationException {
		final Object value = parameter.getValue();
		// Expression values are translated inline, and any other value becomes a named parameter
		// registered in the context. Both branches start with a space so the result can follow an
		// operator directly.
		if (value instanceof Expression) {
			final Expression expression = (Expression) value;
			final TranslatorStrategy translatorStrategy = this.getTranslatorStrategyProvider().getTranslatorStrategyFor(expression);
			if (translatorStrategy == null) {
				throw new IllegalStateException(new StringBuilder("Missing strategy : cannot translate ").append(expression).toString());
			}
			return new StringBuilder(" ").append((String) translatorStrategy.translate(expression, translatorContext)).toString();
		} else {
			parameter = this.createParameter(translatorContext, parameter);
			return new StringBuilder(" :").append(parameter.getName()).toString();
		}
	}

}

/*
 * Translates a PropertyExpression into its name alone, with no alias prefix and no parameters.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.expression.PropertyExpression;

public class PropertyExpressionHQLTranslatorStrategy extends AbstractHQLTranslatorStrategy {

    @Override
    public boolean canTranslate( final Object object ) {
        if ( object == null ) {
            return false;
        }
        // Exact class match only; subclasses of PropertyExpression are rejected.
        return PropertyExpression.class.equals(object.getClass());
    }

    @Override
    public String performTranslation( final QueryFragment queryFragment, final TranslatorContext translatorContext )
        throws TranslationException {
        final PropertyExpression propertyExpression = (PropertyExpression) queryFragment;
        // Returned verbatim, so the name must already be a usable HQL path.
        return propertyExpression.getName();
    }

}

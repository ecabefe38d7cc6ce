package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.QueryFragment;

import java.beans.PropertyDescriptor;

/**
 * Traduction d'un {@link Order} : "a.p asc|desc". Hors casse, une propriété
 * de type String est triée sur "lower(a.p)", sauf dans une requête distincte
 * (l'expression triée doit y figurer dans la clause select).
 */
public class OrderHQLTranslatorStrategy extends AbstractHQLTranslatorStrategy {

    @Override
    public boolean canTranslate(Object object) {
        // This is an exact class match, so subclasses of Order are not handled by this strategy.
        return object != null && Order.class.equals(object.getClass());
    }

    @Override
    public String performTranslation(QueryFragment queryFragment, TranslatorContext context) throws TranslationException {
        Order order = (Order) queryFragment;
        String property = context.getTargetAlias() + DOT + order.getPropertyName();
        // If "mainClass" is absent, isString() returns false and no lower() is added.
        Class<?> mainClass = (Class<?>) context.getParameters().get("mainClass");
        // Any join counts as distinct here, so lower() is also skipped whenever the query has
        // joins.
        boolean distinct = context.getQuery().isDistinct() || !context.getQuery().getJoins().isEmpty();
        if (!order.isCaseSensitive() && !distinct && isString(mainClass, order.getPropertyName())) {
            // With alias "a" and property "name", this gives "lower(a.name)", followed by the ASC
            // or DESC keyword.
            property = AbstractBaseQueryHQLTranslatorStrategy.LOWER + OPENING_PARENTHESIS + property + CLOSING_PARENTHESIS;
        }
        return property + (order.isAscending() ? AbstractBaseQueryHQLTranslatorStrategy.ASC : AbstractBaseQueryHQLTranslatorStrategy.DESC);
    }

    /*
     * true si le chemin de propriété (p ou p.q...) mène à une String
     */
    private boolean isString(Class<?> clazz, String path) {
        Class<?> type = clazz;
        // For "owner.name", the walk takes the type of owner, then the type of its name property.
        // An unknown step makes the type null, and it stays null, so the result is false.
        for (String name : path.split("\\.")) {
            PropertyDescriptor descriptor = type == null ? null : BeanHelper.getPropertyDescriptor(type, name);
            type = descriptor == null ? null : descriptor.getPropertyType();
        }
        return String.class.equals(type);
    }
}

/*
 * Turns the typed text into completion proposals by querying the business class's DAO for objects
 * whose property starts with that text, ordered on that property. The query runs in a search
 * context with an empty stack, and the property values read from the results become the proposals.
 * The DAO is obtained from the application's factory on each lookup.
 */
package fr.quanenix.agriculture.orion.controller.complete;

import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.factory.BusinessDAOFactory;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.model.CompletionItem;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.StartsWith;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Complétion d'une propriété texte par les valeurs déjà saisies : les objets de la classe métier dont la propriété
 * commence par le texte tapé (sans tenir compte de la casse) sont cherchés par leur DAO, et leurs valeurs distinctes,
 * triées, sont proposées (au plus {@link #setMaxItems(int) maxItems}).
 */
public class PropertyCompleteController extends AbstractCompleteController {

    private Class businessClass;

    private String propertyName;

    /**
     * Upper bound on the number of distinct values proposed; zero or a negative value yields an
     * empty list.
     */
    private int maxItems = 10;

    @Override
    protected List<CompletionItem> findCompletionItems(Object parameter) throws Exception {
        List<CompletionItem> items = new ArrayList<CompletionItem>();
        // Null or blank input, after trimming, ends as an empty string, so no query is run and no
        // proposals are returned.
        String typed = parameter == null ? "" : parameter.toString().trim();
        BusinessDAO dao = createBusinessDao();
        if (typed.isEmpty() || dao == null) {
            return items;
        }
        Query query = new Query(businessClass);
        query.setExpression(new SimpleExpression(new Criterion(propertyName), new StartsWith(), new Parameter(typed)));
        query.addOrder(new Order(propertyName, true, false));
        BusinessSearchContext searchContext = createBusinessContext(BusinessSearchContext.class);
        // The search gets a new empty stack, so the current navigation objects do not restrict the
        // results.
        searchContext.setStack(new Stack());
        searchContext.setQuery(query);
        Collection found = dao.findBy(searchContext);
        // A LinkedHashSet drops repeated values and keeps the order in which the DAO returned
        // them.
        Set<String> values = new LinkedHashSet<String>();
        for (Object object : found) {
            Object value = BeanHelper.getPropertyValue(object, propertyName);
            // Values are counted after de-duplication: with maxItems 2 and results "Blé", "Blé",
            // "Orge", "Seigle", the set becomes "Blé", "Orge" and "Seigle" is not added.
            if (value != null && values.size() < maxItems) {
                values.add(value.toString());
            }
        }
        for (String value : values) {
            // The same string is passed as both constructor arguments of each CompletionItem.
            items.add(new CompletionItem(value, value));
        }
        return items;
    }

    protected BusinessDAO createBusinessDao() throws Exception {
        // Returns null, so no proposals are made, when no class is set, the class does not
        // implement Business, or there is no application.
        if (businessClass == null || !Business.class.isAssignableFrom(businessClass) || getApplication() == null) {
            return null;
        }
        Object factory = getApplication().getFactory(BusinessDAOFactory.class.getName());
        return factory instanceof BusinessDAOFactory
                ? ((BusinessDAOFactory) factory).createBusinessDAO(businessClass.getName()) : null;
    }

    public Class getBusinessClass() {
        return businessClass;
    }

    public void setBusinessClass(Class businessClass) {
        this.businessClass = businessClass;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }
}

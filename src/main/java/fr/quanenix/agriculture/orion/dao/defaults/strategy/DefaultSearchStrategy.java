package fr.quanenix.agriculture.orion.dao.defaults.strategy;

import fr.quanenix.agriculture.o2.transaction.TransactionPolicyType;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.dao.strategy.SearchStrategy;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Conjunction;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Equals;
import fr.quanenix.agriculture.orion.query.translator.Translator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Stratégie de recherche par défaut : la {@link Query} du contexte de recherche est traduite par un
 * {@link Translator} (HQL pour le service Hibernate) puis exécutée par le service de persistance, avec ses paramètres,
 * le nombre maximal de résultats et la mise en cache demandés par le contexte.
 * </p>
 * <p>
 * La pile du contexte (les objets métier parents de la navigation) restreint la recherche selon son mode de
 * traitement ({@link BusinessSearchContext#getStackProcessMode()}) : au plus proche parent auquel la classe
 * recherchée est liée par une association many-to-one ({@link BusinessSearchContext#CLOSE_PARENT_SP_MODE}), à tous
 * ces parents ({@link BusinessSearchContext#ALL_PARENTS_SP_MODE}), ou pas du tout
 * ({@link BusinessSearchContext#NONE_SP_MODE}). La requête du contexte n'est pas modifiée.
 * </p>
 */
public class DefaultSearchStrategy implements SearchStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSearchStrategy.class);

    private final PersistenceService persistenceService;

    private final Translator translator;

    private boolean autoCommit = false;

    /**
     * @param persistenceService le service de persistance interrogé
     * @param translator le traducteur des requêtes vers le langage du service
     */
    public DefaultSearchStrategy(PersistenceService persistenceService, Translator translator) {
        this.persistenceService = persistenceService;
        this.translator = translator;
    }

    @Override
    @Transactional(policy = TransactionPolicyType.REQUIRED)
    public Collection search(BusinessSearchContext businessContext) throws Exception {
        Query query = businessContext.getQuery();
        // A query must have a class: that class is what gets translated and what the stack
        // restrictions are matched against.
        if (query == null || query.getClazz() == null) {
            throw new PersistenceException(
                    Messages.getMessage("dao.defaults.strategy.DefaultSearchStrategy.noQuery"));
        }
        // Restrictions go into a copy, so the context's query never builds up parent conditions
        // over repeated searches.
        Query effectiveQuery = restrictToStack(query, businessContext);

        Object translated = translator.translate(effectiveQuery);
        // The translator's parameters are copied into a fresh map, which is empty when the
        // translator returns null.
        Map parameters = new HashMap();
        if (translator.getParameters() != null) {
            parameters.putAll(translator.getParameters());
        }
        LOGGER.debug("Recherche {} {} (auto-commit = {})", translated, parameters, autoCommit);

        Integer maxObjects = businessContext.getMaxObjects();
        // A null maximum leaves the service's result limit as it is.
        if (maxObjects != null) {
            persistenceService.setMaxResults(maxObjects.intValue());
        }
        Collection found = persistenceService.find(String.valueOf(translated), parameters,
                businessContext.isCacheable());
        // The result is always a new mutable list, never null, even when the service returns null.
        return found == null ? new ArrayList() : new ArrayList(found);
    }

    /**
     * Ajoute à la requête les restrictions aux parents de la pile, selon le mode de traitement du contexte.
     * 
     * @return la requête restreinte (une copie), ou la requête elle-même si aucun parent ne la restreint
     */
    protected Query restrictToStack(Query query, BusinessSearchContext businessContext) {
        String mode = businessContext.getStackProcessMode();
        Stack stack = businessContext.getStack();
        // A null, empty or NONE mode, or an empty stack, leaves the query unrestricted. Any other
        // mode except ALL_PARENTS falls through to the close-parent branch.
        if (stack == null || stack.isEmpty() || mode == null || BusinessSearchContext.NONE_SP_MODE.equals(mode)) {
            return query;
        }
        MappingConfiguration mappingConfiguration = StrategyHelper.getMappingConfiguration(persistenceService);
        Class businessClass = query.getClazz();

        List<Object> parents = new ArrayList<Object>();
        if (BusinessSearchContext.ALL_PARENTS_SP_MODE.equals(mode)) {
            Set<Object> seen = new LinkedHashSet<Object>();
            // The stack is walked from top to bottom, so the nearest parent comes first. The seen
            // set drops an object that appears several times on the stack, so it adds only one
            // condition.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Object candidate = stack.get(i);
                if (candidate != null && StrategyHelper.isPersisted(candidate)
                        && !StrategyHelper.getParentProperties(mappingConfiguration, businessClass, candidate).isEmpty()
                        && seen.add(candidate)) {
                    parents.add(candidate);
                }
            }
        } else {
            // There is nothing to exclude here, because the searched class has no instance on the
            // stack.
            Object parent = StrategyHelper.findCloseParent(mappingConfiguration, businessClass, stack, null);
            if (parent != null) {
                parents.add(parent);
            }
        }
        if (parents.isEmpty()) {
            return query;
        }

        // The existing expression is kept and ANDed with one equality per parent. For example,
        // expression E with parents p1 and p2 becomes E and a = p1 and b = p2.
        Conjunction conjunction = new Conjunction();
        if (query.getExpression() != null) {
            conjunction.add(query.getExpression());
        }
        for (Object parent : parents) {
            // If the class has several many-to-one properties to the parent's class, only the
            // first is used.
            String property = StrategyHelper.getParentProperties(mappingConfiguration, businessClass, parent).get(0);
            LOGGER.debug("Recherche de {} restreinte à {} = {}", businessClass.getName(), property, parent);
            conjunction.add(new SimpleExpression(new Criterion(property), new Equals(), new Parameter(parent)));
        }
        return copyWithExpression(query, conjunction);
    }

    /**
     * @return une copie de la requête (classe, distinct, jointures, tris) avec une autre expression
     */
    protected static Query copyWithExpression(Query query, Expression expression) {
        // Joins go into a new list and orders are added one by one, so changes to the copy's lists
        // do not reach the original query. The Order objects themselves are shared.
        Query copy = new Query(query.getClazz());
        copy.setDistinct(query.isDistinct());
        copy.setJoins(new ArrayList(query.getJoins()));
        for (Order order : query.getOrders()) {
            copy.addOrder(order);
        }
        copy.getUserOrders().addAll(query.getUserOrders());
        copy.setExpression(expression);
        return copy;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
}

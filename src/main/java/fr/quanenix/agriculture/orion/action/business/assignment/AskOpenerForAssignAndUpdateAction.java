package fr.quanenix.agriculture.orion.action.business.assignment;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.controller.QueryFormControllerInterface;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.query.expression.Negation;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Equals;
import fr.quanenix.agriculture.orion.view.QueryFormView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Assigns the selection to the opener through the parent action. When the opener is a query form,
 * it first replaces the operator on the criterion of the calling field, using Equals unless
 * another operator is set.
 */
public class AskOpenerForAssignAndUpdateAction extends AskOpenerForAssignationAction {

    private static final long serialVersionUID = -4737708943492050343L;

    /** Nom de l'attribut dans la page qui a appelé. */
    private String callingField;

    /** Type d'opérateur par défaut. */
    private Class<? extends Operator> operator = Equals.class;

    @Override
    @Transactional
    public Object execute() throws Exception {

        // Il doit y avoir quelque chose de sélectionné.
        checkSelectionNotEmpty();

        // Champ appelant
        if (callingField == null) {
            // When no field is set, it is taken from the action parameters. Once set, it stays on
            // this instance for later executions.
            callingField = this.getParameters().getPropertyName();
        }

        // Un formulaire de requête appelant : mise à jour de l'opérateur du champ (un autre appelant reçoit la
        // sélection telle quelle)
        if (this.getOpenerController() instanceof QueryFormControllerInterface) {
            // Récupération de la requête
            QueryFormControllerInterface queryFormController = (QueryFormControllerInterface) this.getOpenerController();
            Query query = queryFormController.getQuery();
            Expression expression = query.getExpression();

            // Modification de la requête au niveau de l'expression.
            changeOperatorInExpression(callingField, expression, operator.newInstance());

            // Mise à jour des opérateurs dans la vue.
            QueryFormView view = (QueryFormView) this.getOpenerController().getView();
            // Refreshes the operators shown in the view so they match the query that was just
            // changed.
            view.updateOperators(query);
        }

        // Lancement du parent
        return super.execute();
    }

    public void setCallingField(String callingField) {
        this.callingField = callingField;
    }

    public void setOperator(Class<? extends Operator> operator) {
        this.operator = operator;
    }

    /**
     * Modifie l'opérateur pour une expression donnée qui a le nom de propriété spécifié.
     * 
     * @param propertyName Nom de la propriété.
     * @param expression Expression.
     * @param newOper Nouvel opérateur.
     * @return true si une modification ou si l'une des sous-expression a été modifiée.
     */
    public static boolean changeOperatorInExpression(String propertyName, Expression expression, Operator newOper) {

        // A blank name matches nothing. A null or unknown expression also returns false, and the
        // query is left unchanged.
        if (StringUtils.isBlank(propertyName)) {
            return false;
        }

        // Recherche soit dans chaque sous-expression soit sur une expression simple.
        if (expression instanceof Junction) {

            // Rechercher dans chaque sous-expression (même chose pour Disjunciton et Conjunction)
            Junction junction = (Junction) expression;
            List<Expression> expressions = junction.getExpressions();
            // The search goes depth first and stops at the first match. In (a = 1 OR a = 2) only
            // the criterion a = 1 gets the new operator.
            for (Expression child : expressions) {
                if (changeOperatorInExpression(propertyName, child, newOper)) {
                    return true;
                }
            }

            // Pas trouvé.
            return false;

        } else if (expression instanceof SimpleExpression) {

            // Récupérer la propriété des critères de l'expression.
            SimpleExpression simpleExpression = (SimpleExpression) expression;
            Criterion criterion = simpleExpression.getCriterion();
            String actualPropertyName = criterion.getPropertyName();

            // Modifier éventuellement l'opérateur.
            if (propertyName.equals(actualPropertyName)) {
                // The expression is changed in place, so the query that holds it sees the new
                // operator without being set again.
                simpleExpression.setOperator(newOper);
                return true;
            } else {
                return false;
            }

        } else if (expression instanceof Negation) {

            // Rechercher dans la sous-expression.
            Negation negation = (Negation) expression;
            // The negation stays and only the operator under it changes, so NOT(a = x) becomes
            // NOT(a op x).
            return changeOperatorInExpression(propertyName, negation.getExpression(), newOper);

        } else {
            // (on ne gère pas d'exrpression de type inconnu)
            return false;
        }
    }
}

package fr.quanenix.agriculture.orion.preference;

import fr.quanenix.agriculture.orion.controller.form.HeadlessFormView;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.view.QueryFormView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vue de formulaire de requête sans JSF (la seule du programme est un composant JSF) : elle tient ce que
 * l'utilisateur y a saisi (expression, jointures, tris), comme les champs d'une page ; une requête qu'on lui donne
 * ({@link #update(Query)}) remplit ces champs, {@link #reset()} les vide.
 */
public class HeadlessQueryFormView extends HeadlessFormView implements QueryFormView {

    private Expression expression;

    private List<Join> joins = new ArrayList<Join>();

    private List<Order> userOrders = new ArrayList<Order>();

    /** L'utilisateur saisit ses critères. */
    public void enter(Expression expression, Join... joins) {
        this.expression = expression;
        // List.of throws on a null join and gives an unmodifiable list; the copy lets getJoins()
        // be changed, like the lists update() leaves.
        this.joins = new ArrayList<Join>(List.of(joins));
    }

    @Override
    public Expression getExpression() {
        return expression;
    }

    @Override
    public List<Join> getJoins() {
        return joins;
    }

    @Override
    public List<Order> getUserOrders() {
        return userOrders;
    }

    @Override
    public void update(Query query) {
        expression = query.getExpression();
        // Copies the query's lists, so later edits on the form do not change the query it was
        // given, nor the reverse.
        joins = new ArrayList<Join>(query.getJoins());
        userOrders = new ArrayList<Order>(query.getUserOrders());
    }

    @Override
    public void updateOperators(Query query) {
    }

    @Override
    public void reset() {
        // New lists rather than clear(), so a list already handed out by getJoins() or
        // getUserOrders() keeps its content.
        expression = null;
        joins = new ArrayList<Join>();
        userOrders = new ArrayList<Order>();
    }

    @Override
    public void updateIfNeeded(Query query) {
    }
}

package fr.quanenix.agriculture.orion.action.navigation;

/**
 * Retour de deux vues en arrière : par exemple pour quitter à la fois une page d'avertissements (sous-flux) et le
 * formulaire qui y a mené.
 */
public class BackBackAction extends BackAction {

    private static final long serialVersionUID = 1L;

    @Override
    protected int getDepth() {
        // With only one transition on the stack, this behaves like a single back.
        return 2;
    }

}

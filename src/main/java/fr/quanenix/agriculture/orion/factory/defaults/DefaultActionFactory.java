package fr.quanenix.agriculture.orion.factory.defaults;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.factory.ActionFactory;

/**
 * Fabrique par défaut des actions : instancie la classe demandée par son constructeur sans argument.
 */
@SuppressWarnings("deprecation")
public class DefaultActionFactory implements ActionFactory {

    private String name;

    @Override
    public Action createAction(final Class actionClass) throws Exception {
        if (actionClass == null) {
            throw new IllegalArgumentException("La classe de l'action est obligatoire");
        }
        // Checked before instantiation, so a class that is not an Action fails with its name in
        // the message rather than a ClassCastException on the cast below.
        if (!Action.class.isAssignableFrom(actionClass)) {
            throw new OrionRuntimeException("La classe " + actionClass.getName() + " n'est pas une action ("
                    + Action.class.getName() + ")");
        }
        // Needs an accessible no-argument constructor; reflection exceptions propagate unwrapped
        // through "throws Exception".
        return (Action) actionClass.getDeclaredConstructor().newInstance();
    }

    /**
     * @return le nom de la fabrique, par défaut le nom de l'interface {@link ActionFactory}.
     */
    @Override
    public String getName() {
        // The interface name is filled in on first read, so a null name set later is replaced
        // again.
        if (name == null) {
            name = ActionFactory.class.getName();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

package fr.quanenix.agriculture.orion.controller.history;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.navigation.Step;

import java.util.ArrayList;

/**
 * Ce controlleur permet de gérer la ligne d'historique de navigation.
 * <p>
 * Il utilise le {@link NavigationContext} de l'application pour obtenir la
 * collection des objets du menu de l'historique.
 */
public class HistoryController extends ListController {

    public HistoryController() {
        super();
        // The history entries listed here are navigation Steps.
        setBusinessClass(Step.class);
    }

    /**
     * Initialisation de la selection.
     *
     * @throws Exception
     */
    @Override
    @Transactional
    protected void initialize() throws Exception {
        setSelection(new ArrayList());
    }

    @Override
    public ListModel getListModel() {
        // The list is reloaded from the transition stack on every call, so it follows the current
        // navigation history.
        listModel.setObjects(getNavigationContext().getTransitionStack());
        return listModel;
    }


}

package fr.quanenix.agriculture.orion.controller.list;

import fr.quanenix.agriculture.o2.transaction.Transactional;

/**
 * Déclenche la recherche avec les critères saisis dans le formulaire.
 */
public class SearchFormListController extends ListController {

    /**
     * Does nothing and does not call super, so the inherited initialization is skipped.
     */
    @Override
    @Transactional
    protected void initialize() throws Exception {
        // aucune initialisation spécifique
    }
}

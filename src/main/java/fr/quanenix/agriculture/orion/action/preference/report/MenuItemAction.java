/*
 * Runs the parent navigation menu-item action, then removes any active ContextMetadata from the
 * application session's metadata context. It returns the parent's outcome unchanged.
 */
package fr.quanenix.agriculture.orion.action.preference.report;

import fr.quanenix.agriculture.orion.context.MetadatasContext;
import fr.quanenix.agriculture.orion.metadata.report.ContextMetadata;

public class MenuItemAction extends fr.quanenix.agriculture.orion.action.navigation.MenuItemAction {

    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.navigation.MenuItemAction#execute()
     */
    @Override
    public Object execute() throws Exception {
        Object outcome = super.execute();

        MetadatasContext metadatasContext = getController().getApplicationSession().getMetadatasContext();
        ContextMetadata context = (ContextMetadata) metadatasContext.getActiveMetadata(ContextMetadata.class);
        // No ContextMetadata may be active; in that case nothing is removed.
        if (context != null) {
            metadatasContext.removeActiveMetadata(context);
        }

        return outcome;
    }
}

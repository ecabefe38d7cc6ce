package fr.quanenix.agriculture.orion.action.business.assignment;

import fr.quanenix.agriculture.o2.transaction.Transactional;

/**
 * Action de sélection et de dépôt des données d'associées dans l'ascendant.<br>
 * La différence avec son parent est qu'on ne ferme pas la page mais que l'on rafraîchit le contexte pour voir le résultat de la sélection.
 */
public class AskOpenerForAssignWithoutFocusLossAction extends AskOpenerForAssignAndUpdateAction {

    private static final long serialVersionUID = -5596162424600320653L;

    /** Propriété donnant l'icône. */
    private static final String ICON_PROPERTY = "action.business.AskOpenerForAssignWithoutFocusLossAction.icon";

    /** Propriété donnant l'info-bulle. */
    private static final String TOOLTIP_PROPERTY = "action.business.AskOpenerForAssignWithoutFocusLossAction.tooltip";

    /** Propriété donnant le libellé. */
    private static final String LABEL_PROPERTY = "action.business.AskOpenerForAssignWithoutFocusLossAction.label";

    protected String getIconProperty() {
        return ICON_PROPERTY;
    }

    protected String getLabelProperty() {
        return LABEL_PROPERTY;
    }

    protected String getTooltipProperty() {
        return TOOLTIP_PROPERTY;
    }

    /**
     * Unlike the parent, the window stays open; the opener's first form is resubmitted with
     * immediateRender set to 'true' so it redraws with the new selection.
     */
    @Transactional
    @Override
    protected void closeWindowAndRefreshOpener() {

        // Tout ce qui doit être fait est descendre le flag immediateRender.
        StringBuilder script = new StringBuilder();
        // The opener's first form must contain an element named
        // 'orion.navigation.immediateRender'; otherwise setting its value throws in the browser
        // and the submit below never runs.
        script.append("window.opener.document.forms[0].elements['");
        script.append("orion.navigation.immediateRender");
        script.append("'].value='true'");
        script.append(";window.opener.document.forms[0].submit();");
        addScript(script.toString());
    }

}

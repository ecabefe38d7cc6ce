package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

/**
 * To mark a UIComponent as containing an OperatorsComponent.
 */
public interface OperatorsHolder {

    /**
     * Returns the operators menu held by the implementing component.
     */
    OperatorsComponent getOperatorsComponent();
}

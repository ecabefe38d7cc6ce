package fr.quanenix.agriculture.orion.navigation;

import fr.quanenix.agriculture.orion.Action;

/**
 * Interface de description d'une étape
 * 
 */
public interface Step {

    /**
     * @return the stepLabel
     */
    public String getLabel();

    /**
     * @param stepLabel
     *            the stepLabel to set
     */
    public void setLabel(String stepLabel);

    /**
     * @return the action
     */
    public Action getAction();

    /**
     * @param action
     *            the action to set
     */
    public void setAction(Action action);

    /**
     * @return the stepShortLabel
     */
    public String getShortLabel();

    /**
     * @param stepShortLabel
     *            the stepShortLabel to set
     */
    public void setShortLabel(String stepShortLabel);

}

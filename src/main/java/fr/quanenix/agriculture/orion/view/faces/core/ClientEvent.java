package fr.quanenix.agriculture.orion.view.faces.core;

/**
 * Enumeration des evenements JavaScript natifs
 */
public enum ClientEvent {

	/** Perte du focus **/
	blur,
    /** Lie à valueChange **/
    change,
    valueChange,
    /** Cliquer sur la souris **/
    click,
    /** Double clic **/
    dblclick,
    /** Donner le focus **/
    focus,
    /** Appuyer sur une touche **/
    keydown,
    /** Taper sur une touche **/
    keypress,
    /** Relacher une touche **/
    keyup,
    /** Appuyer la souris **/
    mousedown,
    /** Mouvement de souris **/
    mousemove,
    /** Sortie du focus de souris **/
    mouseout,
    /** Focus de souris **/
    mouseover,
    /** Relacher la souris **/
    mouseup,
    /** Selectionner quelque chose **/
    select;

    /**
     * Prefixes the constant name, so click gives "onclick"; renaming a constant changes the
     * emitted attribute.
     */
    public String toOnEvent() {
        return "on" + this.toString();
    }

    /**
     * Case-sensitive exact match; unknown names return null, and a null name throws
     * NullPointerException.
     */
    public static ClientEvent getClientEvent(String eventName) {
        for (ClientEvent clientEvent : ClientEvent.values()) {
            if (eventName.equals(clientEvent.toString())) {
                return clientEvent;
            }
        }
        return null;
    }
}

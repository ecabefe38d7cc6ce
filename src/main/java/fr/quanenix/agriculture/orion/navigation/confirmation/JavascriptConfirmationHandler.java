package fr.quanenix.agriculture.orion.navigation.confirmation;

import fr.quanenix.agriculture.orion.navigation.ConfirmationHandler;

/**
 * Confirmation demandée dans le navigateur ({@code confirm('message')}) avant de soumettre l'action : le flux de
 * navigation n'est pas changé, l'action est exécutée dès qu'elle est soumise.
 */
public class JavascriptConfirmationHandler extends ConfirmationHandler {

    private static final long serialVersionUID = 1L;

    /** Message de confirmation affiché par le navigateur. */
    private String message;

    /**
     * The navigation flow is never changed: the browser's confirm box is the only check, and once
     * the action is submitted it runs straight away.
     */
    public JavascriptConfirmationHandler(String message) {
        setChangingNavigationFlow(false);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}

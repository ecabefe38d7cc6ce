/*
 * Declares the contract of an executable action tied to a Controller. execute may throw any
 * Exception. The action also carries an outcome, an id, disabled and rendered flags, confirmation
 * and warning handlers and a flow type. createsTransition and getTransition tell whether it
 * produces a Transition and which one, and further flags track whether that transition can be, or
 * is being, replayed.
 */
package fr.quanenix.agriculture.orion;

import fr.quanenix.agriculture.orion.navigation.ConfirmationHandler;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.navigation.WarningHandler;

/**
 * L'action est suceptible de creer une transition.
 * 
 */
public interface Action {

    /**
     * Declared to throw Exception, so every caller must handle or propagate checked failures.
     */
    Object execute() throws Exception;

    Controller getController();

    /**
     * The icon, label and tooltip accessors are deprecated in both getter and setter forms.
     */
    @Deprecated String getIcon();

    @Deprecated String getLabel();

    Object getOutcome();

    @Deprecated String getTooltip();

    boolean createsTransition();

    Transition getTransition();

    /**
     * Vrai si une transition associée à cette action peut être rejouée.
     * 
     */
    boolean isReplayable();

    /**
     * On vient de rejouer une transition grace a cette action.
     * 
     */
    boolean isReplaying();

    void setReplaying( boolean b );

    boolean isDisabled();

    boolean isRendered();

    void setController( Controller controller );

    void setDisabled( boolean disabled );

    @Deprecated void setIcon( String icon );

    @Deprecated void setLabel( String label );

    void setOutcome( Object outcome );

    @Deprecated void setTooltip( String tooltip );

    void setRendered( boolean isRendered );

    ConfirmationHandler getConfirmationHandler();

    void setConfirmationHandler( ConfirmationHandler confirmationHandler );

    void setId( String string );

    String getId();

    WarningHandler getWarningHandler();

    void setWarningHandler( WarningHandler warningHandler );

    FlowType getFlowType();

}

/*
 * Declares an abstract, memberless subtype of ConfirmationHandler that inherits all its behaviour
 * unchanged.
 */
package fr.quanenix.agriculture.orion.navigation;

public abstract class WarningHandler extends ConfirmationHandler {
}

/*
 * Gives form actions their controller cast to FormController; a controller of any other type makes
 * the cast throw ClassCastException.
 */
package fr.quanenix.agriculture.orion.action;

import fr.quanenix.agriculture.orion.controller.form.FormController;

/**
 * @see fr.quanenix.agriculture.orion.action.AbstractAction
 * 
 */
public abstract class FormAction extends BusinessAction {

	public final FormController getFormController() {
		return (FormController) getController();
	}
}

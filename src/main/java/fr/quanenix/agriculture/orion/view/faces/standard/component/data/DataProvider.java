/*
 * Declares one method returning a ValueExpression for the data provided.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.data;

import javax.el.ValueExpression;

/**
 * DataProvider.
 * 
 */
public interface DataProvider {
	ValueExpression getDatas();
}

/*
 * Declares a single callback that receives a RepeatComponent to bind.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.data;

/**
 * RepeatBinder.
 * 
 */
public interface RepeatBinder {
	void bind(RepeatComponent repeat);
}

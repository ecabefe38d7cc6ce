package fr.quanenix.agriculture.orion.view;

/**
 * Loading of the view may be done at view rendering time or after page rendering. This marker interface allow therefore
 * a view to secure if the data is currently loaded or not. It is used for example to know is a view needs initialization
 * before any access to it.
 * 
 */
public interface LazyView {

	/**
	 * @return true if data is currently loaded on the view.
	 */
	boolean isInitialized();

	/**
	 * @param initialized
	 *            set the view initialized.
	 */
	void setInitialized(boolean initialized);
}

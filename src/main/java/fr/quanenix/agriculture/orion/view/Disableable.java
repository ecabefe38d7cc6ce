package fr.quanenix.agriculture.orion.view;

/**
 * View element on which can be applied enable/disable state. View may propagate disabled values on their descendant
 * components.
 * 
 */
public interface Disableable {

	/**
	 * Attribute names under which the disabled state, its lock and the style class used while
	 * disabled are stored.
	 */
	String ATT_DISABLED = "disabled"; //$NON-NLS-1$

	/**
	 * While this lock is set, setDisabled must leave the state unchanged; setDisabledLocked(false)
	 * has to be called before the value can change again.
	 */
	String ATT_DISABLED_LOCKED = "disabledLocked"; //$NON-NLS-1$

	String ATT_DISABLED_STYLE_CLASS = "disabledStyleClass"; //$NON-NLS-1$

	/**
	 * @return true if component is disabled.
	 */
	boolean isDisabled();

	/**
	 * @param disabled
	 *            sets the new disabled state on component.
	 * @see Disableable#setDisabledLocked(boolean)
	 * @see Disableable#setDisabledSet(boolean)
	 */
	void setDisabled(boolean disabled);

	/**
	 * A disabled locked value guarantees that setDisabled method will be false. This mean that you can not change the
	 * disabled value without calling before setDisabledLocked with false as value.
	 * 
	 * @param disabledLocked
	 *            set a new disabledLocked value.
	 * @see Disableable#isDisabled()
	 * @see Disableable#setDisabledSet(boolean)
	 */
	void setDisabledLocked(boolean disabledLocked);

	/**
	 * @return true if disabled value is locked.
	 */
	boolean isDisabledLocked();

	/**
	 * @param disabledSet
	 *            new disable set value.
	 * @see Disableable#isDisabled()
	 * @see Disableable#setDisabledLocked(boolean)
	 */
	void setDisabledSet(boolean disabledSet);

	/**
	 * Apply the current disabled value recursively on all the descendants of the view.
	 */
	void applyDisabledValueOnChildren();
}

package fr.quanenix.agriculture.orion.view.faces.standard.component.property;

/**
 * Defines an object that contains a default value that can be set when the value
 * of the component has not been inputted by the user.<br/>
 * Typically, the default value is set at component construction and resets only when
 * the component reference is cleared.
 *
 */
public interface DefaultValueHolder {

    /**
     * @return the default value
     */
    Object getDefaultValue();

    /**
     * Notifies the component that the value has been ask another time (typically after the component has been
     * displayed once)
     */
    void resetDefaultValue();

    /**
     * @return true if the component has the default value that has been applied at least one time (informs the end user
     *         that this value is not set by the end user and can be changed while the component is not submitted : the
     *         default value has not been reseted by the end user)
     */
    Boolean isDefaultValueAppliedOnce();

    /**
     * @return true if the component has the default value that has not been cleared by the end user (informs the end
     *         user that this value is not set by the end user and can be changed while the component is not
     *         submitted).
     */
    Boolean isDefaultValueInitialized();
}

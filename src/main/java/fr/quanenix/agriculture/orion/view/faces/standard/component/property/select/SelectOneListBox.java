package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.NullItem;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.html.HtmlSelectOneListbox;
import javax.faces.context.FacesContext;

public class SelectOneListBox extends HtmlSelectOneListbox {

    /**
     * override the default behaviour because we provide as new value, an Integer representating the hashcode instead of a navigable object
     * this method work as follow:
     * <ul>
     * <li>if getLocalValue return a {@link NullItem} or null, <code>newValue</code> is set to null
     * <li>else an Integer is expected and is used as key to get the navigable object from the parent {@link SelectOneComponent}
     * </ul>
     */
    @Override
    public void updateModel(final FacesContext context) {
        // A null context is rejected before any other check.
        if (context == null) { throw new NullPointerException(); }

        // An invalid component never pushes its local value to the model.
        if ((!isValid())) { return; }

        final ValueExpression valueExpression = getValueExpression("value");

        // Without a "value" binding there is no model to update, so the local value is kept.
        if (valueExpression != null) {
            try {
                Object newValue = this.getLocalValue();
                // NullItem stands for the empty choice, so the model receives null instead of the
                // marker object.
                if ((newValue instanceof NullItem) || newValue == null) {
                    newValue = null;
                } else {
                    final SelectOneComponent propertyComponent = (SelectOneComponent) this.getParent();
                    // The local value is the key exposed by getValue, a hashCode. Any other type
                    // throws ClassCastException, which the last catch turns into an invalid
                    // component.
                    final int key = (Integer) newValue;
                    newValue = propertyComponent.getRealObject(key);
                }
                valueExpression.setValue(context.getELContext(), newValue);

                // Clearing the local value once the model holds it makes getValue read back
                // through the binding.
                setValue(null);
                setLocalValueSet(false);
            } catch (final FacesException fe) {
                setValid(false);
            } catch (final IllegalArgumentException iae) {
                /*
                 * cela se produit quand un select one dans une cascade change l'ensemble mais que la valeur stockée n'y apartient plus, dans ce cas de figure
                 * on essaie ne pas bloquer pas la pile, on met invalid avec un message d'erreur indiquant qu'il faut soumettre de nouveau le formulaire
                 */
                setValid(false);
                // IllegalArgumentException is the only failure that also queues a conversion error
                // message on this component's client id.
                final String message = Messages.getMessage("javax.faces.component.UIInput.CONVERSION");
                final FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message);
                getFacesContext().addMessage(getClientId(getFacesContext()), facesMessage);
            } catch (final Exception e) {
                setValid(false);
            }
        }
    }

    /**
     * override the default behavior because we provide an Integer as component value, this Integer is a key. target of this key is
     * <code>valueExpression</code> value.
     */
    @Override
    public Object getValue() {
        final ValueExpression valueExpression = getValueExpression("value");
        if (valueExpression != null) {
            final Object targetObject = valueExpression.getValue(getFacesContext().getELContext());
            if (targetObject != null) {
                // The component value is the bound object's hashCode, the same key that
                // updateModel resolves through getRealObject. A target whose hashCode is 42 is
                // exposed as 42 and resolved back from key 42.
                return targetObject.hashCode();
            } else {
                // A null model value maps to the NullItem.NULL key, so the empty choice is the
                // selected one.
                return NullItem.NULL.hashCode();
            }
        } else {
            return super.getValue();
        }
    }
}

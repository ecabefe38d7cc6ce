/*
 * Extends the standard JSF ajax behavior with a renderGroups attribute. Its value expression is
 * evaluated as soon as it is set and kept as a list of group names. Every other attribute follows
 * the inherited AjaxBehavior handling, and rendering is delegated to the
 * "orion.renderer.xhtml.ExtendedAjax" renderer.
 */
package fr.quanenix.agriculture.orion.view.faces.core.behavior;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.faces.core.group.ViewGroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.behavior.AjaxBehavior;
import javax.faces.component.behavior.FacesBehavior;
import javax.faces.context.FacesContext;

@FacesBehavior("orion.behavior.ExtendedAjax")
public class ExtendedAjaxBehavior extends AjaxBehavior {

    private static Pattern SPLIT_PATTERN = Pattern.compile(" ");

    private Collection<String> renderGroups;

    @Inject
    private ViewGroupManager viewGroupManager;

    public Collection<String> getRenderGroups() {
        return this.renderGroups;
    }

    public void setRenderGroups(Collection<String> groupsIds) {
        this.renderGroups = groupsIds;
    }

    /**
     * A string without spaces becomes a mutable one-element list, for example "g1" → [g1]. A
     * string with spaces is split at every single space into an unmodifiable list, for example "g1
     * g2" → [g1, g2], and doubled spaces yield empty entries. Null gives null, and any non-String
     * value throws IllegalArgumentException.
     */
    private List<String> toList(Object value) {
        if (value instanceof String) {
            String strValue = (String) value;

            if (strValue.indexOf(' ') == -1) {
                String[] values = strValue.split(" ");
                List listValues = new ArrayList();

                for (String item : values) {
                    if (!listValues.contains(item)) {
                        listValues.add(item);
                    }
                }

                return listValues;
            } else {
                String[] values = SPLIT_PATTERN.split(strValue);

                return ((values != null) && (values.length != 0))
                        ? Collections.unmodifiableList(Arrays.asList(values)) : null;
            }
        } else if (value == null) {
            return null;
        } else {
            throw new IllegalArgumentException("Value is not a String");
        }
    }

    @Override
    public void setValueExpression(String name, ValueExpression binding) {
        // renderGroups is evaluated once against the current ELContext rather than stored as an
        // expression, so later changes to the bound value are not seen. EL failures are rethrown
        // as FacesException.
        if ("renderGroups".equals(name)) {
            ELContext context = FacesContext.getCurrentInstance().getELContext();

            try {
                Object value = binding.getValue(context);
                this.renderGroups = toList(value);
            } catch (ELException ele) {
                throw new FacesException(ele);
            }
        } else {
            super.setValueExpression(name, binding);
        }
    }

    @Override
    public String getRendererType() {
        return "orion.renderer.xhtml.ExtendedAjax";
    }

    public ViewGroupManager getViewGroupManager() {
        return this.viewGroupManager;
    }
}

/*
 * Textarea property component that wraps an HtmlInputTextarea. Besides the attributes set by
 * AbstractInputComponent, it copies the wrap and rows settings from the state helper onto the
 * wrapped control's attributes. Wrap is passed on only when it is exactly soft or hard, and any
 * other non-blank value is logged and dropped. A blank wrap or a null rows leaves that attribute
 * unset.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import java.util.Map;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlInputTextarea;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component for use with inputOrionComponent
 * 
 */
@FacesComponent(value = "orion.component.InputTextarea")
public class InputTextareaComponent extends AbstractInputComponent {

    /**
     * Property key for this component rendering
     */
    protected enum PropertyKeys {
        /**
         * These key names double as attribute names: their toString values are the keys written
         * into the wrapped component's attributes.
         */
        wrap, rows
    }

    /**
     * Logger instance
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InputTextareaComponent.class);

    /**
     * @return "soft" or "hard" see attribute of html textarea tag
     */
    public String getWrap() {
        return (String) getStateHelper().eval(PropertyKeys.wrap);
    }

    public void setWrap(String wrap) {
        getStateHelper().put(PropertyKeys.wrap, wrap);
    }

    /**
     * @return number of line shown for the area's text
     */
    public Integer getRows() {
        return (Integer) getStateHelper().eval(PropertyKeys.rows);
    }

    public void setRows(Integer rows) {
        getStateHelper().put(PropertyKeys.rows, rows);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected UIOutput createWrappedValueComponent() {
        UIOutput wrapped = new HtmlInputTextarea();
        return wrapped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyCommonsToOutputComponent(UIOutput uiOutput) {
        // Attributes default behavior
        super.applyCommonsToOutputComponent(uiOutput);
        Map<String, Object> attributes = uiOutput.getAttributes();
        // Wrap attribute
        String wrap = getWrap();
        if (StringUtils.isNotBlank(wrap)) {
            // The check is case-sensitive, so "Soft" fails and only triggers the warning below,
            // and no wrap attribute is set.
            if (wrap.equals("soft") || wrap.equals("hard")) {
                attributes.put(PropertyKeys.wrap.toString(), wrap);
            } else {
                LOGGER.warn("wrap attribute for InputTextarea {} must be soft|hard.", getClientId());
            }

        }
        // rows attribute
        Integer rows = getRows();
        // Any non-null count is copied as is, including zero or negative values, because unlike
        // maxlength there is no positive check.
        if (rows != null) {
            attributes.put(PropertyKeys.rows.toString(), rows);
        }
    }

}

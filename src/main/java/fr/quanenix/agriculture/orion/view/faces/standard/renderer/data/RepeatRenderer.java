package fr.quanenix.agriculture.orion.view.faces.standard.renderer.data;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatComponent;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.FacesRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repeat renderer.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Repeat")
public class RepeatRenderer extends AbstractBaseRenderer {

    private static final Logger LOGGER = LoggerFactory
	    .getLogger(RepeatRenderer.class);

    /**
     * Gets an iterator over the children of the component.
     * 
     * @param component
     *            The component.
     * @return the children iterator, empty if there are no children.
     */
    protected Iterator<UIComponent> getChildren(UIComponent component) {
        /*
         * For performance reasons we're using component.getChildCount() to see
         * if there are any children before calling
         * component.getChildren().iterator().
         */
        final int childCount = component.getChildCount();
        if (childCount > 0) {
            return component.getChildren().iterator();
        } else {
            return Collections.<UIComponent> emptyList().iterator();
        }
    }

    /**
     * Encodes a rendered component and its children.
     * 
     * @param context
     *            The faces context.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeRecursive(FacesContext context, UIComponent component)
	    throws IOException {
        // A component that is not rendered is skipped with its whole subtree.
        if (component.isRendered()) {
            component.encodeBegin(context);
            // A component that renders its own children gets encodeChildren. Otherwise its
            // children are walked here.
            if (!component.getRendersChildren()) {
                Iterator<UIComponent> kids = getChildren(component);
                while (kids.hasNext()) {
                    UIComponent kid = kids.next();
                    encodeRecursive(context, kid);
                }
            } else {
                component.encodeChildren(context);
            }
            component.encodeEnd(context);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeChildren(FacesContext context, UIComponent component)
	    throws IOException {
        RepeatComponent uiData = (RepeatComponent) component;
        int processed = 0;
        // Starts one below first because the loop increments before each use, so first = 0 makes
        // the first row index 0.
        int rowIndex = uiData.getFirst() - 1;
        int rows = uiData.getRows();
        // A rows value of zero or less means no limit, and the loop ends only when no row is
        // available. Otherwise, with rows = 3, processed reaches 1, 2 and 3 and stops on the
        // fourth check. The short-circuit leaves processed untouched when there is no limit.
        while ((rows <= 0) || (++processed <= rows)) {
            rowIndex++;
            uiData.setRowIndex(rowIndex);
            // Past the last row of the data, so fewer than rows rows may be written.
            if (!uiData.isRowAvailable()) {
                break;
            }
            if (LOGGER.isDebugEnabled()) {
                String mesg = String.format("Index is %s,", (rowIndex - 1));
                Object currentData = uiData.getRowData();
                if (currentData == null) {
                    mesg = String.format("%sValue is null", mesg);
                } else {
                    mesg = String.format("%sValue is %s", mesg,
                    	currentData.toString());
                }
                LOGGER.debug(mesg);
            }

            // The same child components are encoded again for every row. Each pass reads the row
            // data set just above.
            Iterator<UIComponent> children = component.getChildren()
        	    .iterator();
            while (children.hasNext()) {
                UIComponent child = children.next();
                child.encodeAll(context);
            }
        }

        resetRowIndex(uiData);
    }

    /**
     * Resets the row index.
     * 
     * @param uiData
     *            The data component.
     */
    protected void resetRowIndex(RepeatComponent uiData) {
        // clear out row information (we set it above, and we don't want
        // it to leak into other components in the context).
        uiData.setRowIndex(-1);
    }

    /**
     * {@inheritDoc}
     * 
     * @return true Here we render the children.
     */
    @Override
    public boolean getRendersChildren() {
        // Must stay true so that JSF calls encodeChildren here. Otherwise the children would be
        // encoded once, with no row selected.
        return true;
    }
}

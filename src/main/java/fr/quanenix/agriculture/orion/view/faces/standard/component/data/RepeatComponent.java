/*
 * Iterates over a data collection as a JSF UIData, finds its data and its binder by walking up the
 * component tree, and hands row selection to a SelectorComponent found by walking down. The
 * constructor applies family defaults and subscribes to the pre-render-view event. When that event
 * comes from the view root, the component binds itself to the nearest enclosing RepeatBinder and
 * registers with the ViewGroupManager under the view id. At encoding it requires a var and, if it
 * has no value, borrows the value expression of the nearest enclosing DataProvider. Group ids and
 * the inspected row live in the state helper; the selection methods search the subtree again on
 * every call.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.data;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.SelectableRows;
import fr.quanenix.agriculture.orion.view.faces.core.FamilyConfigurator;
import fr.quanenix.agriculture.orion.view.faces.core.group.GroupsRefHolder;
import fr.quanenix.agriculture.orion.view.faces.core.group.ViewGroupManager;
import fr.quanenix.agriculture.orion.view.faces.core.listener.SystemEventListenerHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.PreRenderComponentEvent;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value = "orion.component.Repeat")
public class RepeatComponent extends UIData implements SelectableRows, SystemEventListener, GroupsRefHolder {

    private static final Logger LOGGER = LoggerFactory.getLogger(RepeatComponent.class);

    protected static final String DATA_COMPONENT_REF_IN_VIEW = "dataComponent";
    /**
     * Message of the UnsupportedOperationException thrown by the selection methods that cannot
     * work without a SelectorComponent among the descendants.
     */
    public static final String NO_SELECTOR = "No selector, you can't invoke this method";

    @Inject
    private ViewGroupManager viewGroupManager;

    @Inject
    private FamilyConfigurator familyConfigurator;

    /**
     * Defaults are applied before the listener is registered; if familyConfigurator is still null
     * at this point, defaults are skipped and only an error is logged.
     */
    public RepeatComponent() {
        super();
        this.applyDefaultAttributesValues();
        this.subscribeToPreRenderViewEvent();
    }

    protected final void subscribeToPreRenderViewEvent() {
        SystemEventListenerHelper.registerForPreRenderViewEvent(this);
    }

    @Override
    public boolean isListenerForSource(final Object o) {
        // Accepts events only when the source is this component itself or a view root; every other
        // source is refused.
        if (o != this && !(o instanceof UIViewRoot)) {
            return false;
        }
        return true;
    }

    @Override
    public final void processEvent(final SystemEvent se) throws AbortProcessingException {
        // Dispatch happens only when the event source is the current view root; events whose
        // source is this component are accepted by isListenerForSource but do nothing here.
        final FacesContext context = FacesContext.getCurrentInstance();
        final UIViewRoot root = context.getViewRoot();
        if (se.getSource() == root && se instanceof PreRenderViewEvent) {
            this.preRenderView();
        } else if (se.getSource() == root && se instanceof PreRenderComponentEvent) {
            this.preRenderComponent();
        }
    }

    private void preRenderView() {
        LOGGER.debug("Pre render view");
        // The binder lookup runs before group registration; its boolean result is ignored, so a
        // repeat with no RepeatBinder ancestor still registers.
        this.checkRepeatBinder();
        this.registerToViewGroupManager();
    }

    private void preRenderComponent() {
        LOGGER.debug("Pre render component");
    }

    @Override
    public void setGroupIds(final String groupIds) {
        getStateHelper().put(PropertyKeys.groupIds, groupIds);
    }

    @Override
    public String getGroupIds() {
        return (String) getStateHelper().eval(PropertyKeys.groupIds);
    }

    @Override
    public List<String> getGroupListIds() {
        // The blank test trims, but the split does not, so spacing shapes the list: "g1 g2" gives
        // [g1, g2], while " g1" gives ["", g1] and "g1  g2" gives [g1, "", g2]. Null or blank
        // gives an empty list, and the result cannot be modified.
        final String groupIds = getGroupIds();
        if (groupIds == null || groupIds.trim().isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(Arrays.asList(groupIds.split(" ")));
    }

    protected void registerToViewGroupManager() {
        // The registration key is the view id of the current view root, read at pre-render time.
        this.viewGroupManager.registerComponent(this.getFacesContext().getViewRoot().getViewId(), this);
    }

    /**
     * Return the "family" of this component. One of the "abstract superclass"
     * components will have an implementation of this method, returning the
     * component family of this component, but not the base UIComponent class or
     * the abstract base classes for each category of components.
     *
     * @return the family name of this component
     */
    @Override
    public final String getFamily() {
        return "orion";
    }

    @Override
    public void encodeBegin(final FacesContext context) throws IOException {
        // The value is resolved first so that rendering fails with "Unable to get data to repeat"
        // before the var check or any row is encoded.
        this.checkValue();
        this.checkVar();
        super.encodeBegin(context);
    }

    protected void applyDefaultAttributesValues() {
        LOGGER.debug("Apply default attributes for component {}", getId());
        if (this.familyConfigurator == null) {
            LOGGER.error("FamilyConfigurator not injected for this component : {}", getId());
        } else {
            this.familyConfigurator.applyDefaults(getFacesContext(), this);
        }
    }

    public boolean useSelector() {
        // Starts from this component, which is not a selector, so this is true only when a
        // SelectorComponent sits somewhere among the facets or children below it.
        final SelectorComponent selectorComponent = this.findSelectorComponent(this);
        if (selectorComponent != null) {
            return true;
        }
        return false;
    }

    protected void checkVar() {
        final String varName = this.getVar();
        // Only null fails; an empty var name passes this check.
        if (varName == null) {
            throw new IllegalStateException(String.format("Var attribute must be set on repeat %s", this.getClientId()));
        }
    }

    // Without a value, the data is taken from the closest enclosing DataProvider
    private void checkValue() {
        // Runs only when getValue() is null; once set, the borrowed expression is stored as
        // "value", so later encodes evaluate it directly and skip the lookup.
        final Object datas = this.getValue();
        if (datas == null) {
            final ValueExpression ve = this.resolveDataProvider(this);
            if (ve == null) {
                throw new IllegalStateException("Unable to get data to repeat");
            } else {
                this.setValueExpression("value", ve);
            }
        }
    }

    protected ValueExpression resolveDataProvider(final UIComponent parent) {
        // Walks up from the given component, itself included, and returns the getDatas() of the
        // first DataProvider met; if that provider returns null, checkValue still throws.
        if (parent == null) {
            return null;
        } else {
            if (parent instanceof DataProvider) {
                final DataProvider dp = (DataProvider) parent;
                return dp.getDatas();
            } else {
                return this.resolveDataProvider(parent.getParent());
            }
        }
    }

    protected boolean resolveRepeatBinder(final UIComponent parent) {
        // Binds this repeat to the first RepeatBinder found from the given component upward,
        // itself included, and reports whether one was found; only the nearest binder is bound.
        if (parent == null) {
            return false;
        } else {
            if (parent instanceof RepeatBinder) {
                final RepeatBinder rb = (RepeatBinder) parent;
                rb.bind(this);
                return true;
            } else {
                return this.resolveRepeatBinder(parent.getParent());
            }
        }
    }

    // Depth-first search of the facets and children for a selector
    private SelectorComponent findSelectorComponent(final UIComponent parent) {
        if (parent instanceof SelectorComponent) {
            return (SelectorComponent) parent;
        } else {
            if (parent == null) {
                return null;
            }
        }
        // getFacetsAndChildren yields facets before children, so a selector in a facet is found
        // before one among the children, and the first match ends the search.
        final Iterator<UIComponent> facetsAndChildren = parent.getFacetsAndChildren();
        while (facetsAndChildren.hasNext()) {
            final UIComponent nextChild = facetsAndChildren.next();
            final SelectorComponent selectorComponent = this.findSelectorComponent(nextChild);
            if (selectorComponent != null) {
                return selectorComponent;
            }
        }
        return null;
    }

    private void checkRepeatBinder() {
        this.resolveRepeatBinder(this);
    }

    @Override
    public Integer[] getSelectedRows() {
        // Without a selector this returns an empty array instead of throwing, while
        // setSelectedRows, getCheckedRows, resetSelectedRows and updateSelectedRows throw.
        if (this.useSelector()) {
            final SelectorComponent selector = this.findSelectorComponent(this);
            return selector.getSelectedRows();
        }
        return new Integer[0];
    }

    @Override
    public void setSelectedRows(final Integer[] rowsIndex) {
        if (this.useSelector()) {
            final SelectorComponent selector = this.findSelectorComponent(this);
            selector.setSelectedRows(rowsIndex);
            return;
        }
        throw new UnsupportedOperationException(NO_SELECTOR);
    }

    @Override
    public void setCheckedRows(final Integer[] rowsIndex) {
        // Without a selector this call does nothing, as toggleSelection does.
        if (this.useSelector()) {
            final SelectorComponent selector = this.findSelectorComponent(this);
            selector.setCheckedRows(rowsIndex);
        }
    }

    public Integer[] getCheckedRows() {
        if (this.useSelector()) {
            final SelectorComponent selector = this.findSelectorComponent(this);
            return selector.getCheckedRows();
        }
        throw new UnsupportedOperationException(NO_SELECTOR);
    }

    public void resetSelectedRows() {
        if (this.useSelector()) {
            final SelectorComponent selector = this.findSelectorComponent(this);
            selector.resetSelectedRows();
            return;
        }
        throw new UnsupportedOperationException(NO_SELECTOR);
    }

    @Override
    public void toggleSelection(final Integer[] rowsIndex) {
        if (this.useSelector()) {
            final SelectorComponent selector = this.findSelectorComponent(this);
            selector.toggleSelection(rowsIndex);
        }
    }

    public void updateSelectedRows(boolean selected) {
        if (this.useSelector()) {
            final SelectorComponent selector = this.findSelectorComponent(this);
            selector.updateSelectedRows(selected);
            return;
        }
        throw new UnsupportedOperationException(NO_SELECTOR);
    }

    @Override
    public void inspectRow(Integer inspectedRowIndex) {
        // Stored in this component's own state, with or without a selector.
        this.storeInspectedRow(inspectedRowIndex);
    }

    /*
        UI State
     */

    protected enum PropertyKeys {
        inspectedRow, groupIds
    }

    protected final void storeInspectedRow(final Integer inspectedRowIndex) {
        getStateHelper().put(PropertyKeys.inspectedRow, inspectedRowIndex);
    }

    protected final Integer retrieveInspectedRow() {
        return (Integer) getStateHelper().eval(PropertyKeys.inspectedRow);
    }

    /*
        synonyms of rows / no state change
     */

    public Integer getMaxIt() {
        // Auto-unboxing of getRows(); a null passed to setMaxIt fails on unboxing in setRows.
        return getRows();
    }

    public void setMaxIt(final Integer maxIt) {
        this.setRows(maxIt);
    }


}

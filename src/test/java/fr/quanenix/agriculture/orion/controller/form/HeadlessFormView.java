/*
 * Implements FormView without any page: the only state is the modified flag, which setModified
 * writes and isModified reads back. Every other query returns a fixed default (properties and
 * panels enabled and rendered, no rules, no panels, no selection), and every other setter or
 * lifecycle call does nothing. This lets a controller drive it outside a web request.
 */
package fr.quanenix.agriculture.orion.controller.form;

import fr.quanenix.agriculture.orion.view.FormView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Vue de fiche sans JSF (la seule du programme, FacesFormView, est un composant JSF) : elle garde ce que le
 * contrôleur lui dit (modifiée ou non) ; elle n'a ni propriété, ni règle, ni onglet.
 */
public class HeadlessFormView implements FormView {

    /**
     * Starts false, so a newly built view reports itself unmodified until a caller sets the flag.
     */
    private boolean modified;

    @Override
    public void initialize() {
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public Iterator<String> getRuleNamesIterator() {
        // Returns a new empty iterator on each call, so a caller's loop over rule names runs zero
        // times.
        return Collections.<String>emptyList().iterator();
    }

    @Override
    public Iterator<String> getRuleGroupsIterator() {
        return Collections.<String>emptyList().iterator();
    }

    @Override
    public boolean isPropertyDisabled(String name) {
        return false;
    }

    @Override
    public void setPropertyDisabled(String name, boolean value) {
    }

    @Override
    public boolean isPropertyRendered(String name) {
        // Reports every property as rendered and ignores setPropertyRendered, so a false written
        // there is never read back.
        return true;
    }

    @Override
    public void setPropertyRendered(String name, boolean rendered) {
    }

    @Override
    public Map getModifiedProperties() {
        // Returns a new empty map on each call, so nothing is tracked between calls.
        return new HashMap();
    }

    @Override
    public void setFormRendered(boolean formRendered) {
    }

    @Override
    public boolean isTabbedPanelDisabled(String id) {
        return false;
    }

    @Override
    public void setTabbedPanelDisabled(String id, boolean value) {
    }

    @Override
    public boolean isTabbedPanelRendered(String id) {
        return true;
    }

    @Override
    public void setTabbedPanelRendered(String id, boolean rendered) {
    }

    @Override
    public boolean canSelectTabbedPanel() {
        return false;
    }

    @Override
    public void selectPanel(String id) {
    }

    @Override
    public String getSelectedPanel() {
        // No panel is ever selected, so callers must accept null here and from
        // getLastSelectedPanelId.
        return null;
    }

    @Override
    public String[] getPanelIds() {
        return new String[0];
    }

    @Override
    public String getLastSelectedPanelId() {
        return null;
    }

    @Override
    public String getLabel() {
        // Returns a fixed label, because setLabel discards its argument.
        return "Exploitation";
    }

    @Override
    public void setLabel(String label) {
    }

    @Override
    public String getShortLabel() {
        return null;
    }

    @Override
    public void setShortLabel(String shortLabel) {
    }

    @Override
    public void update() {
    }

    @Override
    public void clean() {
    }

    @Override
    public void setControllerName(String controllerName) {
    }

    @Override
    public String getControllerName() {
        return null;
    }
}

/*
 * JSF component that keeps a horizontal and vertical scroll position as strings in its component
 * state. Before encoding, it asks the injected Messenger for all messages. If any message is
 * error, warn or fatal, both positions are reset to "0", so the re-rendered page starts at the top
 * where validation messages show. With no messenger, or only other severities, the stored
 * positions are kept as they are.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.page;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.Messenger;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * Remembers the scroll position, reset when error, warning or fatal messages are present.
 *
 */
@FacesComponent(value = "orion.component.RememberScroll")
public class RememberScrollComponent extends UIComponentBase {

    /**
     * The state helper is keyed by each constant's toString() name, not by the enum constant
     * itself, so every getter and setter must use that same string form.
     */
    protected enum PropertyKeys {

        /**
         * Scroll left position
         */
        scrollLeft,
        /**
         * Scroll top position
         */
        scrollTop;
    }

    @Inject
    Messenger messenger;

    /**
     * Both values are stored as the string "0", matching the String cast done in the getters.
     */
    protected void reInit() {
        // reset scroll position if error occures = re-render to display validation messages
        setScrollLeft("0");
        setScrollTop("0");
    }

    public String getScrollLeft() {
        return (String) getStateHelper().eval(PropertyKeys.scrollLeft.toString());
    }

    public void setScrollLeft(String scrollLeft) {
        getStateHelper().put(PropertyKeys.scrollLeft.toString(), scrollLeft);
    }

    public String getScrollTop() {
        return (String) getStateHelper().eval(PropertyKeys.scrollTop.toString());
    }

    public void setScrollTop(String scrollTop) {
        getStateHelper().put(PropertyKeys.scrollTop.toString(), scrollTop);
    }

    @Override
    public String getFamily() {
        return "orion";
    }

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        // The reset runs before super.encodeBegin, so anything encoded there already reads the
        // zeroed values.
        if (shouldReinit()) {
            reInit();
        }
        super.encodeBegin(context);
    }

    /**
     * Stops at the first error, warn or fatal message, so a single such message is enough to force
     * the reset.
     */
    public boolean shouldReinit() {
        if (messenger != null) {
            for (Message message : messenger.getAllMessages()) {
                if (MessageSeverity.ERROR.equals(message.getSeverity()) || MessageSeverity.WARN.equals(message.getSeverity())
                        || MessageSeverity.FATAL.equals(message.getSeverity())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }
}

package fr.quanenix.agriculture.orion.view.faces.core.renderer.behavior;

import fr.quanenix.agriculture.orion.view.faces.core.component.behavior.AjaxBehavior;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.ActionSource;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.PhaseId;
import javax.faces.render.ClientBehaviorRenderer;
import javax.faces.render.FacesBehaviorRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ajax behavior renderer producing a jsf.ajax.request client script with orion callbacks.
 */
@ResourceDependencies({ @ResourceDependency(library = "javax.faces", name = "jsf.js"),
        @ResourceDependency(library = "js", name = "spin.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-ajax.#{themeService.scriptExt}", target = "body") })
@FacesBehaviorRenderer(
                       rendererType = "orion.renderer.xhtml.Ajax")
public class AjaxBehaviorRenderer extends ClientBehaviorRenderer {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(AjaxBehaviorRenderer.class);

    /** The Constant AJAX_BASE_COMMAND. */
    private static final String AJAX_BASE_COMMAND = "jsf.ajax.request";

    /** The need param separator. */
    private boolean needParamSeparator = false;

    // ---------------------------------------------------------- Public Methods

    /*
     * (non-Javadoc)
     * @see javax.faces.render.ClientBehaviorRenderer#decode(javax.faces.context.FacesContext, javax.faces.component.UIComponent, javax.faces.component.behavior.ClientBehavior)
     */
    @Override
    public void decode(FacesContext context, UIComponent component, ClientBehavior behavior) {
        if (context == null || component == null || behavior == null) {
            throw new NullPointerException();
        }
        if (!(behavior instanceof AjaxBehavior)) {
            throw new IllegalArgumentException("Instance of fr.quanenix.agriculture.orion.view.faces.core.component.behaviour.AjaxBehavior required: "
                    + behavior);
        }
        AjaxBehavior ajaxBehavior = (AjaxBehavior) behavior;
        // A disabled behavior queues no event, so no listener runs for it.
        if (ajaxBehavior.isDisabled()) {
            return;
        }

        AjaxBehaviorEvent event = new AjaxBehaviorEvent(component, ajaxBehavior);
        event.setPhaseId(computeEventPhaseId(component, ajaxBehavior));
        component.queueEvent(event);
        LOGGER.trace("This command resulted in form submission AjaxBehaviorEvent queued.");
        LOGGER.debug("End decoding component {0}", component.getId());
    }

    /*
     * (non-Javadoc)
     * @see javax.faces.render.ClientBehaviorRenderer#getScript(javax.faces.component.behavior.ClientBehaviorContext, javax.faces.component.behavior.ClientBehavior)
     */
    @Override
    public synchronized String getScript(ClientBehaviorContext behaviorContext, ClientBehavior behavior) {
        // Synchronized because needParamSeparator is instance state shared by every call, and two
        // concurrent builds would interleave their separators. Example: no source id, sources a
        // and b, nothing to render and no onevent or onerror give jsf.ajax.request(this, event,
        // {execute: 'a b', render: 0, onevent: function(data) { orion.ajax.onevent(data,0) },
        // onerror: orion.ajax.onerrors}); return false
        StringBuilder ajaxCommand = new StringBuilder();

        if (!(behavior instanceof AjaxBehavior)) {
            throw new IllegalArgumentException("Instance of fr.quanenix.agriculture.orion.view.faces.core.component.behaviour.AjaxBehavior required: "
                    + behavior);
        }
        AjaxBehavior ajaxBehavior = (AjaxBehavior) behavior;
        // Reset so the first argument gets no leading comma, even if an earlier call stopped
        // midway.
        needParamSeparator = false;
        ajaxCommand.append(AJAX_BASE_COMMAND).append("(");
        appendAjaxSourceElement(ajaxCommand, behaviorContext, ajaxBehavior);
        // event
        appendAjaxEvent(ajaxCommand, behaviorContext, ajaxBehavior);
        // ajax request parameters
        appendAjaxOptions(ajaxCommand, behaviorContext, ajaxBehavior);

        // Returning false stops the element's default browser action, such as a form submit or
        // link navigation, so only the Ajax request runs.
        ajaxCommand.append("); return false");

        return ajaxCommand.toString();
    }

    /**
     * Compute event id phase depending on behaviour or component immediate flag
     * 
     * @param component the component on which is attached behaviour
     * @param ajaxBehavior the ajax behaviour to render
     * @return the event phase id
     */
    private static PhaseId computeEventPhaseId(UIComponent component, AjaxBehavior ajaxBehavior) {
        // The behavior's own immediate flag wins, and the component's flag is read only when it is
        // false. A component that is both an EditableValueHolder and an ActionSource uses its
        // EditableValueHolder flag. Immediate events are delivered in Apply Request Values, before
        // validation, and the others in Invoke Application.
        boolean l_immediate = ajaxBehavior.isImmediate();
        if (!l_immediate) {
            if (component instanceof EditableValueHolder) {
                l_immediate = ((EditableValueHolder) component).isImmediate();
            } else if (component instanceof ActionSource) {
                l_immediate = ((ActionSource) component).isImmediate();
            }
        }
        PhaseId phaseId = l_immediate ? PhaseId.APPLY_REQUEST_VALUES : PhaseId.INVOKE_APPLICATION;
        return phaseId;

    }

    /**
     * Insert in buffer the ajax parameter source which is the <code>this</code> of the component decoration output which includes this
     * behavior event declaration or the component client id is a source if defined
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the behaviour context with client id
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxSourceElement(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        String sourceId = behaviorContext.getSourceId();
        appendArgSeparateur(ajaxCommand);
        // Without a source id the script passes the DOM element running it; otherwise the id is
        // written as a quoted string literal without escaping.
        if (sourceId == null) {
            ajaxCommand.append("this");
        } else {
            ajaxCommand.append("'").append(sourceId).append("'");
        }
        needParamSeparator = true;
    }

    /**
     * Append the ajax execute parameters using source list defined in behaviour
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the client behaviour context
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxExecuteList(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        List executeList = ajaxBehavior.getListSources();
        appendArgSeparateur(ajaxCommand);
        ajaxCommand.append("execute: ");
        appendParams(ajaxCommand, executeList, behaviorContext, ajaxBehavior);
        needParamSeparator = true;
    }

    /**
     * Append ajax event request parameter
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the client behaviour context
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxEvent(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        behaviorContext.getEventName();
        // Emits the bare identifier event, which is the DOM event in scope of an inline handler,
        // not the quoted event name.
        appendArgSeparateur(ajaxCommand);
        ajaxCommand.append("event");
        needParamSeparator = true;
    }

    /**
     * Insert in buffer the quoted ajax event name
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the behaviour context with client id
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxEventName(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        String eventName = behaviorContext.getEventName();
        ajaxCommand.append("'");
        ajaxCommand.append(eventName);
        ajaxCommand.append("'");
        needParamSeparator = true;
    }

    /**
     * Append the ajax execute parameters using source list defined in behaviour
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the client behaviour context
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxExecute(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        List<String> sourcesList = ajaxBehavior.getListSources();
        appendArgSeparateur(ajaxCommand);
        appendParams(ajaxCommand, sourcesList, behaviorContext, ajaxBehavior);
        needParamSeparator = true;
    }

    /**
     * Append the ajax render parameter using component from render list defined in behaviour
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the client behaviour context
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxRenderList(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        // The set drops duplicate client ids, and its iteration order, which is the order of the
        // rendered list, is not fixed.
        Set<String> ids = new HashSet<String>();

        for (UIComponent next : ajaxBehavior.getComponentsToRender(behaviorContext)) {
            ids.add(next.getClientId().replaceAll(":", "\\:"));
        }
        appendArgSeparateur(ajaxCommand);
        ajaxCommand.append("render: ");
        appendParams(ajaxCommand, ids, behaviorContext, ajaxBehavior);
        needParamSeparator = true;
    }

    /**
     * Append the ajax onevent parameter; if onevent attribute is defined in ajax behaviour, used directly else creates a onevent callback
     * passing the client ids of the components to render
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the client behaviour context
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxOnEvent(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        appendArgSeparateur(ajaxCommand);
        ajaxCommand.append("onevent: ");
        // A non-empty onevent attribute is inserted as raw script. Otherwise the callback receives
        // the render ids, or 0 when there are none.
        if (ajaxBehavior.getOnevent() != null && ajaxBehavior.getOnevent().length() > 0) {
            ajaxCommand.append(ajaxBehavior.getOnevent());
        } else {
            Set<String> ids = new HashSet<String>();

            for (UIComponent next : ajaxBehavior.getComponentsToRender(behaviorContext)) {
                ids.add(next.getClientId().replaceAll(":", "\\:"));
            }
            ajaxCommand.append("function(data) { orion.ajax.onevent(data,");
            appendParams(ajaxCommand, ids, behaviorContext, ajaxBehavior);
            ajaxCommand.append(") }");
        }
        needParamSeparator = true;
    }

    /**
     * Append the ajax onerror parameter
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the client behaviour context
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxOnError(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        appendArgSeparateur(ajaxCommand);
        ajaxCommand.append("onerror: ");
        // A non-empty onerror attribute is inserted as raw script; otherwise the shared
        // orion.ajax.onerrors handler is used.
        if (ajaxBehavior.getOnerror() != null && ajaxBehavior.getOnerror().length() > 0) {
            ajaxCommand.append(ajaxBehavior.getOnerror());
        } else {
            ajaxCommand.append("orion.ajax.onerrors");
        }
        needParamSeparator = true;
    }

    /**
     * Append the final json record for ajax options parameters: execute, render, onevent, onerror
     * 
     * @param ajaxCommand the output buffer
     * @param behaviorContext the client behaviour context
     * @param ajaxBehavior the behaviour to render
     */
    private void appendAjaxOptions(StringBuilder ajaxCommand, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        appendArgSeparateur(ajaxCommand);
        // The flag is reset after the opening brace, so execute, the first entry, gets no leading
        // comma and each later entry adds its own.
        ajaxCommand.append("{");
        appendAjaxExecuteList(ajaxCommand, behaviorContext, ajaxBehavior);

        appendAjaxRenderList(ajaxCommand, behaviorContext, ajaxBehavior);

        appendAjaxOnEvent(ajaxCommand, behaviorContext, ajaxBehavior);

        appendAjaxOnError(ajaxCommand, behaviorContext, ajaxBehavior);

        ajaxCommand.append("}");
    }

    /**
     * Append a list of component client id space separated
     * 
     * @param ajaxCommand the output buffer
     * @param params the client ids to concatenate
     * @param behaviorContext the client context behaviour
     * @param ajaxBehavior he behaviour to render
     */
    private void appendParams(StringBuilder ajaxCommand, Collection<String> params, ClientBehaviorContext behaviorContext, AjaxBehavior ajaxBehavior) {
        // Null or empty gives the literal 0. Blank entries are skipped, so a collection of only
        // blank strings gives ''. Entries must not be null because trim is called on each.
        // Example: "a", " ", "b" gives 'a b'.
        if (params != null && !params.isEmpty()) {
            ajaxCommand.append("'");
            // Add all non blank parameters
            boolean first = true;
            for (String param : params) {
                if (param.trim().length() == 0) {
                    continue;
                }
                if (!first) {
                    ajaxCommand.append(' ');
                } else {
                    first = false;
                }
                ajaxCommand.append(param);
            }
            ajaxCommand.append("'");
        } else {
            ajaxCommand.append('0');
        }
    }

    /**
     * Insert a param separator (`,` comma) if need
     * 
     * @param ajaxCommand the output buffer
     */
    private void appendArgSeparateur(StringBuilder ajaxCommand) {
        // Every append method sets the flag after writing, and this resets it, so a separator
        // appears at most once between two arguments.
        if (needParamSeparator) {
            ajaxCommand.append(", ");
        }
        needParamSeparator = false;
    }

}

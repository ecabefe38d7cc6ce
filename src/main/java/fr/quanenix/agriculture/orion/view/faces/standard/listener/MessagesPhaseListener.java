package fr.quanenix.agriculture.orion.view.faces.standard.listener;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Listener JSF permettant de synchroniser le container de messages JSF associé à un composant avec le container de
 * message de la miniframework Orion.
 */
public class MessagesPhaseListener implements PhaseListener
{
    /** Version de la classe pour la sérialisation. */
    private static final long serialVersionUID = 1L;

    class MessengerHolder
    {
        /** messenger. */
        @Inject
        private Messenger messenger;

        public Messenger getMessenger ()
        {
            return messenger;
        }

        public void setMessenger (final Messenger messenger)
        {
            this.messenger = messenger;
        }
    }

    /**
     * @see javax.faces.event.PhaseListener#afterPhase(javax.faces.event.PhaseEvent)
     *      {@inheritDoc}
     */
    @Override
    public void afterPhase (final PhaseEvent event)
    {
        // Runs after rendering, so the messenger is emptied only after its messages have been
        // pushed into the rendered page.
        final MessengerHolder messengerHolder = new MessengerHolder ();
        final Messenger messenger = messengerHolder.getMessenger ();

        if (messenger.isNotEmpty ())
        {
            // Vidage des messages à la fin du traitement de la phase afin d'éviter
            // que les messages ne soient toujours présents à la soumission du prochain formulaire
            messenger.clearRuleMessages ();
            messenger.clearInternalMessages ();
        }
    }

    /**
     * @see javax.faces.event.PhaseListener#beforePhase(javax.faces.event.PhaseEvent)
     */
    @Override
    public void beforePhase (final PhaseEvent event)
    {
        // Order matters: JSF messages are collected first, then messenger messages are copied to
        // JSF, and only then are the JSF-origin messages added to the messenger. They are
        // therefore not copied back into the FacesContext during the same render.
        final MessengerHolder messengerHolder = new MessengerHolder ();
        final Messenger messenger = messengerHolder.getMessenger ();
        final FacesContext facesContext = event.getFacesContext ();

        // ajout des messages issus des composants JSF

        final Iterator<String> clientIdIterator = facesContext.getClientIdsWithMessages ();

        final List<RuleMessage> ruleMesssagesFromJSF = new ArrayList<RuleMessage> ();

        while (clientIdIterator.hasNext ())
        {
            final String clientId = clientIdIterator.next ();

            final List<FacesMessage> facesMessages = facesContext.getMessageList (clientId);
            if (facesMessages != null)
            {
                for (final FacesMessage facesMessage : facesMessages)
                {
                    // la propriété du message est le clientId du composant JSF (vide si message global)
                    String property;
                    // JSF reports messages not tied to a component under a null client id. These
                    // are mapped to the empty property.
                    if (clientId != null)
                    {
                        property = clientId;
                    }
                    else
                    {
                        property = "";
                    }
                    // Every JSF message becomes ERROR, whatever its own severity. Only the summary
                    // is kept and the detail is dropped.
                    final RuleMessage ruleMessage = new RuleMessage (facesMessage.getSummary (), property,
                            MessageSeverity.ERROR);
                    ruleMesssagesFromJSF.add (ruleMessage);
                }
            }
        }

        // Ajout des messages d'informations dans le container de messages de la miniFramwrork

        if (messenger.isNotEmpty ())
        {
            // Boucle sur tous les RuleMessage
            final Collection<RuleMessage> ruleMessages = messenger.getRuleMessages ();
            if (ruleMessages != null)
            {
                for (final RuleMessage ruleMessage : ruleMessages)
                {

                    // Boucle sur tous les propriétés s'il y a eu plusieurs
                    // ajoutées
                    final Iterator<String> properties = ruleMessage.getPropertiesIterator ();
                    while (properties.hasNext ())
                    {
                        final String property = properties.next ();
                        // A rule message with several properties is attached to each matching
                        // component, so the same text can appear more than once.
                        processProperty (property, facesContext, ruleMessage);
                    }
                }
            }
        }

        for (final RuleMessage ruleMessage : ruleMesssagesFromJSF)
        {
            messenger.addMessage (ruleMessage);
        }
    }

    /**
     * Permet de vérifier si la propriété "property" est présente dans le container de message de l'application
     * 
     * @param messenger container des messages de l'application
     * @param property nom de la propriété
     * @return true si la propriété a déjà été ajoutée au messenger
     */
    protected boolean isInMessenger (final Messenger messenger, final String property)
    {
        // Returns false for a null or empty messenger. The property is compared with equals, so it
        // must not be null.
        if (messenger == null)
        {
            return false;
        }
        if (messenger.isNotEmpty ())
        {
            final Collection<RuleMessage> ruleMessages = messenger.getRuleMessages ();
            if (ruleMessages != null)
            {
                for (final RuleMessage ruleMessage : ruleMessages)
                {
                    final Iterator<String> properties = ruleMessage.getPropertiesIterator ();
                    while (properties.hasNext ())
                    {
                        final String currentProperty = properties.next ();
                        if (property.equals (currentProperty))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Permet la conversion entre le type MessageSeverity du container de message de la miniFrameWork en le type
     * FacesMessage.Severity du container de message de JSF
     * 
     * @param messageSeverity message de sévérité
     * @return severity message de severité JSF
     */
    protected final FacesMessage.Severity convertRuleSeverityToFacesMessageSeverity (
            final MessageSeverity messageSeverity)
    {
        // Any other value, including null, yields null.
        if (MessageSeverity.INFO.equals (messageSeverity))
        {
            return FacesMessage.SEVERITY_INFO;
        }
        else if (MessageSeverity.ERROR.equals (messageSeverity))
        {
            return FacesMessage.SEVERITY_ERROR;
        }
        else if (MessageSeverity.FATAL.equals (messageSeverity))
        {
            return FacesMessage.SEVERITY_FATAL;
        }
        else if (MessageSeverity.WARN.equals (messageSeverity))
        {
            return FacesMessage.SEVERITY_WARN;
        }
        return null;
    }

    /**
     * Traite un message issu de la MiniFramework
     * 
     * @param property nom d'une propriété associé au message issu de la MiniFramework
     * @param facesContext
     * @param ruleMessage
     */
    protected void processProperty (final String property, final FacesContext facesContext,
            final RuleMessage ruleMessage)
    {
        final UIViewRoot viewRoot = facesContext.getViewRoot ();
        // recherche du composant JSF associé à la property
        final UIComponent uiComponent = findComponent (viewRoot, property);
        // Only property components receive the message. Properties that match no component, or
        // another kind of component, are dropped without notice. The message is keyed on the
        // output component's clientId so it shows next to that component.
        if (uiComponent instanceof AbstractPropertyComponent)
        {
            // afficher le message à proximité du composant associé à la propriété
            final UIComponent outputComponent = ((AbstractPropertyComponent) uiComponent).getOutputComponent ();
            final FacesMessage facesMessage = new FacesMessage ();
            facesMessage.setSummary (ruleMessage.getText ());
            facesMessage.setSeverity (convertRuleSeverityToFacesMessageSeverity (ruleMessage.getSeverity ()));
            facesContext.addMessage (outputComponent.getClientId (facesContext), facesMessage);
        }
    }

    /**
     * Recherche un composant ayant l'identifiant id issu de l'arbre de composant UI, en commençant par la racine de
     * l'arbre.
     * 
     * @param base composant racine de l'arbre
     * @param id identifiant du composant
     * @return UIComponent composant recherché, null si non trouvé
     */
    private UIComponent findComponent (final UIComponent base, final String id)
    {
        // Depth-first search through facets and children that matches the local id, not the client
        // id. The first match wins, so an id repeated in different naming containers resolves to
        // the first one met. Recursion depth equals the tree depth.
        UIComponent result = null;
        final Iterator i = base.getFacetsAndChildren ();
        while (i.hasNext ())
        {
            final UIComponent kid = (UIComponent) i.next ();
            if (id.equals (kid.getId ()))
            {
                result = kid;
                break;
            }
            result = findComponent (kid, id);
            if (result != null)
            {
                break;
            }
        }
        return result;
    }

    /**
     * Recherche un composant ayant le clientId spécifié issu de l'arbre de composant UI, en commençant par la racine de
     * l'arbre.
     * 
     * @param facesContext le contexte JSF
     * @param base le composant racine de l'arbre
     * @param clientId l'identifiant client du composant JSF
     * @return le composant recherché si trouvé, null sinon
     */
    private UIComponent findComponentByClientId (final FacesContext facesContext, final UIComponent base,
            final String clientId)
    {
        // Same traversal, but matching the full client id, which is computed for every visited
        // component.
        UIComponent result = null;
        final Iterator i = base.getFacetsAndChildren ();
        while (i.hasNext ())
        {
            final UIComponent kid = (UIComponent) i.next ();
            if (clientId.equals (kid.getClientId (facesContext)))
            {
                result = kid;
                break;
            }
            result = findComponentByClientId (facesContext, kid, clientId);
            if (result != null)
            {
                break;
            }
        }
        return result;
    }

    /**
     * @see javax.faces.event.PhaseListener#getPhaseId()
     */
    @Override
    public PhaseId getPhaseId ()
    {
        // Runs in the same phase as the locale listener: messages are synchronised before
        // rendering and cleared after it.
        return PhaseId.RENDER_RESPONSE;
    }
}

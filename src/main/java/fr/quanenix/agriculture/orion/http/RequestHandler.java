package fr.quanenix.agriculture.orion.http;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.SessionNotAliveException;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.NavigationContextParameters;
import fr.quanenix.agriculture.orion.navigation.NavigationFlowManager;
import fr.quanenix.agriculture.orion.navigation.NavigationRecorder;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.navigation.TransitionStack;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Objet métier dédié à la gestion d'une requête.
 */

public class RequestHandler
{
    /**
     * Id de la requête issu du client web.
     */
    protected long browserRequestId = 0;

    /**
     * Contexte applicatif associé à la session.
     */
    @Inject
    protected ApplicationSession applicationSession;

    /**
     * Le nom du contexte d'écran extrait de la requête, et correspondant au contexte d'écran disponible dans la session.
     */
    protected String activeNavigationContextName;

    /**
     * Flag indiquant si le bouton <code>reload</code> du navigateur a été pressé.
     */
    protected boolean reloadButtonPressed = false;

    /**
     * Politique indiquant si le bouton <code>back</code> fonctionne, et dans quelle mesure.
     */
    protected BackPolicy backPolicy;

    // ==================================================
    // Traitement de la requête HTTP
    // ==================================================

    /**
     * Initialisation de la requête de traitement des requêtes HTTP.<br>
     * <br>
     * Cette méthode a pour rôle de :
     * <ul>
     * <li>Extraire et mémoriser l'id de la page HTML à laquelle est associée la requête.</li>
     * <li>Déterminer la nécessité de synchronisation des informations d'écran.</li>
     * <li>Initialiser les différents contextes : contexte applicatif et contexte courant de dialogue.</li>
     * <li>Déterminer si une nouvelle page doit être affichée ou non.</li>
     * </ul>
     * 
     * @param request objet HTTP
     * @param response objet HTTP
     */
    public final void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Map map;

        // Par défaut, la synchronisation est active.
        boolean synchro = true;
        // On active la synchronisation du contexte applicatif.
        applicationSession.setSynchro(true);

        // The handler keeps its fields from one request to the next, so the reload flag is reset
        // first.
        setReloadButtonPressed(false);

        // On extrait le nom du contexte d'écran.
        activeNavigationContextName = null;
        // Without this parameter the name is null, and getNavigationContext creates a new
        // navigation context.
        activeNavigationContextName = request.getParameter("orion.navigation.context");

        // On initialise au besoin le contexte de navigation;
        // son nom est extrait de la requête.
        NavigationContext navigationContext = getNavigationContext(request);

        // On extrait l'id de requête depuis la requête HTTP et on détermine s'il a été incrémenté ou non.
        {
            String pageSeqAsString = request.getParameter("orion.navigation.pageSeq");
            if (pageSeqAsString != null)
            {
                // A non-numeric value throws NumberFormatException out of the request. When the
                // parameter is missing, browserRequestId keeps the value from the previous
                // request.
                browserRequestId = Long.parseLong(pageSeqAsString);

                // A name was given but matched no context in this session, while the page had
                // already been sequenced, so it belongs to an earlier session.
                if ((navigationContext == null) && (browserRequestId > 0))
                {
                    // Le contexte de navigation ne correspond à aucune navigation active, mais
                    // un id de séquence supérieur à 0 a été fourni, ce qui signifie qu'un
                    // contexte a précédemment été associé au browser associé à la requête.
                    // On lève donc l'exception.
                    throw new SessionNotAliveException();
                }

                HttpSession httpSession = request.getSession(false);

                // A brand-new HTTP session cannot have seen a sequenced page. A positive sequence
                // therefore comes from an invalidated session.
                if ((httpSession != null) && (httpSession.isNew()) && (browserRequestId > 0))
                {
                    // La session http vient d'être créée, mais un identifiant séquentiel
                    // supérieur à 0 a été fourni : la session précédente a été invalidée.
                    throw new SessionNotAliveException();
                }

                // diff is the server page sequence minus the page's own sequence. With the server
                // at 5, a page sending 5 gives 0 (in sequence), 4 gives 1 (reload), and 3 or less
                // gives 2 or more (an older page). A negative diff is left synchronised. diff is 0
                // when there is no context, which only happens here when the id is 0 or less.
                long diff = (navigationContext != null) ? navigationContext.getPageSequence() - browserRequestId : 0;

                if (diff == 1)
                {
                    setReloadButtonPressed(true);
                    synchro = false;
                }
                else if (diff > 1)
                {
                    synchro = false;
                    setReloadButtonPressed(false);
                }
            }
            else
            {
                // A request without a page sequence, such as a first GET or a typed URL, is
                // handled like a reload and is not synchronised.
                setReloadButtonPressed(true);
                synchro = false;
            }
        }

        // This final value replaces the true set at the start.
        applicationSession.setSynchro(synchro);

        // On définit si les informations de contexte doivent être affichées.
        if (!synchro && (navigationContext != null))
        {
            // On arrête le recorder de navigation.
            NavigationRecorder navigationRecorder = navigationContext.getNavigationRecorder();
            // The recorder stops whenever the request is not in sequence.
            navigationRecorder.stop();
        }

        // On mémorise les paramètres de la requête.
        map = applicationSession.getMap();
        // The raw parameter map replaces the previous request's entry under REQUEST_PARAMETERS.
        map.put("REQUEST_PARAMETERS", request.getParameterMap());
    }

    // ==================================================
    // Accesseurs
    // ==================================================

    /**
     * Accesseur.
     * 
     * @return l'objet contexte applicatif
     */
    public final ApplicationSession getApplicationSession()
    {
        return applicationSession;
    }

    /**
     * Mutateur.
     * 
     * @param applicationSession
     */
    public final void setApplicationSession(ApplicationSession applicationSession)
    {
        this.applicationSession = applicationSession;
    }

    /**
     * Accesseur.
     * 
     * @return l'indicateur de reload
     */
    public final boolean isReloadButtonPressed()
    {
        boolean result;

        result = reloadButtonPressed;

        return result;
    }

    /**
     * Mutateur.
     * 
     * @param pressed
     */
    public final void setReloadButtonPressed(boolean pressed)
    {
        reloadButtonPressed = pressed;
    }

    /**
     * Accesseur.
     * 
     * @return l'id de la requête
     */
    public final long getBrowserRequestId()
    {
        return browserRequestId;
    }

    /**
     * Mutateur.
     * 
     * @param browserRequestId
     */
    public final void setBrowserRequestId(long browserRequestId)
    {
        this.browserRequestId = browserRequestId;
    }

    /**
     * Accesseur.
     * 
     * @return la politique d'activation du bouton back
     */
    public BackPolicy getBackPolicy()
    {
        return backPolicy;
    }

    /**
     * Mutateur.
     * 
     * @param backPolicy
     */
    public final void setBackPolicy(BackPolicy backPolicy)
    {
        this.backPolicy = backPolicy;
    }

    // ==================================================
    // Gestion du contexte de navigation
    // ==================================================

    /**
     * Retourne le contexte de navigation associé à la requête courante, et effectue au besoin sa création.<br>
     * Si le contexte de navigation est créé, i.e. si le nom du contexte extrait de la requête est null, il est
     * également mémorisé dans le contexte d'application.
     * 
     * @param request
     * @return le contexte de navigation.
     */
    private NavigationContext getNavigationContext(HttpServletRequest request)
    {
        NavigationContext navigationContext = null;
        NavigationFlowManager navigationFlowManager;

        navigationFlowManager = applicationSession.getNavigationFlowManager();

        // Si on n'a pas de nom de contexte d'écran, on crée un nouveau contexte de navigation.
        if (activeNavigationContextName == null)
        {
            NavigationContextParameters assignmentInfos = null;

            // Opener parameters are read only when the session already has navigation contexts, so
            // the first context of a session is never treated as opened from another.
            if (!navigationFlowManager.getNavigationContexts().isEmpty())
            {
                Map parametersMap = request.getParameterMap();

                // The servlet API never returns a null parameter map. Parameters are therefore
                // built as soon as other contexts exist, even without any opener parameter.
                if (parametersMap != null)
                {
                    String openerPageController = extractParameter("openerPageController", parametersMap);
                    String openerController = extractParameter("openerController", parametersMap);
                    String openerProperty = extractParameter("openerProperty", parametersMap);
                    String openerNavigationContext = extractParameter("openerNavigationContext", parametersMap);
                    String openerRowIndexAsString = extractParameter("openerRowIndex", parametersMap);

                    assignmentInfos = new NavigationContextParameters();

                    assignmentInfos.setOpenerPageControllerName(openerPageController);
                    assignmentInfos.setOpenerControllerName(openerController);
                    assignmentInfos.setPropertyName(openerProperty);
                    assignmentInfos.setOpenerNavigationContextName(openerNavigationContext);
                    if (openerRowIndexAsString != null)
                    {
                        // A non-numeric row index throws NumberFormatException.
                        assignmentInfos.setRowIndex(Integer.parseInt(openerRowIndexAsString));
                    }
                }
            }

            navigationContext = navigationFlowManager.createNavigationContext();

            if (assignmentInfos != null)
            {
                // The opener context name from the request is overwritten by the session's active
                // context. That is still the previous request's value, because the session is only
                // updated below.
                assignmentInfos.setOpenerNavigationContextName(applicationSession.getActiveNavigationContextName());

                // On mémorise les paramètres du contexte.
                navigationContext.setParameters(assignmentInfos);

                // On récupère le contexte à partir duquel on a lancé le n-up.
                NavigationContext openerNavigationContextObject =
                        navigationFlowManager.getNavigationContext(applicationSession.getActiveNavigationContextName());

                // The new stack starts with a single transition that carries the opener's current
                // selection, or no selection when the opener has no transitions.
                Transition transition = new Transition();

                // On extrait la dernière transition du contexte d'ouverture.
                Transition lastTransition = openerNavigationContextObject.getTransitionStack().getLastTransition();

                if (lastTransition != null)
                {
                    // On transfère l'objet en cours de sélection du contexte d'ouverture, au nouveau contexte.
                    transition.setSelection(lastTransition.getSelection());
                }

                // On réinitialise la pile de transitions associées au nouveau contexte.
                // Cette séquence ne doit être exécutée que si on est en n-up.
                TransitionStack popUpTransitionStack = new TransitionStack();
                popUpTransitionStack.add(transition);

                navigationContext.setTransitionStack(popUpTransitionStack);
            }

            // On met à jour le contexte applicatif.
            navigationFlowManager.addNavigationContext(navigationContext.getName(), navigationContext);

            // On stocke localement le nom du contexte d'écran qui va être affiché 
            // sur la nouvelle page.
            activeNavigationContextName = navigationContext.getName();
        }
        else
        {
            // An unknown name gives null, and processRequest handles that case.
            navigationContext = navigationFlowManager.getNavigationContext(activeNavigationContextName);
        }

        // On synchronise le nom du contexte dans le contexte d'application.
        applicationSession.setActiveNavigationContextName(activeNavigationContextName);

        return navigationContext;
    }

    /**
     * Accesseur.
     * 
     * @return le nom du contexte d'écran associé à la requête en cours de traitement.
     */
    public String getActiveNavigationContextName()
    {
        String result;

        result = activeNavigationContextName;

        return result;
    }

    /**
     * Mutateur.
     * 
     * @param activeNavigationContextName
     */
    public void setActiveNavigationContextName(String activeNavigationContextName)
    {
        this.activeNavigationContextName = activeNavigationContextName;
    }

    // ==================================================
    // Méthodes utilisées pour le codage
    // ==================================================

    /**
     * Extraction du premier paramètre correspondant au nom donné.
     */
    protected String extractParameter(final String name, final Map parameters)
    {
        String result;

        String[] strings;

        // Parameter values are String arrays. A missing name or an empty array gives null, and
        // only the first value is used.
        strings = (String[]) parameters.get(name);
        result = null;
        if (strings != null && strings.length != 0)
        {
            result = strings[0];
        }

        return result;
    }
}

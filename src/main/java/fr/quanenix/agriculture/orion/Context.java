/*
 * Builds a per-request execution context bound to the current thread through a ThreadLocal,
 * linking the servlet-context Application, the request and response, the HTTP session and the
 * ApplicationSession stored in it. createContext constructs and initialises one. init binds it to
 * the thread, checks that the application has started, and either reuses the session's
 * ApplicationSession or creates one through initHttpSession. destroyContext runs at the end of a
 * request: it cleans the views of every Controller kept in the session, recursing through child
 * controllers, then unbinds the thread.
 */
package fr.quanenix.agriculture.orion;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.SessionNotAliveException;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contexte d'execution. Il est attaché au thread courant et relie l'Application, la requête et la session HTTP, ainsi
 * que l'ApplicationSession associée.
 * 
 */
public class Context {

    private static final Logger LOGGER = LoggerFactory.getLogger(Context.class);

    private Application application;

    private ApplicationSession applicationSession;

    private HttpSession httpSession;

    private HttpServletRequest httpServletRequest;

    private HttpServletResponse httpServletResponse;

    /**
     * One Context per thread; it stays set until destroyContext or setCurrentContext(null) clears
     * it, so on reused server threads a context not cleared stays visible to the next request.
     */
    private static final ThreadLocal<Context> threadLocalContext = new ThreadLocal<Context>();

    /**
     * Static synchronized, so context creation across all threads, including the session lookups
     * in init, is serialised on the Context class lock shared with destroyContext.
     */
    public static synchronized Context createContext(final ServletContext servletContext,
            final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) {
        Context context = new Context();
        context.init(servletContext, httpServletRequest, httpServletResponse);

        return context;
    }

    public static synchronized void destroyContext(final ServletContext servletContext,
            final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) {
        // Views are cleaned only when a context is bound to this thread, but the thread is unbound
        // in every case.
        Context context = Context.getCurrentContext();
        if (context != null) {
            // Passing false means no session is created just to be cleaned.
            HttpSession httpSession = httpServletRequest.getSession(false);
            if (httpSession != null) {
                Enumeration enumeration = httpSession.getAttributeNames();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    Object object = httpSession.getAttribute(name);
                    // Each session attribute that is a Controller is treated as a root, and its
                    // whole controller tree is cleaned.
                    if (object != null && object instanceof Controller) {
                        context.cleanAllViews((Controller) object);
                    }
                }
            }
        }

        Context.setCurrentContext(null);
    }

    @Transactional
    protected void init(final ServletContext servletContext, final HttpServletRequest httpServletRequest,
            final HttpServletResponse httpServletResponse) {

    	// Bound before any check, so if a later step throws, getCurrentContext on this thread
    	// still returns this partly initialised context until it is cleared.
    	threadLocalContext.set(this);

        // The Application must have been stored in the servlet context under the Application
        // interface's class name; otherwise the request fails here.
        Application application = (Application) servletContext.getAttribute(Application.class.getName());
        if (application == null) {
            LOGGER.error(Messages.getMessage("Context.application_not_found"));
            throw new OrionRuntimeException(Messages.getMessage("Context.application_not_found"));
        }
        setApplication(application);

        setHttpServletRequest(httpServletRequest);
        setHttpServletResponse(httpServletResponse);

        // Until the application reports it has fully started, every request is refused with an
        // OrionRuntimeException.
        if (application.hasStarted()) {

            // Looks up without creating, so a request with no session falls to the branch below,
            // which creates one.
            HttpSession httpSession = httpServletRequest.getSession(false);
            if (httpSession != null) {

                setHttpSession(httpSession);

                // On récupère l'AppSession associée à HttpSession
                ApplicationSession applicationSession = (ApplicationSession) httpSession
                        .getAttribute(ApplicationSession.ID);

                // Si l'AppSession est null c'est qu'il n'a jamais été
                // initialise
                // ou que le temps de vie de la session est termine (invalidate)
                if (applicationSession == null) {
                	// on verifie si la session est valide ou pas
                	if (httpSession.isNew() == false && !httpServletRequest.isRequestedSessionIdValid()) {
                		// c'est que la session n'existait pas ET le jsessionid passe n'est pas valide
                		throw new SessionNotAliveException();
                	} else {
                		// Example: a session created by this very request has isNew true, so it
                		// skips the exception and gets a fresh ApplicationSession here.
                		applicationSession = initHttpSession(application);
                	}
                } else {
                	// on verifie que l'applicationSession est encore en vie
                	if (applicationSession.isAlive() == false) {
                		// A stored ApplicationSession that reports it is no longer alive makes the
                		// request fail instead of being replaced.
                		throw new SessionNotAliveException();
                	}
                }
                setApplicationSession(applicationSession);

                LOGGER.debug("Création du Context pour la session : {}.", httpSession.getId());
            } else {
                // Si on a une erreur à ce niveau c'est qu'on est certainement
                // sur
                // des urls de type ./jsp/... qui ne peuvent pas
                // être interprété car ils n'ont pas de session associée à cause
                // du protected des jsp.
                httpSession = httpServletRequest.getSession(true);
                if (httpSession == null) {
                    String mesg = Messages.getMessage("Context.msg_session_impossible");
                    LOGGER.error(mesg);
                    throw new OrionRuntimeException(mesg);
                }

                setHttpSession(httpSession);
                // setHttpSession must run before initHttpSession, which reads the httpSession
                // field.
                setApplicationSession(initHttpSession(application));
            }
        } else {
            String mesg = Messages.getMessage("Application not started");
            LOGGER.error(mesg);
            throw new OrionRuntimeException(mesg);
        }
    }

    public static Context getCurrentContext() {
        // Returns null on a thread where no context was bound or where it was cleared.
        return (Context) threadLocalContext.get();
    }

    public static void setCurrentContext(Context context) {

        threadLocalContext.set(context);
    }

    public final Application getApplication() {
        return application;
    }

    /**
     * Returns null when no Application is set, otherwise the Application's Kernel.
     */
    public final Kernel getKernel() {
        Application application = getApplication();
        if (application != null) {
            return application.getKernel();
        }

        return null;
    }

    public final ApplicationSession getApplicationSession() {
        return applicationSession;
    }

    public final void setApplication(Application application) {
        this.application = application;
    }

    public final void setApplicationSession(ApplicationSession applicationSession) {
        this.applicationSession = applicationSession;
    }

    public final HttpSession getHttpSession() {
        return httpSession;
    }

    public final void setHttpSession(HttpSession httpSession) {
        this.httpSession = httpSession;
    }

    /**
     * Requires the httpSession and httpServletRequest fields to be set first. It stores the new
     * ApplicationSession in the HTTP session under ApplicationSession.ID, which is where init
     * finds it on later requests.
     */
    @Transactional
    protected ApplicationSession initHttpSession(final Application application) {
        ApplicationSession applicationSession = application.createApplicationSession();

        // On associe cette AppSession à la session HTTP
        httpSession.setAttribute(ApplicationSession.ID, applicationSession);

        // On peuple la Map de l'AppSession
        Map map = applicationSession.getMap();
        map.put(ServletContext.class.getName(), httpSession.getServletContext());
        // Stores the session id string, not the HttpSession object, under the HttpSession class
        // name.
        map.put(HttpSession.class.getName(), httpSession.getId());

        // getHeader returns null when the request has no User-Agent header, so the stored value
        // may be null.
        applicationSession.setUserAgent(httpServletRequest.getHeader("User-Agent"));

        return applicationSession;
    }

    /**
     * Depth-first: cleans this controller's view, then recurses into each child from
     * getControllers(); a null controller or view is skipped.
     */
    @Transactional
    protected void cleanAllViews(final Controller controller) {
        if (controller != null) {
            View view = controller.getView();
            if (view != null) {
                view.clean();
            }

            Collection children = controller.getControllers().values();
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Controller child = (Controller) iterator.next();
                cleanAllViews(child);
            }
        }
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
        this.httpServletResponse = httpServletResponse;
    }

}

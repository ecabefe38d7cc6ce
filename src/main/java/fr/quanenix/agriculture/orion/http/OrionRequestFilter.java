package fr.quanenix.agriculture.orion.http;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.SessionNotAliveException;
import fr.quanenix.agriculture.orion.helper.ExceptionHelper;
import fr.quanenix.agriculture.orion.http.util.MultipartRequestWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filtre des requêtes des pages (à placer sur le mapping de la FacesServlet).
 * <p>
 * Chaque requête s'exécute dans un {@link Context} (créé avant la servlet, détruit après, même sur une erreur), qui
 * lui donne la session applicative de l'utilisateur ; le {@link RequestHandler} de cette session traite d'abord la
 * requête (contexte de navigation, séquence des pages). Une requête multipart/form-data est enveloppée dans un
 * {@link MultipartRequestWrapper} (ses fichiers sont lus par les composants d'envoi de fichier).
 * <p>
 * Si la session de l'utilisateur n'existe plus (identifiant de session périmé, session applicative libérée, page
 * d'une session précédente : {@link SessionNotAliveException}, aussi derrière la servlet), l'utilisateur est
 * redirigé vers la page que nomme le paramètre d'initialisation {@value #SESSION_GONE_PAGE_PARAMETER} (par défaut
 * {@value #DEFAULT_SESSION_GONE_PAGE}), servie dans une nouvelle session. Les ressources JSF
 * ({@code /javax.faces.resource/...}) passent sans contexte.
 */
public class OrionRequestFilter implements Filter {

    private static final Logger LOGGER = LoggerFactory.getLogger(OrionRequestFilter.class);

    /** Paramètre d'initialisation : chemin de la page qui dit que la session n'existe plus */
    public static final String SESSION_GONE_PAGE_PARAMETER = "sessionGonePage";

    public static final String DEFAULT_SESSION_GONE_PAGE = "/sessionGone.xhtml";

    private static final String RESOURCE_PREFIX = "/javax.faces.resource/";

    private ServletContext servletContext;

    private String sessionGonePage = DEFAULT_SESSION_GONE_PAGE;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        servletContext = filterConfig.getServletContext();
        String page = filterConfig.getInitParameter(SESSION_GONE_PAGE_PARAMETER);
        if (page != null && !page.trim().isEmpty()) {
            sessionGonePage = page.trim();
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        if (!(servletRequest instanceof HttpServletRequest)) {
            chain.doFilter(servletRequest, servletResponse);
            return;
        }
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        String path = getPath(request);
        // JSF resources skip the Context, the session lock and multipart wrapping.
        if (path.startsWith(RESOURCE_PREFIX)) {
            chain.doFilter(request, response);
            return;
        }
        // The wrapper replaces the request before the Context is created, so the Context, the
        // handler and the servlet all see the parsed multipart request.
        if (MultipartRequestWrapper.isMultipart(request)) {
            request = new MultipartRequestWrapper(request);
        }
        // The session-gone page is served without the stale-id check and without an application
        // session. Otherwise the page would redirect to itself forever.
        boolean sessionGoneRequest = path.equals(sessionGonePage);
        // les requêtes d'une session s'exécutent l'une après l'autre : elles partagent ses services de persistance
        HttpSession httpSession = request.getSession(false);
        // Requests of one HTTP session are serialised on that session. A request without a session
        // yet locks only on itself, which does not serialise anything.
        synchronized (httpSession != null ? httpSession : request) {
            ApplicationSession applicationSession = null;
            String activeNavigationContextName = null;
            try {
                if (!sessionGoneRequest && request.getRequestedSessionId() != null
                        && !request.isRequestedSessionIdValid()) {
                    // identifiant d'une session expirée ou invalidée
                    throw new SessionNotAliveException();
                }
                Context context = Context.createContext(servletContext, request, response);
                if (!sessionGoneRequest) {
                    applicationSession = context.getApplicationSession();
                    applicationSession.reconnectAll();
                    // The active context name is read before processRequest replaces it, so the
                    // catch block can put the session back on the page it was showing.
                    activeNavigationContextName = applicationSession.getActiveNavigationContextName();
                    applicationSession.getRequestHandler().processRequest(request, response);
                }
                chain.doFilter(request, response);
            } catch (SessionNotAliveException e) {
                // The name is restored only when the application session still lives. A dead
                // session has no state worth restoring.
                if (applicationSession != null && applicationSession.isAlive()) {
                    // page d'une session precedente : la session en cours garde son contexte de navigation actif
                    applicationSession.setActiveNavigationContextName(activeNavigationContextName);
                }
                sessionGone(request, response, e);
            } catch (ServletException e) {
                // A SessionNotAliveException thrown behind the servlet reaches here wrapped in a
                // ServletException. It is found through the root cause.
                if (ExceptionHelper.isRootCause(e, SessionNotAliveException.class)) {
                    sessionGone(request, response, e);
                } else {
                    throw e;
                }
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new ServletException(e.getMessage(), e);
            } finally {
                // This runs on success, on a redirect and on a failure. applicationSession stays
                // null for the session-gone page or when the failure came before it was read, and
                // then disconnect does nothing.
                Context.destroyContext(servletContext, request, response);
                disconnect(applicationSession);
            }
        }
    }

    /**
     * Rend les connexions des services de persistance de la session applicative à la fin de la requête : la session
     * ne tient une connexion que pendant ses requêtes.
     */
    private static void disconnect(ApplicationSession applicationSession) {
        // A failure to return connections is only logged, so it cannot replace the exception the
        // request is already throwing.
        if (applicationSession != null && applicationSession.isAlive()) {
            try {
                applicationSession.disconnectAll();
            } catch (Exception e) {
                LOGGER.warn("Connexions de la session non rendues : {}", e.getMessage());
            }
        }
    }

    /**
     * Redirige vers la page qui dit que la session n'existe plus ; la session HTTP d'une session applicative libérée
     * est invalidée, pour que la page soit servie dans une nouvelle session.
     */
    protected void sessionGone(HttpServletRequest request, HttpServletResponse response, Exception cause)
            throws IOException {
        LOGGER.info("Session terminée ({}) : redirection vers {}", request.getRequestURI(), sessionGonePage);
        LOGGER.debug("Cause", cause);
        HttpSession httpSession = request.getSession(false);
        // The session is invalidated only when the requested id is still valid and its application
        // session was released. The redirect then starts a fresh session.
        if (httpSession != null && request.isRequestedSessionIdValid()) {
            Object applicationSession = httpSession.getAttribute(ApplicationSession.ID);
            if (applicationSession instanceof ApplicationSession && !((ApplicationSession) applicationSession).isAlive()) {
                try {
                    httpSession.invalidate();
                } catch (IllegalStateException e) {
                    // déjà invalidée
                }
            }
        }
        // A committed response can no longer carry a redirect.
        if (response.isCommitted()) {
            LOGGER.warn("Réponse déjà envoyée : pas de redirection vers {}", sessionGonePage);
            return;
        }
        // Drops any partial page already buffered, so that only the redirect is sent.
        response.resetBuffer();
        String url = request.getContextPath() + sessionGonePage;
        // A JSF ajax request expects a partial response, not an HTTP redirect. The redirect
        // element tells the JSF client to navigate.
        if ("partial/ajax".equals(request.getHeader("Faces-Request"))) {
            // requête ajax JSF : la redirection est donnée dans une réponse partielle
            response.setContentType("text/xml");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><partial-response><redirect url=\""
                    + url + "\"></redirect></partial-response>");
        } else {
            response.sendRedirect(response.encodeRedirectURL(url));
        }
    }

    private static String getPath(HttpServletRequest request) {
        // For example, servlet path "/faces" plus path info "/a.xhtml" gives "/faces/a.xhtml".
        // With extension mapping the path info is null and only the servlet path counts. This path
        // is compared with the resource prefix and with sessionGonePage.
        String path = request.getServletPath();
        if (request.getPathInfo() != null) {
            path = path + request.getPathInfo();
        }
        return path == null ? "" : path;
    }

    @Override
    public void destroy() {
        // rien à libérer
    }
}

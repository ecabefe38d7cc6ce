/*
 * Ends the current user's session: logs out the JAAS login context held by the session's
 * SecurityContext, invalidates the HTTP session, opens a fresh one when a request is available,
 * disposes the ApplicationSession and returns the WelcomeAction outcome. Without an HTTP session
 * nothing is torn down and only the outcome is returned.
 */
package fr.quanenix.agriculture.orion.action.security.authentication;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.SecurityContext;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.security.authorization.Role;

import java.security.Principal;

import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action de déconnexion.
 */
public class LogoutAction extends NavigationAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(LogoutAction.class);

	/**
	 * Constructeur par defaut.
	 */
	public LogoutAction() {
		setLabel(Messages.getMessage("action.security.authentication.LogoutAction.label"));
		setOutcome("WelcomeAction");
		setTooltip(Messages.getMessage("action.security.authentication.LogoutAction.tooltip"));
	}

	public Object execute() throws Exception {

		Context context = Context.getCurrentContext();
		HttpSession httpSession = context.getHttpSession();

		if (httpSession != null) {

			ApplicationSession applicationsession = context.getApplicationSession();
			SecurityContext securityContext = applicationsession.getSecurityContext();

			// Without a security context the login context and HTTP session are left as they are,
			// but the application session is still disposed below.
			if (securityContext != null) {
				LoginContext loginContext = securityContext.getLoginContext();
				loginContext.logout();

				// Must run before invalidate, because the log message reads the session id, which
				// the servlet API refuses on an invalidated session.
				logAction(securityContext, httpSession);

				// On detruit la session http
				httpSession.invalidate();
				// et on en ouvre une neuve : la page suivante n'est pas celle d'une session terminee
				if (context.getHttpServletRequest() != null) {
					context.getHttpServletRequest().getSession(true);
				}
			}

			// On detruit l'applicationSession
			applicationsession.dispose();
		}

		// la page d'accueil (sortie WelcomeAction, par redirection) : celle de la session terminee ne se rend plus
		return getOutcome();

	}

	/**
	 * Log de la deconnexion.
	 */
	private void logAction(
			SecurityContext securityContext,
			HttpSession httpSession) {

		// The message is built only when debug logging is on.
		if (LOGGER.isDebugEnabled()) {
			Principal principal = securityContext.getDefaultPrincipal();

			StringBuilder mesg = new StringBuilder("D\u00e9connexion  " + httpSession.getId());
			if (principal != null) {
				mesg.append(new StringBuilder(", Principal: ").append(
					principal.getName()).toString());

				// The role is appended only when a principal is present.
				Role defaultRole = securityContext.getDefaultRole();
				if (defaultRole != null) {
					mesg.append(new StringBuilder(", Role:").append(
						defaultRole.getName()).toString());
				}
			}
			LOGGER.debug(mesg.toString());
		}

	}

	public FlowType getFlowType() {
		// Marks this action as leaving the current navigation flow.
		return FlowType.EXIT_FLOW;
	}
}

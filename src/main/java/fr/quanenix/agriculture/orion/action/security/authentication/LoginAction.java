/*
 * Authenticates the user from the controller's selected LogonBean through a JAAS LoginContext
 * built by the application's LoginContextFactory, then records that context, the default
 * principal's roles and the default role in the session's SecurityContext. On success it fires
 * "login success" and returns the WelcomeAction outcome. A LoginException increments the attempts
 * counter, clears the stored login context, posts the error to the session messenger, fires either
 * a failure or a max-attempts event, and returns null. The counter lives on the action instance,
 * so it carries over between calls to execute on the same instance.
 */
package fr.quanenix.agriculture.orion.action.security.authentication;

import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.SecurityContext;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.controller.form.LogonBean;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.security.authentication.callback.PassiveCallbackHandler;
import fr.quanenix.agriculture.orion.security.authorization.Role;
import fr.quanenix.agriculture.orion.security.factory.LoginContextFactory;

import java.security.Principal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action de login.
 */
public class LoginAction extends NavigationAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoginAction.class);

	/**
	 * Failed logins on this instance; checked against the factory's maximum before each attempt
	 * and again after each failure.
	 */
	private int attempts = 0;

	/**
	 * Constructeur par défaut.
	 */
	public LoginAction() {
		setLabel(Messages.getMessage("action.security.authentication.LoginAction.label"));
		setOutcome("WelcomeAction");
		setTooltip(Messages.getMessage("action.security.authentication.LoginAction.tooltip"));
	}

	@SuppressWarnings("unchecked")
	public Object execute() throws Exception {

		FormController formController = (FormController) getBaseController();
		Object outcome = getOutcome();

		LoginContext lc = null;
		LoginContextFactory lcf = null;
		PassiveCallbackHandler cbh;

		Context context = Context.getCurrentContext();
		Application application = context.getApplication();
		ApplicationSession applicationSession = context.getApplicationSession();

		try {
			Collection selection = this.getController().getSelection();

			LogonBean logonBean = null;

			// Only the first selected element is read as the credentials bean.
			if (!selection.isEmpty()) {
				logonBean = (LogonBean) selection.iterator().next();
			}

			String user = logonBean.getUser();
			String password = logonBean.getPassword();
			// Wraps the entered user and password so the LoginContext's callbacks are answered
			// with them.
			cbh = new PassiveCallbackHandler(user, password);

			lcf = (LoginContextFactory) application.getFactory(LoginContextFactory.class.getName());

			// With a maximum of 3, after three failures attempts is 3, so a fourth call throws
			// LoginException without calling login(), and the catch raises attempts to 4.
			if (attempts < lcf.getMaxAttempts()) {
				lc = lcf.createLoginContext(cbh);
				lc.login();
			} else {
				throw new LoginException(Messages.getMessage("action.security.authentication.LoginAction.maxAttempConnexionMsg"));
			}

			Subject subject = lc.getSubject();

			if (subject != null) {

				SecurityContext securityContext = applicationSession.getSecurityContext();
				// Stored before the principal and role lookups that follow on this security
				// context.
				securityContext.setLoginContext(lc);

				Principal principal = securityContext.getDefaultPrincipal();
				// Roles come from the role provider for the default principal, and the default
				// role among them becomes the active role.
				securityContext.setRoles(securityContext.getRoleProvider().getRoles(principal));
				Role role = securityContext.getDefaultRole();
				securityContext.setRole(role);

				if (LOGGER.isDebugEnabled()) {

					StringBuilder stringBuilder = new StringBuilder("Authentification réussie");
					if (principal != null) {
						stringBuilder.append(new StringBuilder(", Principal: ").append(
							principal.getName()).toString());
					}
					if (role != null) {
						stringBuilder.append(new StringBuilder(",Role:").append(
							role.getName()).toString());
					}
					LOGGER.debug(stringBuilder.toString());
				}
			}

			for (Iterator iterator = subject.getPrincipals().iterator(); iterator.hasNext();) {
				LOGGER.info(new StringBuilder("Principal authentifié: ").append(
					iterator.next().toString()).toString());
			}

			// Only public credentials of type Properties are logged.
			for (Iterator iterator = lc.getSubject().getPublicCredentials(
				Properties.class).iterator(); iterator.hasNext();) {
				LOGGER.info(iterator.next().toString());
			}

			formController.fireControllerEvent(new ControllerEvent(
				getController(),
				"login success",
				this));

		} catch (LoginException le) {
			LOGGER.error(le.toString());
			// Example with a maximum of 3: the third failure brings attempts to 3, 3 < 3 is false,
			// so "login max attempts reached" is fired instead of "login failure".
			attempts++;
			applicationSession.getSecurityContext().setLoginContext(null);
			applicationSession.getMessenger().addMessage(new RuleMessage(le.getMessage()));

			if (attempts < lcf.getMaxAttempts()) {
				formController.fireControllerEvent(new ControllerEvent(
					getController(),
					"login failure",
					this));
			} else {
				formController.fireControllerEvent(new ControllerEvent(
					getController(),
					"login max attempts reached",
					this));
			}
			// Any failed login returns null instead of the WelcomeAction outcome.
			outcome = null;
		}

		return outcome;
	}

	public FlowType getFlowType() {
		// Marks this action as starting a navigation flow.
		return FlowType.START_FLOW;
	}

	public boolean createsTransition() {
		return false;
	}
}

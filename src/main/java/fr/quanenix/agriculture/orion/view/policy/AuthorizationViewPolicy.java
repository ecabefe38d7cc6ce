/*
 * Tells whether the last business object is a Group or a Role.
 */
package fr.quanenix.agriculture.orion.view.policy;

import fr.quanenix.agriculture.orion.security.authorization.Group;
import fr.quanenix.agriculture.orion.security.authorization.Role;

public class AuthorizationViewPolicy extends DefaultViewPolicy {

	public boolean isGroupPreviousBusiness() {
		// Yields false for a null last business.
		return getLastBusiness() instanceof Group;
	}

	public boolean isRolePreviousBusiness() {
		return getLastBusiness() instanceof Role;
	}

}

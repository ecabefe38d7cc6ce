/*
 * Exposes the current session's state to policy code: each accessor goes through
 * Context.getCurrentContext() to the ApplicationSession, then to its current NavigationContext or
 * its security context. The business stack of that navigation's transition stack feeds both
 * getLastBusiness, which reads the top entry, and getBusinessList, which reads every entry, newest
 * first and without duplicates.
 */
package fr.quanenix.agriculture.orion.policy;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.security.authorization.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DefaultPolicy {

  /**
   * Retourne la pile de données de la NavigationContext courante
   * @return Stack
   */
  protected Stack getBusinessStack() {
    NavigationContext navigationContext = getApplicationSession().getCurrentNavigationContext();
    return navigationContext.getTransitionStack().getBusinessStack();
  }

  protected ApplicationSession getApplicationSession() {
    Context context = Context.getCurrentContext();
    return context.getApplicationSession();
  }

  public Object getLastBusiness() {
    Stack businessStack = getBusinessStack();
    if (businessStack != null && ! businessStack.isEmpty()) {
      return businessStack.peek();
    } 
    return null;
  }
  
  public List getBusinessList() {
    Stack businessStack = getBusinessStack();
    if (businessStack != null) {
      Object[] businessArray = businessStack.toArray();
      List businessList = new ArrayList();
      
      // Reverse the businessStack will be in the good order...
      int j = 0;
      // Stack.toArray lists bottom to top, so walking backwards puts the newest first, and j
      // always equals the list size, so each insert appends. Example: a stack of [A, B, A] gives
      // [A, B], keeping A's top-most position.
      for (int i = businessArray.length - 1 ; i >= 0 ; i--) {
        Object business = businessArray[i];
        // Don't add duplicats
        if (! businessList.contains(business)) {
          businessList.add(j, business);
          j++;
        }
      }
      return businessList;
    }
    return null;
  }

  public Role getCurrentRole() {
    return getApplicationSession().getSecurityContext().getRole();
  }
  
  public NavigationContext getNavigationContext() {
    return getApplicationSession().getCurrentNavigationContext();
  }
}

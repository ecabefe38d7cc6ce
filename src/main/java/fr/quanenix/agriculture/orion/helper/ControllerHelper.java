package fr.quanenix.agriculture.orion.helper;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.navigation.SelectItemAction;
import fr.quanenix.agriculture.orion.factory.ControllerFactory;
import fr.quanenix.agriculture.orion.view.helper.ViewHelper;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller helper
 * 
 *
 */
public class ControllerHelper {
 
    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerHelper.class);

	private ControllerHelper() {
		// hidden constructor.
	}

	/**
	 * Retourne une instance concrete d'un controller auprès du context.<br>
	 * si l'instance n'existe pas, celle-ci est créé.<br>
	 * 
	 * @param controllerBeanName
	 *            Fichier 'orion.xml' / controller@name
	 * @param controllerClassName
	 *            Fichier 'orion.xml' / controller@class
	 * @return instance courante du controller
	 */
	public static synchronized Controller getController(String controllerBeanName, String controllerClassName) {
		// The class-wide lock makes lookup and creation one step. Two callers asking for the same
		// name therefore get one bound instance instead of each creating its own.
		Controller controller = null;
		if(controllerBeanName != null){
			controller = (Controller)ViewHelper.resolve(controllerBeanName);
		}
		
		// A controller is created only when nothing is bound under the name. A bound instance is
		// returned as is, even if its class differs from controllerClassName.
		if (controller == null) {
			try {
				final ControllerFactory controllerFactory = (ControllerFactory) Context.getCurrentContext().getApplication()
						.getFactory(ControllerFactory.class.getName());
				controller = controllerFactory.createController(Context.getCurrentContext().getApplicationSession(), Class
						.forName(controllerClassName));
				// A null name is rejected before binding, so no controller is ever bound to the
				// context without a name.
				if(controllerBeanName == null){
					throw new OrionRuntimeException ("Le nom du controller est null !");
				}
				controller.setName(controllerBeanName);
				ViewHelper.boundToContext(controllerBeanName, controller);
				
			} catch (Exception e) {
				// Every failure, including an unknown class name, reaches the caller as
				// OrionRuntimeException with the original as cause.
				LOGGER.error(controllerBeanName, e);
				throw new OrionRuntimeException ("",e);
			}
		}
		return controller;
	}
	
	
	/**
	 * Retourne une instance concrete d'un controller auprès du context.<br>
	 * si l'instance n'existe pas, une exception est levée
	 * 
	 * @param controllerName
	 *            Fichier 'orion.xml' / controller@name
	 * @return instance du controller
	 */
	public static Controller findController(String controllerName) {
		if (controllerName != null) {
			try {
				return (Controller)ViewHelper.resolve(controllerName);
				
			} catch (final Exception e) {
				throw new OrionRuntimeException("Erreur interne : le FacesContext n'est pas initialisé correctement.", e);
			}
		}
		throw new IllegalArgumentException("name is null");
	}

	/**
	 * Rechercher la premier action de sélection dans le contrôleur.
	 * C'est utile lorsqu'on ne veut pas avoir à préciser la propriété 'name' dans les vues
	 *
	 * @param controller
	 * @return la première action de sélection, ou null si aucune
	 */
	public static SelectItemAction findSelectItemAction(Controller controller) {
    	// The first match in list order wins, so placing another SelectItemAction earlier changes
    	// which one is returned.
    	List actions = controller.getActions();
		for (Iterator iter = actions.iterator(); iter.hasNext();) {
			Action action = (Action) iter.next();
			if(action instanceof SelectItemAction) {
				return (SelectItemAction)action;
			}
			
		}
		return null;
	}

}

/*
 * Declares a JSF component that writes no markup of its own: when encoding begins it logs and
 * pushes its disabled value down to its children, and when encoding ends it only logs.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent("orion.component.Separator")
public class SeparatorComponent extends AbstractBaseComponent {
	private static final Logger LOGGER = LoggerFactory.getLogger(SeparatorComponent.class);

	@Override
	public void encodeBegin(FacesContext context) throws IOException {

		LOGGER.debug("Encode Begin du separator component pour utilisation de l'aspect des habilitations");

		// This runs in encodeBegin, before the children are encoded, so they render with the
		// propagated disabled value.
		applyDisabledValueOnChildren();

	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		LOGGER.debug("Encode END du separator component pour utilisation de l'aspect des habilitations");
	}

}

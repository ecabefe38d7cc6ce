package fr.quanenix.agriculture.orion.controller.form;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.view.FormView;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fiche esclave : elle édite l'objet sélectionné dans son conteneur (une liste le plus souvent), dont elle est
 * écouteur (le composant de fiche esclave l'y inscrit).
 * <p>
 * À chaque "object inspected" ou "initialized" du conteneur, la fiche reprend le premier objet de la sélection du
 * conteneur ; sans objet, la fiche n'est pas affichée. Après l'enregistrement ou l'annulation,
 * {@link SlaveFormControllerListener} vide la fiche et la masque ; "start new object" l'affiche de nouveau. Quand le
 * conteneur supprime des objets, la fiche est vidée si son objet en fait partie.
 */
public class SlaveFormController extends FormController {

    private static final Logger LOGGER = LoggerFactory.getLogger(SlaveFormController.class);

    /**
     * L'objet de la fiche est le premier objet sélectionné dans le conteneur (rattaché de nouveau à la persistance
     * s'il y est enregistré) ; null s'il n'y en a pas.
     */
    @Override
    protected Object obtainBusiness() throws Exception {
        Object object = null;
        Controller container = getContainer();
        if (container != null) {
            Collection containerSelection = container.getSelection();
            if (containerSelection != null) {
                // Null entries are skipped, so the form takes the first non-null selected object.
                for (Object selected : containerSelection) {
                    if (selected != null) {
                        object = selected;
                        break;
                    }
                }
            }
        }
        // An object of another class leaves the form empty instead of being edited as the business
        // class.
        if (object != null && getBusinessClass() != null && !getBusinessClass().isInstance(object)) {
            LOGGER.debug("L'objet {} du conteneur n'est pas un {} : la fiche {} reste vide", object,
                    getBusinessClass().getName(), getName());
            object = null;
        }
        // Only an object already stored is attached again; a transient one has nothing in
        // persistence to attach to and is edited as it stands.
        if (object instanceof Business) {
            BusinessDAO businessDao = getBusinessDao();
            if (businessDao != null && !businessDao.isTransient((Business) object)) {
                object = attachBusiness(object);
            }
        }
        return object;
    }

    /**
     * "do initialize" : la fiche prend l'objet du conteneur et n'est affichée que s'il y en a un.
     */
    @Override
    protected void initialize() throws Exception {
        super.initialize();
        // super.initialize() must run first: it loads the container's object into the model, and
        // the form is shown only if that leaves a non-empty model.
        setFormRendered(getFormModel() != null && !getFormModel().isEmpty());
    }

    @Override
    @Transactional
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        super.processControllerEvent(controllerEvent);
        if (controllerEvent == null) {
            return;
        }
        String type = controllerEvent.getType();
        if (Events.NEW_OBJECT.equals(type)) {
            // nouvel objet créé dans la fiche : elle est affichée
            setFormRendered(true);
        } else if (Events.OBJECT_DELETED.equals(type) && controllerEvent.getSourceController() == getContainer()
                && getContainer() != null) {
            Object current = getFormModel() == null ? null : getFormModel().getObject();
            Collection containerSelection = getContainer().getSelection();
            // The form is cleared only when its object has left the container's selection;
            // deleting other objects leaves the form as it is.
            if (current != null && (containerSelection == null || !containerSelection.contains(current))) {
                getFormModel().setObject(null);
                setFormRendered(false);
            }
        }
    }

    /**
     * Affiche ou masque la fiche (si la vue est une fiche).
     */
    protected void setFormRendered(boolean rendered) {
        // A view that is not a form is left unchanged.
        if (getView() instanceof FormView) {
            ((FormView) getView()).setFormRendered(rendered);
        }
    }
}

package fr.quanenix.agriculture.orion.controller.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.controller.list.SlaveListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.model.FormModel;

import org.junit.Test;

/**
 * Une liste esclave est à la fois fille et écouteur de la fiche qui la contient (comme l'inscrit le composant
 * orion:slaveList) : le "model updated" de ses lignes modifiées (parcelles affectées à l'exploitation) marque la
 * fiche modifiée ; la fiche le relaie à ses écouteurs sans le renvoyer à la liste qui l'a annoncé.
 */
public class SlaveListEventTest {

    @Test
    public void modelUpdatedOfASlaveListReachesItsFormOnce() throws Exception {
        FormController form = new FormController();
        form.setName("farmForm");
        form.setFormModel(new FormModel());
        form.setView(new HeadlessFormView());
        SlaveListController parcels = new SlaveListController();
        parcels.setName("parcels");
        // Added both as a child and as a listener, as orion:slaveList does. The form must relay
        // the event without sending it back to parcels.
        form.addController(parcels);
        form.addControllerListener(parcels);
        assertFalse(form.getView().isModified());

        // The list is the source of the event, as when one of its lines is changed.
        parcels.processControllerEvent(new ControllerEvent(parcels, Events.MODEL_UPDATED, null));

        // Only the form's view records the change.
        assertTrue(form.getView().isModified());
    }
}

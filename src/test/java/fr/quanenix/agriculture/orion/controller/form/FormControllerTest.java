package fr.quanenix.agriculture.orion.controller.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.controller.FarmContext;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.navigation.TransitionStack;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;
import fr.quanenix.agriculture.orion.rule.Rule;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Une fiche (bean farmFormCtrl) crée une exploitation par son DAO et l'enregistre par SaveAction, traitée
 * par le gestionnaire de navigation de la session. La règle de Farm (nom commençant par une majuscule) est vérifiée
 * avant l'enregistrement par DefaultPersistenceListener, que la fabrique Hibernate du noyau donne à Farm.
 */
public class FormControllerTest {

    /**
     * One kernel and one session serve every test of the class, so each test resets the database
     * and the messenger itself.
     */
    private static FarmContext farms;

    private FormController form;

    private Farm farm;

    @BeforeClass
    public static void start() throws Exception {
        farms = FarmContext.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Null when start failed before farms was assigned.
        if (farms != null) {
            farms.stop();
        }
    }

    /** Une fiche ouverte sur une exploitation nouvelle, que l'utilisateur remplit. */
    @Before
    public void openANewFarm() throws Exception {
        // Because the session is shared, messages from an earlier test would otherwise show up in
        // getAllMessages.
        FarmDatabase.clear();
        messenger().clear();
        form = farms.controller("farmFormCtrl");
        farm = (Farm) form.getFormModel().getObject();
        farm.setName("Les Tilleuls");
        farm.setOwner(new Person("Alice"));
    }

    private static Messenger messenger() {
        return farms.getSession().getMessenger();
    }

    private static List<String> texts(List<? extends Message> messages) {
        List<String> texts = new ArrayList<String>();
        for (Message message : messages) {
            // Each message becomes "SEVERITY text", e.g. "ERROR Nom : ...", so a whole list can be
            // compared in one assertEquals.
            texts.add(message.getSeverity() + " " + message.getText());
        }
        return texts;
    }

    private Object save() throws Exception {
        return farms.process(farms.action("saveAction", form));
    }

    @Test
    public void savesTheNewFarm() throws Exception {
        // On success the action gives no navigation outcome (null).
        assertNull(save());

        assertEquals(1L, FarmDatabase.count("farm"));
        assertEquals(farm.getIdentifier(), ((Number) FarmDatabase.queryForValue("select id from farm")).longValue());
        assertEquals("Les Tilleuls", FarmDatabase.queryForValue("select name from farm"));
        assertEquals(List.of("INFO " + Messages.getMessage("message.Messages.saveActionOk")),
                texts(messenger().getAllMessages()));
    }

    @Test
    public void aFarmBreakingItsRuleIsNotSavedAndItsRuleReachesTheMessenger() throws Exception {
        // A lower-case first letter breaks Farm's rule.
        farm.setName("les Tilleuls");

        assertNull(save());

        assertEquals(0L, FarmDatabase.count("farm"));
        // The rule is checked before saving, so no identifier is ever given.
        assertNull(farm.getIdentifier());
        assertEquals(List.of("ERROR Nom : commence par une majuscule"), texts(messenger().getAllMessages()));
        assertTrue(messenger().getAllMessages().get(0) instanceof RuleMessage);
    }

    /**
     * Une règle d'avertissement n'empêche pas l'enregistrement : SaveAction le dit, ses avertissements vont au
     * Messenger et la page des avertissements est demandée ; soumise de nouveau, l'action passe outre et quitte ce
     * sous-flux.
     */
    @Test
    public void warningsAreShownThenConfirmedBySubmittingTheActionAgain() throws Exception {
        farm.addRule(new Rule() {
            public String getName() {
                return "parcels";
            }

            public RuleReport validate(Object target) {
                RuleReport report = new RuleReport();
                if (((Farm) target).getParcels().isEmpty()) {
                    report.addMessage(new RuleMessage("aucune parcelle", MessageSeverity.WARN));
                }
                return report;
            }
        });
        // The same instance is processed twice: the second submission confirms the warnings.
        Action save = farms.action("saveAction", form);
        TransitionStack transitions = farms.getSession().getCurrentNavigationContext().getTransitionStack();

        assertEquals("ConfirmationActionWithWarnings", farms.process(save));
        // The farm is already saved by the first submission, even though there is a warning.
        assertEquals(1L, FarmDatabase.count("farm"));
        assertEquals(List.of("INFO " + Messages.getMessage("message.Messages.saveActionWarning"), "WARN aucune parcelle"),
                texts(messenger().getAllMessages()));
        // One transition is pushed for the warnings page. Confirming pops it, so the stack is
        // empty at the end.
        assertEquals(1, transitions.size());

        messenger().clear();
        farms.process(save);
        assertEquals(List.of("INFO " + Messages.getMessage("message.Messages.saveActionOk")),
                texts(messenger().getAllMessages()));
        assertTrue(transitions.isEmpty());
    }

    /**
     * Une exploitation sans exploitant passe la règle mais la base la refuse : l'exception arrive à l'appelant, la
     * transaction est annulée (l'exploitation redevient nouvelle) et, corrigée, elle s'enregistre.
     */
    @Test
    public void aFarmTheDatabaseRefusesIsRolledBackAndSavesOnceCorrected() throws Exception {
        farm.setOwner(null);
        try {
            save();
            fail("la base refuse une exploitation sans exploitant");
        } catch (PersistenceException e) {
            // The rollback clears the identifier, so the farm counts as new again.
            assertNull(farm.getIdentifier());
        }
        assertEquals(0L, FarmDatabase.count("farm"));
        // The failure reaches only the caller; no internal message is recorded.
        assertTrue(messenger().getInternalMessages().isEmpty());

        farm.setOwner(new Person("Alice"));
        assertNull(save());
        assertNotNull(farm.getIdentifier());
        assertEquals(1L, FarmDatabase.count("farm"));
    }
}

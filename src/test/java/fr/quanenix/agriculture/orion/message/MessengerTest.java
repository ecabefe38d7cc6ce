/*
 * Checks the session Messenger once it holds one internal message, two rule messages and one
 * system message. It reads them back through filters declared in the kernel, an inverting filter
 * and a severity lookup, then clears them by kind and sorts them with the default comparator. A
 * single FarmContext, started once for the class, provides both the session and the kernel. Each
 * test refills the messenger from empty, so no test sees another's messages.
 */
package fr.quanenix.agriculture.orion.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.orion.controller.FarmContext;
import fr.quanenix.agriculture.orion.message.comparator.DefaultMessagesComparator;
import fr.quanenix.agriculture.orion.message.filter.InversedMessagesFilter;
import fr.quanenix.agriculture.orion.message.filter.MessagesByTypeFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Le Messenger de la session tient des messages de plusieurs sévérités (internes, de règles, système), filtrés
 * par les filtres d'Orion déclarés dans le noyau, comme une liste de messages les nomme.
 */
public class MessengerTest {

    /**
     * Shared by every test in the class; the null check in stop keeps a failed start from also
     * failing the teardown.
     */
    private static FarmContext farms;

    private Messenger messenger;

    @BeforeClass
    public static void start() throws Exception {
        farms = FarmContext.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (farms != null) {
            farms.stop();
        }
    }

    /** Une sauvegarde réussie, un rapport de règles (une erreur, un avertissement) et une annonce système. */
    @Before
    public void fillTheMessenger() {
        messenger = farms.getSession().getMessenger();
        // Clearing first makes the four messages below the whole content, whatever an earlier test
        // left in the session.
        messenger.clear();
        messenger.addMessage(new InternalMessage("enregistré", MessageSeverity.INFO));
        RuleReport report = new RuleReport();
        report.addMessage(new RuleMessage("nom vide", MessageSeverity.ERROR));
        report.addMessage(new RuleMessage("aucune parcelle", MessageSeverity.WARN));
        messenger.addRuleReport(report);
        messenger.addMessage(new SystemMessage(1L, "arrêt à 18 h", MessageSeverity.FATAL));
    }

    /**
     * The kernel bean is cast to MessagesFilter, so a bean of another type fails the test with a
     * ClassCastException.
     */
    private static MessagesFilter filter(String name) {
        return (MessagesFilter) farms.getKernel().getBean(name);
    }

    /**
     * Each message becomes its severity followed by its text, for example "WARN aucune parcelle",
     * so one list comparison checks kind, text and order together.
     */
    private static List<String> texts(List<? extends Message> messages) {
        List<String> texts = new ArrayList<String>();
        for (Message message : messages) {
            texts.add(message.getSeverity() + " " + message.getText());
        }
        return texts;
    }

    @Test
    public void holdsMessagesOfEverySeverityFilteredByKind() {
        assertEquals(List.of("ERROR nom vide", "WARN aucune parcelle"),
                texts(messenger.getMessages(filter("ruleMessagesFilter"))));
        assertEquals(List.of("INFO enregistré"), texts(messenger.getMessages(filter("internalMessagesFilter"))));
        assertEquals(List.of("FATAL arrêt à 18 h"), texts(messenger.getMessages(filter("systemMessagesFilter"))));
        // Inverting the rule filter keeps the internal and system messages, still in the order
        // they were added.
        assertEquals(List.of("INFO enregistré", "FATAL arrêt à 18 h"),
                texts(messenger.getMessages(new InversedMessagesFilter(filter("ruleMessagesFilter")))));
        // Only the WARN message comes back; the ERROR and FATAL ones are excluded, so this lookup
        // matches the severity exactly rather than acting as a threshold.
        assertEquals(List.of("WARN aucune parcelle"), texts(messenger.getMessages(MessageSeverity.WARN)));
        assertTrue(messenger.containsErrors());
    }

    /** Ce que la page fait après l'affichage : les messages de règles partent, les autres restent. */
    @Test
    public void clearingOneKindKeepsTheOthers() {
        messenger.clearRuleMessages();
        assertEquals(List.of("INFO enregistré", "FATAL arrêt à 18 h"), texts(messenger.getAllMessages()));

        // Retaining by the system filter drops the internal message that survived
        // clearRuleMessages.
        messenger.retainMessages(filter("systemMessagesFilter"));
        assertEquals(List.of("FATAL arrêt à 18 h"), texts(messenger.getAllMessages()));

        // sans filtre : tous
        messenger.removeMessages(null);
        assertEquals(List.of(), texts(messenger.getAllMessages()));
    }

    @Test
    public void theDefaultOrderPutsSystemThenInternalThenRuleMessages() {
        // Removing both rule messages and re-adding one places it after the system message in
        // arrival order; the comparator must still put it last.
        messenger.removeMessages(new MessagesByTypeFilter(RuleMessage.class));
        messenger.addMessage(new RuleMessage("nom vide", MessageSeverity.ERROR));

        assertEquals(List.of("FATAL arrêt à 18 h", "INFO enregistré", "ERROR nom vide"),
                texts(messenger.getMessages(null, new DefaultMessagesComparator())));

        // deux messages de règles gardent leur ordre d'arrivée
        messenger.addMessage(new RuleMessage("aucune parcelle", MessageSeverity.WARN));
        // The two rule messages stay in arrival order (ERROR before WARN), so the sort keeps
        // insertion order within one kind.
        assertEquals(List.of("FATAL arrêt à 18 h", "INFO enregistré", "ERROR nom vide", "WARN aucune parcelle"),
                texts(messenger.getMessages(null, new DefaultMessagesComparator())));
    }

    @Test
    public void aFilterNeedsAMessageType() {
        try {
            // The type is checked when the filter is constructed, so a non-message class fails
            // here rather than later during filtering.
            new MessagesByTypeFilter(String.class);
            fail("String n'est pas un type de message");
        } catch (ClassCastException e) {
            // attendu
        }
        try {
            new InversedMessagesFilter(null);
            fail("pas de filtre à inverser");
        } catch (NullPointerException e) {
            // attendu
        }
    }
}

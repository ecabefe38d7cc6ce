/*
 * Validates a BaseEntity subclass through its bean-validation annotations, each carrying a
 * ConstraintSeverity payload, and through rules added with addRule. Checks the resulting
 * RuleReport: defaults pass, each broken constraint gives one message labelled by its property
 * with the payload's severity, and a custom rule adds its own message.
 */
package fr.quanenix.agriculture.orion.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.junit.Test;

import fr.quanenix.agriculture.orion.business.rule.ConstraintSeverity;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.Rule;

/**
 * Controle d'une entite par ses regles, avec la severite de chaque message
 */
public class BaseEntityValidationTest {

    public static class Parcelle extends BaseEntity {

        private static final long serialVersionUID = 1L;

        /**
         * The payload class sets the severity of the message for each constraint: Error, Warning
         * or Info.
         */
        @NotNull(payload = ConstraintSeverity.Error.class)
        private String nom = "Champ haut";

        @Min(value = 1, payload = ConstraintSeverity.Warning.class)
        private int surface = 10;

        @Size(max = 5, payload = ConstraintSeverity.Info.class)
        private String commentaire;

        public Serializable getIdentifier() {
            return null;
        }
    }

    /**
     * Keys each message by the label before " : ", so "Nom : ..." becomes "Nom". A text without "
     * : " makes indexOf return -1, and substring then throws. Duplicate labels overwrite each
     * other.
     */
    private static Map<String, RuleMessage> byText(RuleReport report) {
        Map<String, RuleMessage> messages = new HashMap<String, RuleMessage>();
        for (Object message : report.getMessages()) {
            RuleMessage ruleMessage = (RuleMessage) message;
            messages.put(ruleMessage.getText().substring(0, ruleMessage.getText().indexOf(" : ")), ruleMessage);
        }
        return messages;
    }

    @Test
    public void validEntityGivesAnEmptyReport() {
        RuleReport report = new Parcelle().validate();
        assertTrue(report.isEmpty());
        assertFalse(report.containsError());
    }

    @Test
    public void eachViolationCarriesItsLabelTextAndSeverity() {
        Parcelle parcelle = new Parcelle();
        // This breaks all three constraints. nom is null (Error), surface is 0, below 1 (Warning),
        // and the 18-character commentaire exceeds 5 (Info).
        parcelle.nom = null;
        parcelle.surface = 0;
        parcelle.commentaire = "beaucoup trop long";

        RuleReport report = parcelle.validate();

        Map<String, RuleMessage> messages = byText(report);
        assertEquals(3, messages.size());
        assertEquals(MessageSeverity.ERROR, messages.get("Nom").getSeverity());
        // The property is the field name "nom", while the text's label is "Nom".
        assertEquals("nom", messages.get("Nom").getPropertiesIterator().next());
        assertEquals(MessageSeverity.WARN, messages.get("Surface").getSeverity());
        assertEquals(MessageSeverity.INFO, messages.get("Commentaire").getSeverity());
        assertTrue(messages.get("Commentaire").getText().length() > "Commentaire : ".length());
        assertTrue(report.containsError());
        assertTrue(report.containsWarning());
    }

    @Test
    public void customRulesAddTheirMessages() {
        Parcelle parcelle = new Parcelle();
        parcelle.addRule(new Rule() {
            public String getName() {
                return "surfaceMaximale";
            }

            public RuleReport validate(Object target) {
                RuleReport report = new RuleReport();
                // This constructor takes the text, the property name and the severity.
                report.addMessage(new RuleMessage("Surface a verifier", "surface", MessageSeverity.WARN));
                return report;
            }
        });

        // Only the custom rule's message appears, because the annotated defaults are all valid.
        List messages = parcelle.validate().getMessages();

        assertEquals(1, messages.size());
        assertEquals(MessageSeverity.WARN, ((RuleMessage) messages.get(0)).getSeverity());
    }

}

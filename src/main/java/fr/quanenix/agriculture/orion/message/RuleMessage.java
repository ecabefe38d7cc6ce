package fr.quanenix.agriculture.orion.message;

import fr.quanenix.agriculture.orion.business.rule.ConstraintSeverity;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Payload;

/**
 * Un message de régle contient les informations nécessaires pour afficher un message à l'utilisateur
 * final. Le sous-type du message est facultatif et permet de faire le lien avec un message
 * spécifique de l'application.
 *
 */
public class RuleMessage extends AbstractMessage {

    /**
     * Contient la liste des propriétés concernées par le message
     */
    private final Set<String> properties = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Indique le type métier du message
     */
    private String type;

    /**
     * Construit le message avec le texte du message spécifié
     * 
     * @param text
     *            : message textuel
     */
    public RuleMessage(String text) {
        super(text);
    }

    /**
     * Construit le message avec le texte du message et la séverité spécifiés
     * 
     * @param text
     *            : message textuel
     */
    public RuleMessage(final String text, final MessageSeverity severity) {
        super(text, severity);
    }

    /**
     * Construit le message avec le texte du message et le nom de la propriété concerné
     * 
     * @param text
     *            : message textuel
     * @param propertyName
     *            : nom de la propriété concerné
     */
    public RuleMessage(final String text, final String propertyName) {
        this(text);
        // A null property name is stored as is, because the backing HashSet accepts null.
        properties.add(propertyName);
    }

    /**
     * Construit le message avec le texte du message, la séverité et le nom de la propriété concerné
     * 
     * @param text
     *            : message textuel
     * @param propertyName
     *            : nom de la propriété concerné
     */
    public RuleMessage(final String text, final String propertyName, MessageSeverity severity) {
        this(text, severity);
        properties.add(propertyName);
    }
    
    /**
     * Construit le message avec la contrainte de validation JSR-303
     * 
     * @param constraintViolation
     *            : contrainte de validation violée
     */
    public RuleMessage(ConstraintViolation<?> constraintViolation) {
        // This constructor does not chain to this(text): the text is assembled here and the
        // severity is set directly from the constraint payloads.
        String constraintMesg = constraintViolation.getMessage();
        String fieldName = constraintViolation.getPropertyPath().toString();
        // The full property path is stored, such as "address.city", while the text below uses only
        // its last segment.
        properties.add(fieldName);
        StringBuilder textBuilder = new StringBuilder();
        // The text reads "<short label> : <constraint message>", for example "<label of
        // Address.city> : must not be null".
        textBuilder.append(computePropertyName(constraintViolation));
        textBuilder.append(" : ");
        textBuilder.append(constraintMesg);
        this.setText(textBuilder.toString());
        // computeSeverity never returns null, so these messages always count in containsError or
        // containsWarning.
        this.severity = computeSeverity(constraintViolation);
    }

    /**
     * Construit le message avec le texte du message, le nom de la propriété concerné et le type (métier)
     * 
     * @param text
     *            : message textuel
     * @param propertyName
     *            : nom de la propriété concerné
     * @param type
     *            : type de message (métier)
     */
    public RuleMessage(final String text, final String propertyName, final String type) {
        this(text);
        properties.add(propertyName);
        this.type = type;
    }

    /**
     * Construit le message avec le texte, la sévérité, le nom de la propriété concerné et le type
     * 
     * @param text
     *            : message textuel
     * @param severity
     *            : type de sévérité (ERROR, INFO, WARNING)
     * @param propertyName
     *            : nom de la propriété concerné
     * @param type
     *            : type de message (métier)
     */
    public RuleMessage(final String text, MessageSeverity severity, final String propertyName, final String type) {
        this(text, severity);
        properties.add(propertyName);
        this.type = type;
    }
    
    /**
     * Calcule le nom de la propriété à partir du propertyPath
     * @param constraintViolation
     * @return libellé court de la propriété
     */

    private String computePropertyName(ConstraintViolation<?> constraintViolation) {
        String fieldName = constraintViolation.getPropertyPath().toString();
        // Keeps only the last path segment: "order.address.city" gives "city".
        if (fieldName.contains(".")) {
            fieldName = fieldName.substring(fieldName.lastIndexOf(".") + 1);
        }
        // recherche du nom réel de la classe :
        String entityName = null;
        // The leaf bean holds the violated property; the root bean's class is used only when no
        // leaf bean is given.
        if (constraintViolation.getLeafBean() != null) {
            // Only the simple class name is used, so classes with the same simple name in
            // different packages share the same label keys.
            entityName = constraintViolation.getLeafBean().getClass().getSimpleName();
        } else {
            entityName = constraintViolation.getRootBean().getClass().getSimpleName();
        }
        StringBuilder keyBuilder = new StringBuilder();
        // Builds a key such as "Address.city.shortLabel" for the short label lookup.
        keyBuilder.append(entityName).append(".").append(fieldName).append(".").append("shortLabel");
        return Messages.getMessage(keyBuilder.toString());

    }
    
    /**
     * Calcule la sévérité à partir des payloads de la constraintViolation.
     * Si aucun payload n'est défini ou si l'on détecte "Error", alors la sévérité
     * est "ERROR", sinon dans le cas "WARNING" ou "INFO", on attribue
     * la séverité correspondante
     * 
     * @param constraintViolation
     * @return sévérité calculée
     */
    private MessageSeverity computeSeverity(ConstraintViolation<?> constraintViolation) {
        Set<Class<? extends Payload>> payloads = constraintViolation.getConstraintDescriptor().getPayload();
        // A null or empty payload set gives ERROR.
        if (payloads != null && payloads.size() > 0) {
            // Only the first payload returned by the iterator decides, and any payload that is not
            // one of the three severity classes gives ERROR.
            for (Class<? extends Payload> payload : payloads) {
                if (ConstraintSeverity.Error.class.equals(payload)) {
                    // la severité ERROR est le niveau prédéfini
                    return MessageSeverity.ERROR;
                }
                if (ConstraintSeverity.Warning.class.equals(payload)) {
                    return MessageSeverity.WARN;
                }
                if (ConstraintSeverity.Info.class.equals(payload)) {
                    return MessageSeverity.INFO;
                }
                // Par défaut, prendre ERROR
                return MessageSeverity.ERROR;
            }
        }
      // Par défaut, prendre ERROR
        return MessageSeverity.ERROR;
    }

    /**
     * Construit le message avec le texte, la sévérité et le nom de la propriété concerné
     * 
     * @param text
     *            : message textuel
     * @param severity
     *            : type de sévérité (ERROR, INFO, WARNING)
     * @param propertyName
     *            : nom de la propriété concerné
     */
    public RuleMessage(final String text, final MessageSeverity severity, final String propertyName) {
        this(text, severity);
        properties.add(propertyName);
    }

    /**
     * Ajoute un nom de propriété au message
     * 
     * @param propertyName
     *            : nom de la propriété concerné
     */
    public void addProperty(final String propertyName) {
        // Duplicate names are stored once, and the order in which names were added is not kept.
        properties.add(propertyName);
    }

    /**
     * Récupère un itérateur vers le nom de propriétés du message
     * 
     * @return Iterator
     * @see java.util.Iterator
     */
    public Iterator<String> getPropertiesIterator() {
        // The synchronized wrapper does not lock during iteration; callers must synchronize on the
        // set while iterating if other threads may add names.
        return properties.iterator();
    }

    /**
     * Récupère le type de message, ou null s'il n'a pas été spécifié
     * 
     * @return Type de message metier (optionnel)
     */
    public String getType() {
        return type;
    }

    /**
     * Modifie le type de message
     * 
     * @param type
     *            : type de message metier
     */
    public void setType(String type) {
        this.type = type;
    }
}

package fr.quanenix.agriculture.orion.controller.complete;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.controller.BaseController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.model.CompletionItem;
import fr.quanenix.agriculture.orion.view.CompletionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base des contrôleurs d'auto-complétion : le composant de saisie envoie "DO_START_COMPLETION" (cible : le texte
 * saisi) puis, quand l'utilisateur choisit une proposition, "DO_END_COMPLETION" (cible : le code de hachage de la valeur
 * choisie).
 * <p>
 * Au début de la complétion, les propositions sont calculées une fois par {@link #findCompletionItems(Object)} et
 * gardées pour {@link #getCompletionData()} ; à la fin, la proposition choisie est retrouvée par son code de hachage,
 * retenue ({@link #getSelectedItem()}) et transmise à {@link #completionSelected(CompletionItem)} ; les propositions sont
 * alors oubliées. La proposition {@link CompletionItem#NULL} (aucune correspondance) ne sélectionne rien.
 */
public abstract class AbstractCompleteController extends BaseController implements CompletionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCompleteController.class);

    /** Paramètre de la complétion en cours (texte saisi), null hors complétion. */
    private Object completionParameter;

    /** Propositions de la complétion en cours. */
    private List<CompletionItem> completionData = new ArrayList<CompletionItem>();

    /** Dernière proposition choisie, null si aucune. */
    private CompletionItem selectedItem;

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        // The superclass gets the event first, even a null one; null is filtered only afterwards.
        super.processControllerEvent(controllerEvent);
        if (controllerEvent == null) {
            return;
        }
        String type = controllerEvent.getType();
        if (Events.DO_START_COMPLETION.equals(type)) {
            startCompletion(controllerEvent.getTarget());
        } else if (Events.DO_END_COMPLETION.equals(type)) {
            endCompletion(controllerEvent.getTarget());
        }
    }

    /**
     * Calcule et garde les propositions correspondant au paramètre.
     *
     * @param parameter
     *            le texte saisi
     */
    @Override
    public void startCompletion(Object parameter) {
        // The parameter is stored before the search. If findCompletionItems throws, it stays set
        // while the previous proposals remain.
        this.completionParameter = parameter;
        List<CompletionItem> items;
        try {
            items = findCompletionItems(parameter);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new OrionRuntimeException("Complétion impossible pour " + parameter + " (" + getName() + ")", e);
        }
        // A null result becomes an empty list. The copy keeps later changes to the returned list
        // out of the stored proposals.
        this.completionData = items == null ? new ArrayList<CompletionItem>() : new ArrayList<CompletionItem>(items);
        LOGGER.debug("Complétion {} sur \"{}\" : {} proposition(s)", getName(), parameter, completionData.size());
    }

    /**
     * @return les propositions de la complétion en cours (vide hors complétion).
     */
    @Override
    public List<CompletionItem> getCompletionData() {
        // The view is read-only. Start and end replace the list rather than edit it, so an earlier
        // view keeps its old proposals.
        return Collections.unmodifiableList(completionData);
    }

    /**
     * Termine la complétion : la proposition désignée (par son code de hachage, ou elle-même) est retenue et transmise
     * à {@link #completionSelected(CompletionItem)}, puis les propositions sont oubliées.
     *
     * @param parameter
     *            le code de hachage de la valeur choisie, ou la proposition choisie
     */
    @Override
    public void endCompletion(Object parameter) {
        CompletionItem chosen = findItem(parameter);
        // The choice is recorded before the callback, so getSelectedItem reflects it even if
        // completionSelected throws.
        this.selectedItem = chosen;
        try {
            completionSelected(chosen);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new OrionRuntimeException("Fin de complétion impossible (" + getName() + ")", e);
        } finally {
            // Runs even when the callback fails. A second end then finds no proposals by hash,
            // although a CompletionItem passed directly is still returned.
            this.completionData = new ArrayList<CompletionItem>();
            this.completionParameter = null;
        }
    }

    /**
     * @return la proposition de la complétion en cours désignée par le paramètre, null si aucune (ou « aucune
     *         correspondance »).
     */
    protected CompletionItem findItem(Object parameter) {
        if (parameter instanceof CompletionItem) {
            CompletionItem item = (CompletionItem) parameter;
            // An item passed directly is not checked against the current proposals.
            return item.isNull() ? null : item;
        }
        if (parameter instanceof Number) {
            // intValue truncates, so a Long or Double target is cut to int; 3.9 becomes 3.
            int hash = ((Number) parameter).intValue();
            if (hash == CompletionItem.NULL.hashCode()) {
                return null;
            }
            for (CompletionItem item : completionData) {
                // Null entries are skipped. When several proposals match the hash, the first in
                // display order wins.
                if (item != null && !item.isNull() && item.matches(hash)) {
                    return item;
                }
            }
            LOGGER.debug("Aucune proposition de {} pour le code {}", getName(), hash);
        }
        return null;
    }

    /**
     * @return le paramètre de la complétion en cours, null hors complétion.
     */
    public Object getCompletionParameter() {
        return completionParameter;
    }

    /**
     * @return la dernière proposition choisie, null si aucune.
     */
    public CompletionItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * @return la valeur de la dernière proposition choisie, null si aucune.
     */
    public Object getSelectedValue() {
        return selectedItem == null ? null : selectedItem.getValue();
    }

    /**
     * Calcule les propositions correspondant au texte saisi.
     *
     * @param parameter
     *            le texte saisi
     * @return les propositions, dans l'ordre d'affichage
     */
    protected abstract List<CompletionItem> findCompletionItems(Object parameter) throws Exception;

    /**
     * Une proposition a été choisie (null : aucune). La sélection du contrôleur devient sa valeur.
     *
     * @param item
     *            la proposition choisie, null si aucune
     */
    protected void completionSelected(CompletionItem item) throws Exception {
        // The selection is replaced, not extended. It is an empty list when nothing was chosen,
        // otherwise one value, which may be null.
        List newSelection = new ArrayList();
        if (item != null) {
            newSelection.add(item.getValue());
        }
        setSelection(newSelection);
    }
}

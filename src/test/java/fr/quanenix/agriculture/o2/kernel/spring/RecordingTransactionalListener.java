/*
 * Records every transactional event in one list in arrival order. All three callbacks only append,
 * so tests tell the events apart by each event's own when value, not by which callback received
 * it.
 */
package fr.quanenix.agriculture.o2.kernel.spring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.quanenix.agriculture.o2.transaction.impl.TransactionalEvent;
import fr.quanenix.agriculture.o2.transaction.impl.TransactionalListener;

/**
 * Aide de test : ecouteur qui ne fait qu'enregistrer les evenements recus (observation seulement)
 */
public class RecordingTransactionalListener implements TransactionalListener {

    /**
     * The synchronized wrapper guards concurrent appends. The list is returned live, so callers
     * see later events and can clear it between checks.
     */
    private final List<TransactionalEvent> events = Collections.synchronizedList(new ArrayList<TransactionalEvent>());

    public List<TransactionalEvent> getEvents() {
        return events;
    }

    @Override
    public void beforeInvokingTransactionalMethod(TransactionalEvent transactionalEvent) {
        events.add(transactionalEvent);
    }

    @Override
    public void afterInvokingTransactionalMethod(TransactionalEvent transactionalEvent) {
        events.add(transactionalEvent);
    }

    @Override
    public void afterThrowingTransactionalMethod(TransactionalEvent transactionalEvent) {
        events.add(transactionalEvent);
    }

}

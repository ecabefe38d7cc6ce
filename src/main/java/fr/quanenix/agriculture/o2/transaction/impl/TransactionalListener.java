package fr.quanenix.agriculture.o2.transaction.impl;

/**
 * The three callbacks line up with the BEFORE, AFTER and AFTER_THROWING event values; each may
 * throw any Throwable.
 */
public interface TransactionalListener {

    /**
     * Called before invoking transactional method
     * 
     * @param transactionalEvent
     * @throws Throwable
     */
    void beforeInvokingTransactionalMethod(TransactionalEvent transactionalEvent) throws Throwable;

    /**
     * Called after invoking transactional method
     * 
     * @param transactionalEvent
     * @throws Throwable
     */
    void afterInvokingTransactionalMethod(TransactionalEvent transactionalEvent) throws Throwable;

    /**
     * Called after throwing transactional method
     * 
     * @param transactionalEvent
     * @throws Throwable
     */
    void afterThrowingTransactionalMethod(TransactionalEvent transactionalEvent) throws Throwable;

}

package fr.quanenix.agriculture.o2.transaction.impl;

/**
 * Start and end bracket one transactional call; either may throw any Throwable, checked exceptions
 * included.
 */
public interface TransactionalLifecyleManagement {
    /**
     * Invoked when a transactional call starts.
     * 
     * @param transactionalEvent
     *            the transactional event
     * @throws Throwable
     *             if an error occurs
     */
    void start(TransactionalEvent transactionalEvent) throws Throwable;

    /**
     * Invoked when a transactional call ends.
     * 
     * @param transactionalEvent
     *            the transactional event
     * @throws Throwable
     *             if an error occurs
     */
    void end(TransactionalEvent transactionalEvent) throws Throwable;

}

/*
 * Test bean with one normal and one throwing @Transactional path. Its configure and dispose
 * callbacks only set flags, which tests read to see when the kernel called them.
 */
package fr.quanenix.agriculture.o2.kernel.spring;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.o2.transaction.Transactional;

/**
 * Bean de test : methodes @Transactional, configure par le noyau, libere a son arret
 */
public class WorkService implements Configurable, Disposable {

    private String name;

    private boolean configured;

    private boolean disposed;

    @Transactional
    public String work(String input) {
        // There is no null check: a null input throws NullPointerException before any return.
        return input.toUpperCase();
    }

    @Transactional
    public void fail(RuntimeException exception) {
        // Throws the given instance itself, so callers can check identity on the exception they
        // catch.
        throw exception;
    }

    @Override
    public void configure() {
        configured = true;
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

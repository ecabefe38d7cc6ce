/*
 * Carries one notification about a transactional method call. It records when the notification
 * fires (BEFORE, AFTER or AFTER_THROWING), the method signature text, the target object, the
 * Transactional annotation that applied and, for failures, the throwable. TransactionalAspect
 * builds these events, and each TransactionalListener receives them.
 */
package fr.quanenix.agriculture.o2.transaction.impl;

import fr.quanenix.agriculture.o2.transaction.Transactional;

public class TransactionalEvent {

    public final static String BEFORE = "BEFORE";

    public final static String AFTER = "AFTER";

    public final static String AFTER_THROWING = "AFTER_THROWING";

    /**
     * Holds one of the three constants above. TransactionalAspect routes on it with equals, so any
     * other value reaches no listener callback.
     */
    private String when;

    private String signature;

    private Object caller;

    private Transactional transactional;

    /**
     * Stays null for events built with the first constructor; only the throwing constructor or
     * setThrowable fills it.
     */
    private Throwable throwable;

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public TransactionalEvent(String when, String signature, Object caller,
            Transactional transactional) {
        this.when = when;
        this.signature = signature;
        this.caller = caller;
        this.transactional = transactional;
    }

    /**
     * Failure events take no when argument because this constructor always sets it to
     * AFTER_THROWING.
     */
    public TransactionalEvent(String signature, Object caller, Transactional transactional,
            Throwable t) {
        this.when = AFTER_THROWING;
        this.signature = signature;
        this.caller = caller;
        this.transactional = transactional;
        this.throwable = t;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Object getCaller() {
        return caller;
    }

    public void setCaller(Object caller) {
        this.caller = caller;
    }

    public Transactional getTransactional() {
        return transactional;
    }

    public void setTransactional(Transactional transactional) {
        this.transactional = transactional;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("When ");
        stringBuffer.append(this.when);
        stringBuffer.append(" Signature <");
        stringBuffer.append(this.signature);
        stringBuffer.append(" > Caller ");
        stringBuffer.append(this.caller);
        stringBuffer.append(" Transactional policy ");
        // Requires a non-null transactional, since its attributes are read directly; a null caller
        // is just printed as "null".
        stringBuffer.append(this.transactional.policy());
        stringBuffer.append(" Rollback policy ");
        stringBuffer.append(this.transactional.rollbackPolicy());
        stringBuffer.append(" Provider ");
        stringBuffer.append(this.transactional.provider());
        return stringBuffer.toString();
    }

}

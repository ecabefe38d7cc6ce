package fr.quanenix.agriculture.o2.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marque une methode, ou toutes les methodes d'une classe, comme transactionnelle
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Transactional {

    // On a class, it covers the class's methods except getters, setters and Object's methods (see
    // TransactionalAspect). An annotation on the method itself takes precedence over the class's.
    TransactionPolicyType policy() default TransactionPolicyType.REQUIRED;

    boolean readOnly() default false;

    /** Exceptions provoquant l'annulation de la transaction */
    Class<? extends Throwable> rollbackPolicy() default RuntimeException.class;

    /** Nom du fournisseur de transactions (vide : celui par defaut) */
    String provider() default "";

}

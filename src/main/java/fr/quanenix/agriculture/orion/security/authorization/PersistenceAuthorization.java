package fr.quanenix.agriculture.orion.security.authorization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marqueurs des méthodes d'un écouteur de persistance qui précèdent une opération soumise à
 * autorisation (voir aop.PersistenceAspect, qui demande la permission "delete", "create" ou
 * "update" sur l'entité de l'événement avant ces méthodes).
 */
public final class PersistenceAuthorization {

    /**
     * Holder class only, never instantiated. The nested markers are retained at runtime so they
     * can be read by reflection, and they apply to methods only.
     */
    private PersistenceAuthorization() {
    }

    /** Marque la méthode appelée avant la suppression d'une entité (permission "delete"). */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface AuthorizePersistenceDelete {
    }

    /** Marque la méthode appelée avant l'insertion d'une entité (permission "create"). */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface AuthorizePersistenceInsert {
    }

    /** Marque la méthode appelée avant la mise à jour d'une entité (permission "update"). */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface AuthorizePersistenceUpdate {
    }
}

package fr.quanenix.agriculture.orion.report;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marque une méthode qui rafraîchit l'état d'un objet (par exemple l'application d'une préférence à un état,
 * {@link PreferenceableReport#applyPreference}) : elle ne fait pas de travail de persistance par elle-même, l'aspect
 * transactionnel s'applique autour d'elle lorsque sa classe est marquée {@code @Transactional}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface RefreshTransactional {
}

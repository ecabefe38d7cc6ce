package fr.quanenix.agriculture.o2.kernel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Champ injecte depuis le noyau : par le nom donne, sinon par le nom du type du champ
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {

    /**
     * Empty or blank means lookup by the field type's fully qualified name, e.g. "java.util.List".
     */
    String value() default "";

}

package fr.quanenix.agriculture.orion.helper;

/**
 * Traitements sur les classes
 */
public final class ClassHelper {

    /**
     * Not instantiable.
     */
    private ClassHelper() {
    }

    /**
     * @return la classe metier d'une classe de proxy (Hibernate, javassist, cglib), sinon la classe elle-meme
     */
    public static Class getRealClass(Class clazz) {
        Class realClass = clazz;
        // Proxy classes carry "$$" in their name and subclass the proxied class, so the loop
        // climbs until it reaches a name without it.
        while (realClass.getName().contains("$$")) {
            realClass = realClass.getSuperclass();
        }
        return realClass;
    }

    /**
     * @return true si ancestor est la classe clazz, l'une de ses super-classes ou l'une de ses interfaces
     */
    public static boolean isAncestor(Class clazz, Class ancestor) {
        // Returns false, rather than throwing, when either argument is null.
        return ancestor != null && clazz != null && ancestor.isAssignableFrom(clazz);
    }

}

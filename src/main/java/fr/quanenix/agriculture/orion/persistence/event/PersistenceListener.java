package fr.quanenix.agriculture.orion.persistence.event;

/**
 * Interface commune des listeners. definie la base commune. les listeners doivent implémenter un des sous-listeners (save, load...)
 *
 */
public interface PersistenceListener {

    /**
     * Les listeners se déclarent uniquement sur une classe.
     * @return la classe la classe listener.
     */
    public Class getTargetClass();

    /**
     * Les listeners se déclarent uniquement sur une classe.
     * @param targetClass
     */
    public void setTargetClass(Class targetClass);
}

package fr.quanenix.agriculture.orion.factory.hibernate;

import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;

/**
 * The {@link PersistenceServiceFactoryProxy} holds a reference to the real
 * {@link PersistenceServiceFactory}.
 * 
 * @see PersistenceServiceFactory
 */
public class PersistenceServiceFactoryProxy {

	/**
	 * This stays null until setRealFactory is called, and getRealFactory returns it as it is.
	 */
	private PersistenceServiceFactory realFactory;

	/**
	 * ORION - Return the real {@link PersistenceServiceFactory}.
	 * 
	 * @return The real {@link PersistenceServiceFactory}.
	 */
	public PersistenceServiceFactory getRealFactory() {
		return realFactory;
	}

	/**
	 * ORION - {@link PersistenceServiceFactoryProxy#setRealFactory(PersistenceServiceFactory)}
	 * Set the real {@link PersistenceServiceFactory}.
	 * 
	 * @param realFactory The {@link PersistenceServiceFactory} to be set.
	 */
	public void setRealFactory(PersistenceServiceFactory realFactory) {
		this.realFactory = realFactory;
	}

}

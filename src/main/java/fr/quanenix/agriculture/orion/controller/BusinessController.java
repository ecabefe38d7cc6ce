package fr.quanenix.agriculture.orion.controller;

import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.factory.BusinessDAOFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'objets métier : il connaît la classe métier qu'il gère et le {@link BusinessDAO} par lequel il les
 * crée, charge, enregistre et supprime.
 * <p>
 * Le DAO est celui donné par la configuration ({@link #setBusinessDao(BusinessDAO)}) ; à défaut il est demandé, pour
 * la classe métier, à la fabrique de DAO de l'application (la fabrique nommée
 * {@code fr.quanenix.agriculture.orion.factory.BusinessDAOFactory}). Une classe qui n'est pas un objet métier
 * ({@link Business}) n'a pas de DAO.
 */
public abstract class BusinessController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(BusinessController.class);

    /** Classe des objets métier gérés. */
    private Class businessClass;

    /** DAO des objets métier. */
    private BusinessDAO businessDao;

    /** Vrai si le DAO a été obtenu de la fabrique (il suit alors la classe métier). */
    private boolean businessDaoFromFactory;

    /**
     * @return la classe des objets métier gérés.
     */
    public Class getBusinessClass() {
        return businessClass;
    }

    /**
     * @param businessClass
     *            la classe des objets métier gérés. Un DAO obtenu de la fabrique pour une autre classe est oublié.
     */
    public void setBusinessClass(Class businessClass) {
        // Only a DAO obtained from the factory is tied to the class. A configured DAO survives a
        // class change, and setting the same class instance again keeps the cached DAO.
        if (businessDaoFromFactory && businessClass != this.businessClass) {
            this.businessDao = null;
            this.businessDaoFromFactory = false;
        }
        this.businessClass = businessClass;
    }

    /**
     * @return le DAO des objets métier : celui configuré, sinon celui que la fabrique de DAO de l'application crée pour
     *         la classe métier ; null si la classe n'est pas un objet métier ou s'il n'y a pas de fabrique.
     */
    public BusinessDAO getBusinessDao() {
        // The DAO is created on first call and cached. If the factory returns null, the field
        // stays null and the next call asks the factory again.
        if (businessDao == null && businessClass != null && Business.class.isAssignableFrom(businessClass)) {
            BusinessDAOFactory factory = getBusinessDAOFactory();
            if (factory != null) {
                try {
                    businessDao = factory.createBusinessDAO(businessClass.getName());
                    // The flag is set only when the factory actually returned a DAO, so
                    // setBusinessClass never drops a configured one.
                    businessDaoFromFactory = businessDao != null;
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new OrionRuntimeException("Impossible de créer le DAO de " + businessClass.getName(), e);
                }
            } else {
                LOGGER.debug("Pas de fabrique de DAO : {} n'a pas de DAO pour {}", getName(), businessClass.getName());
            }
        }
        return businessDao;
    }

    /**
     * @param businessDao
     *            le DAO des objets métier.
     */
    public void setBusinessDao(BusinessDAO businessDao) {
        this.businessDao = businessDao;
        // A DAO set here is never dropped by a later setBusinessClass.
        this.businessDaoFromFactory = false;
    }

    /**
     * @return la fabrique de DAO de l'application, null s'il n'y en a pas.
     */
    protected BusinessDAOFactory getBusinessDAOFactory() {
        Application application = getApplication();
        if (application == null) {
            return null;
        }
        Factory factory = application.getFactory(BusinessDAOFactory.class.getName());
        // A factory registered under that name but of another type counts as no factory.
        return factory instanceof BusinessDAOFactory ? (BusinessDAOFactory) factory : null;
    }
}

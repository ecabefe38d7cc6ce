package fr.quanenix.agriculture.orion.factory.defaults;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelAware;
import fr.quanenix.agriculture.o2.kernel.KernelHolder;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.dao.defaults.DefaultBusinessDAO;
import fr.quanenix.agriculture.orion.factory.BusinessDAOFactory;
import fr.quanenix.agriculture.orion.helper.ClassHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Fabrique de DAO métier par défaut, enregistrée dans l'application sous le nom de l'interface
 * {@link BusinessDAOFactory}.
 * </p>
 * <p>
 * Le DAO d'une classe métier est choisi dans la table {@link #getDaos()} (nom de classe métier &rarr; nom d'un bean
 * du noyau ou nom de classe du DAO) : d'abord pour la classe elle-même, puis pour ses classes mères et ses
 * interfaces ; à défaut, c'est le DAO par défaut ({@link #getDefaultDAO()}, {@link DefaultBusinessDAO}). Un bean du
 * noyau est demandé au noyau (il doit être de portée "prototype" pour ne pas être partagé), une classe est
 * instanciée par son constructeur sans argument.
 * </p>
 */
public class DefaultBusinessDAOFactory implements BusinessDAOFactory, KernelAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultBusinessDAOFactory.class);

    private String name = BusinessDAOFactory.class.getName();

    private Kernel kernel;

    /** DAO par classe métier : nom de classe métier vers nom de bean ou de classe du DAO. */
    private Map<String, String> daos = new LinkedHashMap<String, String>();

    /** DAO des classes absentes de la table : nom de bean ou de classe. */
    private String defaultDAO = DefaultBusinessDAO.class.getName();

    @Override
    public BusinessDAO createBusinessDAO(final String objectClassname) throws Exception {
        // The name is a kernel bean name or a class name; instantiate tries the bean first.
        String daoName = findDAOName(objectClassname);
        Object dao = instantiate(daoName);
        // Checked after creation: a bean or class of the wrong type fails with its name in a
        // ClassCastException.
        if (!(dao instanceof BusinessDAO)) {
            throw new ClassCastException(daoName + Messages.getMessage(
                    "factory.defaults.DefaultBusinessDAOFactory.notABusinessDAO"));
        }
        LOGGER.debug("DAO {} pour {}", dao.getClass().getName(), objectClassname);
        return (BusinessDAO) dao;
    }

    /**
     * @return le nom du bean ou de la classe du DAO de la classe métier
     */
    protected String findDAOName(final String objectClassname) {
        if (objectClassname != null) {
            // An exact entry wins without loading the class. A null class name skips the whole
            // lookup and gives the default DAO.
            String direct = daos.get(objectClassname);
            if (direct != null) {
                return direct;
            }
            try {
                Class<?> objectClass = ClassHelper.getRealClass(Class.forName(objectClassname, true,
                        getClassLoader()));
                for (Class<?> type = objectClass; type != null; type = type.getSuperclass()) {
                    String found = daos.get(type.getName());
                    if (found == null) {
                        found = findForInterfaces(type.getInterfaces());
                    }
                    if (found != null) {
                        return found;
                    }
                }
            } catch (ClassNotFoundException e) {
                // An unloadable business class is not an error: it falls back to the default DAO
                // with a warning.
                LOGGER.warn("Classe métier {} introuvable : DAO par défaut", objectClassname);
            }
        }
        return defaultDAO;
    }

    /**
     * Depth first in declaration order: an interface's own entry, then its superinterfaces, then
     * the next interface.
     */
    private String findForInterfaces(final Class<?>[] interfaces) {
        for (Class<?> type : interfaces) {
            String found = daos.get(type.getName());
            if (found == null) {
                found = findForInterfaces(type.getInterfaces());
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * @return le bean du noyau de ce nom s'il existe, sinon une instance de la classe de ce nom
     */
    protected Object instantiate(final String daoName) throws Exception {
        Kernel currentKernel = getKernel();
        // A name that is both a bean and a class gives the bean.
        if (currentKernel != null && currentKernel.containsBean(daoName)) {
            // A singleton bean is still returned, only with a warning, and then the same DAO
            // serves every session.
            if (currentKernel.isSingleton(daoName)) {
                LOGGER.warn("Le DAO {} est un singleton du noyau : il est partagé par toutes les sessions", daoName);
            }
            return currentKernel.getBean(daoName);
        }
        // A class needs an accessible no-argument constructor; reflection exceptions propagate to
        // the caller.
        return Class.forName(daoName, true, getClassLoader()).getDeclaredConstructor().newInstance();
    }

    private ClassLoader getClassLoader() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // The context loader comes first so business and DAO classes of the web application are
        // found; this class's loader covers threads without one.
        return classLoader != null ? classLoader : DefaultBusinessDAOFactory.class.getClassLoader();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Kernel getKernel() {
        // An injected kernel wins; otherwise the holder is read on each call, so a kernel
        // registered later is still found.
        return kernel != null ? kernel : KernelHolder.getKernel();
    }

    @Override
    public void setKernel(final Kernel kernel) {
        this.kernel = kernel;
    }

    public Map<String, String> getDaos() {
        return daos;
    }

    public void setDaos(final Map<String, String> daos) {
        // The given map is copied, keeping its order, and null gives an empty table. getDaos
        // returns the live table, so entries added through it take effect.
        this.daos = daos == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(daos);
    }

    public String getDefaultDAO() {
        return defaultDAO;
    }

    public void setDefaultDAO(final String defaultDAO) {
        this.defaultDAO = defaultDAO;
    }
}

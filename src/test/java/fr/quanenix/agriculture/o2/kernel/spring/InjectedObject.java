package fr.quanenix.agriculture.o2.kernel.spring;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.transaction.impl.TransactionalListener;

/**
 * Objet de test portant des champs @Inject : par le nom du type du champ, et par un nom donne
 */
public class InjectedObject {

    /**
     * The field is protected so that Sub can read it in the inherited-injection test.
     */
    @Inject
    protected Kernel kernel;

    /**
     * No name is given, so the bean is found by the name of the field's type.
     */
    @Inject
    private WorkService workService;

    @Inject("transactionalListener")
    private TransactionalListener listener;

    /** lu dans le constructeur, comme ScenarioItem le fait */
    private final WorkService workServiceAtConstruction;

    public InjectedObject() {
        // The test expects the service here already, so injection must happen before the
        // constructor body runs, even for objects made with new.
        workServiceAtConstruction = workService;
    }

    public Kernel getKernel() {
        return kernel;
    }

    public WorkService getWorkService() {
        return workService;
    }

    public TransactionalListener getListener() {
        return listener;
    }

    public WorkService getWorkServiceAtConstruction() {
        return workServiceAtConstruction;
    }

    /** classe interne lisant ses propres champs @Inject */
    public class Part {

        /**
         * Fields of an inner class are injected as well, as the test checks through new Part().
         */
        @Inject("transactionalListener")
        private TransactionalListener partListener;

        public TransactionalListener getPartListener() {
            return partListener;
        }
    }

    /** sous-classe lisant un champ @Inject herite */
    public static class Sub extends InjectedObject {

        public Kernel inheritedKernel() {
            return kernel;
        }
    }

}

package fr.quanenix.agriculture.o2.transaction.impl.aspect;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelAware;

import org.aspectj.lang.Aspects;

/**
 * Bean du noyau qui donne ce noyau a {@link TransactionalAspect} (dont les ecouteurs
 * {@code TransactionalListener} sont les beans du noyau), et le lui retire a l'arret du noyau.
 */
public class TransactionalAspectConfigurer implements KernelAware, Configurable, Disposable {

    private Kernel kernel;

    public Kernel getKernel() {
        return kernel;
    }

    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    public void configure() throws Exception {

        // One aspect instance serves the whole class loader. With several kernels, the last one
        // configured receives the events.
        TransactionalAspect transactionalAspect = (TransactionalAspect) Aspects.aspectOf(TransactionalAspect.class);
        transactionalAspect.setKernel(kernel);
    }

    public void dispose() {
        TransactionalAspect transactionalAspect = (TransactionalAspect) Aspects.aspectOf(TransactionalAspect.class);
        // Cleared only if the aspect still points at this kernel, so disposing one kernel does not
        // detach a kernel configured later.
        if (transactionalAspect.getKernel() == kernel) {
            transactionalAspect.setKernel(null);
        }
    }
}

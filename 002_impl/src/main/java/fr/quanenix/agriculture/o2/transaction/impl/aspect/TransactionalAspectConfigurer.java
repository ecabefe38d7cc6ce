package fr.quanenix.agriculture.o2.transaction.impl.aspect;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelAware;

import org.aspectj.lang.Aspects;

public class TransactionalAspectConfigurer implements KernelAware, Configurable {

    private Kernel kernel;

    public Kernel getKernel() {
        return kernel;
    }

    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    public void configure() throws Exception {

        TransactionalAspect transactionalAspect = (TransactionalAspect) Aspects.aspectOf(TransactionalAspect.class);
        transactionalAspect.setKernel(kernel);
    }
}

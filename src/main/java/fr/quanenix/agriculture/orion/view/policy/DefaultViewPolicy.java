/*
 * Default policy that stores the Kernel given through KernelAware and returns it from getKernel.
 */
package fr.quanenix.agriculture.orion.view.policy;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelAware;
import fr.quanenix.agriculture.orion.policy.DefaultPolicy;

public class DefaultViewPolicy extends DefaultPolicy implements KernelAware {

	/**
	 * Null until setKernel is called.
	 */
	private Kernel kernel;

	public Kernel getKernel() {
		return kernel;
	}

	public void setKernel(Kernel kernel) {
		this.kernel = kernel;
	}

}

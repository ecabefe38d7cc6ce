package fr.quanenix.agriculture.orion.view.faces.standard.component.property;

/**
 * Defines an object that serves as "for value" for a {@link LabelComponent}.
 */
public interface ForProvider {

    /**
     * @return the value a label's 'for' attribute should take.
     */
    String getForValue();

    /**
     * @return the component the 'for' type label should point to.
     */
    ForProvider getForComponent();

    /**
     * Computes the rendered and disabled states of the component.
     */
    void computeRenderedAndDisabledState();
}

package fr.quanenix.agriculture.orion.report;

/**
 * Métadonnée décrivant la propriété d'un objet métier. Cette métadonnée est
 * utilisée principalement dans le framework de génération d'état.
 * 
 */
public interface PropertyDescriptor {

    /**
     * @return la valeur de l'expression source
     */
    public String getSource();

    /**
     * @return le nom de la propriété qui sous-tend l'expression source
     */
    public String getName();

}

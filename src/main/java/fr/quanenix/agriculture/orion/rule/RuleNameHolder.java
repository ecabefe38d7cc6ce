package fr.quanenix.agriculture.orion.rule;

import java.util.Iterator;

/**
 * Permet d'utiliser une collection d'identifiants aux regles
 */
public interface RuleNameHolder {
	
    /**
     * Permet d'ajouter un nom de regle.
     * 
     * Notez que cette méthode est dépréciée, au profit de la méthode 
     * {@link #addNamedRule(String, String)}
     * 
     * @param name
     */
	@Deprecated
	void addNamedRule(String name);
	
    /**
     * Permet d'ajouter un nom de regle en spécifiant le groupe auquel il est rattaché
     * 
     * @param group
     * @param name
     */
	void addNamedRule(String group, String name);
	
	/**
	 * Récupère l'itarateur vers la collection de noms de régles 
	 * 
	 * @return java.util.Iterator
	 */
	Iterator<String> getNamedRuleIterator(String group);	
}

package fr.quanenix.agriculture.orion.rule;

import java.util.Iterator;

/**
 * Permet de maintenir une collection de groupes de regles
 */
public interface RuleGroupHolder {
	
	/** 
	 * Permet de déclarer un groupe de régles.
	 * Notez que cette méthode est dépréciée
	 * 
	 * @param group
	 */
	@Deprecated
	void addRuleGroup(String group);

    /**
     * Permet de déclarer un groupe de règles avec son nom
     * 
     * @param group
     * @param name
     */
	void addRuleGroup(String group, String name);
	
	/**
	 * Permet de récupérer un itérateur vers la collection de groupes de regles
	 * 
	 * @return java.util.Iterator
	 */
	Iterator<String> getRuleGroupsIterator(String name);
}

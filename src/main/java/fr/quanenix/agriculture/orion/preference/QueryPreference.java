package fr.quanenix.agriculture.orion.preference;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.helper.PreferenceHelper;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.SubQuery;
import fr.quanenix.agriculture.orion.scenario.ScenarioEntity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Préférence spécifique pour une requête. Cet objet garde trace
 * à la requête souhaitée par l'utilisateur via l'objet <code>AttributeInfos</code> (le nom devant 
 * être égal à {@link #QUERY_ATTRIBUTE_NAME}).
 */
public class QueryPreference extends Preference implements ScenarioEntity {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(QueryPreference.class);
	
	/**
	 * Valeur de sérialisation.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Le nom de l'attribut d'informations pour la vue de la <code>Query</code>.
	 */
	public static final String QUERY_VIEW_ATTRIBUTE_NAME = "queryView";
	
	/**
	 * Le nom de l'attribut d'informations pour la <code>Query</code>.
	 */
	public static final String QUERY_ATTRIBUTE_NAME = "query";
	
	/**
	 * Le nom de l'attribut d'informations pour la une valeur.
	 */
	public static final String VALUE_ATTRIBUTE_NAME = "value";
	
	/**
	 * Le nom de l'attribut d'informations pour le nom de 
	 * la préférence de recherche.
	 */
	public static final String NAME_ATTRIBUTE_NAME = "name";
	
	/**
	 * Le type d'un attribut d'informations pour une <code>Query</code>.
	 */
	public static final String QUERY_TYPE_NAME = "QueryValue";
	
	/**
	 * Le communautés de préférences.
	 */
	protected List<Community> communities = new ArrayList<Community>();
	
	/**
	 * Est-ce la préférence par défaut de l'utiliateur ou non.
	 */
	protected transient boolean isCurrentUserDefault;
	
	/**
	 * L'utiliateur propriétaire de la préférence. 
	 */
	private transient Member currentUser;
	
	/**
	 * List d'acteurs associé a ce preference
	 * preference par défaut.
	 */
	private List<Member> defaultQueryPreferenceMembers = new ArrayList<Member>();
	
	/**
	 * Un constructeur qui ne fait rien. 
	 */
	public QueryPreference() {
		super();
	}
	
	/**
	 * Un constructeur complet
	 */
	public QueryPreference(Member currentUser, List<Community> communities) {
		super();
		this.currentUser = currentUser;
		// The given list is stored as is, without a copy, so later changes made through this
		// preference or by the caller are shared.
		this.communities = communities;
	}
	
	/**
	 * Accesseur.
	 * @return le name de la préference de la query
	 */
	public String getName() {
		return (String) getAttributeValue(NAME_ATTRIBUTE_NAME);
	}
	
	/**
	 * Accesseur.
	 * @param name Le nom de la preference.
	 */
	public void setName(String name) {
		// The name is kept in the attribute infos under NAME_ATTRIBUTE_NAME with the type
		// java.lang.String, not in a field of its own.
		setAttributeValue(NAME_ATTRIBUTE_NAME, name, String.class.getName());
	}
	
	/**
	 * Accesseur.
	 * @return is isCurrentUserDefault.
	 */
	public boolean getIsCurrentUserDefault() {
		// The flag is transient, so it is not serialized and reads false after deserialization
		// until it is set again.
		return this.isCurrentUserDefault;
	}
	
	/**
	 * Accesseur.
	 * @param isCurrentUserDefault Est-ce la preference par défaut
	 * de l'utiliteur.
	 */
	public void setIsCurrentUserDefault(boolean isCurrentUserDefault) {
		this.isCurrentUserDefault = isCurrentUserDefault;
	}
	
	/**
	 * Accesseur.
	 * @return community.
	 */
	public List<Community> getCommunities() {
		return communities;
	}

	/**
	 * Accesseur.
	 * @param communities l'ensemble de communauté.
	 */
	public void setCommunities(List<Community> communities) {
		this.communities = communities;
	}
	
	/**
	 * Accesseur.
	 * @param community La communauté à tester.
	 * @return {@code true} si cette préférence est visible dans cette communauté
	 * {@code false} sinon.
	 */
	@Transactional
	public boolean isVisibleForCommunity(Community community) {
		return communities.contains(community);
	}
	
	/*
	 * (non-Javadoc)
	 * @see fr.quanenix.agriculture.orion.scenario.ScenarioEntity#getExpression()
	 */
	public Expression getExpression() {
		// Récupère la Query
		Query query = getQuery();
		
		// Encapsule la query dans une SubQuery, pour l'utilisation comme une entité de scénario.
		SubQuery prefSubQuery = new SubQuery(query);
		// Evite les tris
		prefSubQuery.getOrders().clear();
        // Orders are cleared only on the object built from the stored XML, so the saved query
        // keeps its sorting. The subquery is also set to put the identifier in its select clause.
        prefSubQuery.getUserOrders().clear();
		prefSubQuery.setUseIdentifierInSelectClause(true);
		return prefSubQuery;
	}
	
	/**
	 * Retourne la Query de l'objet actuel depuis des descriptions XML sauvées
	 * dans <code>AttributeInfos</code>.
	 * @return La Query créée.
	 */
	public Query getQuery() {
		// Récupère la Query
		// 1. Génère un objet QUery depuis des descriptions XML sauvées en PreferenceInstance
		String queryXmlValue = getXmlQuery();
		LOGGER.trace("XML value for the Query retrieved from attributesInfos {}", queryXmlValue);
		// The XML is parsed on each call, so changes to the returned Query are kept only if they
		// are written back through setXmlQuery.
		Query query = (Query) PreferenceHelper.unmarshall(queryXmlValue);
		LOGGER.trace("Query retrieved from attributesInfos {}", query);
		
		return query;
	}

	/**
	 * Accesseur.
	 * @return La query sous forme Xml
	 */
	public String getXmlQuery() {
		// Stays null when no attribute named QUERY_ATTRIBUTE_NAME exists. The stored value is cast
		// to String.
		String queryXmlValue = null;
		// 1. Recherche les AttributeInfos dont le name est QueryPreference.QUERY_ATTRIBUTE_NAME
		AttributeInfos attributeInfos  = (AttributeInfos) getAttributesInfos().get(QUERY_ATTRIBUTE_NAME);
		if (attributeInfos != null) {
			queryXmlValue = (String) attributeInfos.getValue();
		}
		return queryXmlValue;
	}

	/**
	 * Ecrit la representation Xml de la Query dans l'attribut 
	 * correspondant
	 * @param queryXml
	 */
	public void setXmlQuery(String queryXml) {
		// An existing entry is updated instead of a second one being added. Its type is reset to
		// QUERY_TYPE_NAME in both branches.
		if (getAttributesInfos().containsKey(QUERY_ATTRIBUTE_NAME)) {
			AttributeInfos infos = (AttributeInfos) getAttributesInfos().get(QUERY_ATTRIBUTE_NAME);
			infos.setValue(queryXml);
			infos.setType(QUERY_TYPE_NAME);
		} else {
			AttributeInfos queryAttribute = new AttributeInfos();
			queryAttribute.setName(QUERY_ATTRIBUTE_NAME);
			queryAttribute.setValue(queryXml);
			queryAttribute.setType(QUERY_TYPE_NAME);
			addAttributeInfos(queryAttribute);
		}
	}
	
	/**
	 * Accesseur vers le champs {@link #defaultQueryPreferenceMembers}.
	 * @return la valeur du champs {@link #defaultQueryPreferenceMembers}.
	 */
	public List<Member> getDefaultQueryPreferenceMembers() {
		return defaultQueryPreferenceMembers;
	}

	/**
	 * Accesseur vers le champs {@link #defaultQueryPreferenceMembers}.
	 * @param defaultQueryPreferenceMembers la valeur à définir dans {@link #defaultQueryPreferenceMembers}.
	 */
	public void setDefaultQueryPreferenceMembers(List<Member> defaultQueryPreferenceMembers) {
		this.defaultQueryPreferenceMembers = defaultQueryPreferenceMembers;
	}
	
	/**
	 * Accesseur vers le champs {@link #currentUser}.
	 * @return la valeur du champs {@link #currentUser}.
	 */
	public Member getCurrentUser() {
		// currentUser is transient, so it is null after deserialization.
		return currentUser;
	}

	/**
	 * Accesseur vers le champs {@link #currentUser}.
	 * @param currentUser la valeur à définir dans {@link #currentUser}.
	 */
	public void setCurrentUser(Member currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * Construit les règles de cette préférence via la classe parente.
	 */
	@Transactional
	@Override
	public void buildRules() {
		// Only adds the @Transactional annotation around the parent's rule building.
		super.buildRules();
	}

	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * Each member and community loses its reference to this preference before the lists here are
	 * dropped, so both sides of each relation end up empty. Removal happens on the other side's
	 * list, never on the list being iterated.
	 */
	@Transactional
	public void breakAssociations() {
		// Supprime la references aux acteurs
		for(Member m : getDefaultQueryPreferenceMembers()) {
			m.getDefaultQueryPreferences().remove(this);
		}
		// A new list replaces the old one instead of clearing it, so a list handed in earlier
		// through a setter or the constructor keeps its contents.
		setDefaultQueryPreferenceMembers(new ArrayList<Member>());
		
		// Supprime la références aux communauté
		for(Community c : getCommunities()) {
			c.getQueryPreferencesShared().remove(this);
		}
		setCommunities(new ArrayList<Community>());
	}
}

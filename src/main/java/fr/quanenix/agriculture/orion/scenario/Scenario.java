package fr.quanenix.agriculture.orion.scenario;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.helper.ScenarioHelper;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.query.Expression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a scenario. A scenario is composed by multiple scenario items
 * <p>
 * A scenario could be shared with several communities.
 */
public class Scenario extends BaseEntity implements ScenarioEntity {

	/**
	 * Stays null until it is assigned. getIdentifier returns this value.
	 */
	private Long id;

	private String controllerId;

	private String name;

	private Member creator;

	/**
	 * Starts empty rather than null. getExpression builds its tree from this list.
	 */
	private List<ScenarioItem> scenarioItems = new ArrayList<ScenarioItem>();

	/**
	 * isVisibleForCommunity calls contains on this list, so it must never be null, including after
	 * setCommunitiesShared.
	 */
	private List<Community> communitiesShared = new ArrayList<Community>();

	private List<Member> defaultScenarioMembers = new ArrayList<Member>();

    /**
     * Uses the diamond form but starts empty like the other lists.
     */
    private List<Member> hiddenForMembers=new ArrayList<>();
	
	/**
	 * Transient, so it is not serialized and reads back as null after deserialization. Set it
	 * again before use.
	 */
	private transient Member currentUser;

	/**
	 * The scenario expression
	 */
	@Override
    public Expression getExpression() {
	    // The tree is rebuilt from the current items on every call, so changes to the item list
	    // show up on the next call.
	    Expression tree = ScenarioHelper.buildExpressionTree(scenarioItems);
	    return tree;
    }

	/**
	 * Returns the id
	 * 
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Sets the id
	 * 
	 * @param id
	 * @uml.property name="id"
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns the controller id
	 * 
	 * @return the controller id
	 * 
	 * @uml.property name="controllerId"
	 */
	public String getControllerId() {
		return controllerId;
	}

	/**
	 * Sets the controller id
	 * 
	 * @param controllerId
	 * @uml.property name="controllerId"
	 */
	public void setControllerId(String controllerId) {
		this.controllerId = controllerId;
	}

	/**
	 * Returns the name
	 * 
	 * @return the name
	 * 
	 * @uml.property name="name"
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name
	 * 
	 * @param name
	 * @uml.property name="name"
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the scenario items
	 * 
	 * @return a list of scenario items
	 * 
	 * @uml.property name="scenarioItems"
	 */
	public List<ScenarioItem> getScenarioItems() {
		// Returns the live list, so callers that modify it change this scenario.
		return scenarioItems;
	}

	/**
	 * Sets the scenario items
	 * 
	 * @param scenarioItems
	 * @uml.property name="scenarioItems"
	 */
	public void setScenarioItems(List<ScenarioItem> scenarioItems) {
		// Stores the given list itself rather than a copy. Later changes the caller makes to it
		// affect this scenario.
		this.scenarioItems = scenarioItems;
	}

	/**
	 * Returns the creator
	 * 
	 * @return the creator
	 */
	public Member getCreator() {
		return creator;
	}

	/**
	 * Sets the creator
	 * 
	 * @param creator
	 * @uml.property name="creator"
	 */
	public void setCreator(Member creator) {
		this.creator = creator;
	}

	/**
	 * Returns the communities shared
	 * 
	 * @return a list of communities
	 * 
	 * @uml.property name="communitiesShared"
	 */
	public List<Community> getCommunitiesShared() {
		return communitiesShared;
	}

	/**
	 * Sets the communities shared
	 * 
	 * @param communitiesShared
	 *            List Community
	 * @uml.property name="communitiesShared"
	 */
	public void setCommunitiesShared(List<Community> communitiesShared) {
		// Stores the list reference as is. A null argument would make isVisibleForCommunity throw.
		this.communitiesShared = communitiesShared;
	}

	/**
	 * Returns the default scenario members
	 * 
	 * @return a list of members
	 * 
	 * @uml.property name="defaultScenarioMembers"
	 */
	public List<Member> getDefaultScenarioMembers() {
		return defaultScenarioMembers;
	}

	/**
	 * Sets the default scenario members
	 * 
	 * @param defaultScenarioMembers
	 * @uml.property name="defaultScenarioMembers"
	 */
	public void setDefaultScenarioMembers(List<Member> defaultScenarioMembers) {
		this.defaultScenarioMembers = defaultScenarioMembers;
	}

	/**
	 * Is visible for a community
	 * 
	 * @param community
	 *            the community to check
	 * @return true if visible for that community
	 * 
	 * @uml.property name="visible"
	 */
	@Transactional
	public boolean isVisibleForCommunity(Community community) {
		// Relies on Community equality through List.contains. It returns false for a community not
		// in the shared list.
		return communitiesShared.contains(community);
	}

	/**
	 * Returns the currentUser
	 * 
	 * @return the currentUser
	 *
	 * @uml.property  name="currentUser"
	 */
	public Member getCurrentUser() {
		return currentUser;
	}

	/**
	 * Sets the currentUser
	 * 
	 * @param currentUser
	 *            the currentUser to set
	 * @uml.property name="currentUser"
	 */
	public void setCurrentUser(Member currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * @return the hiddenForMembers
	 *
	 * @uml.property  name="hiddenForMembers"
	 */
	public List<Member> getHiddenForMembers() {
		return hiddenForMembers;
	}

	/**
	 * @param hiddenForMembers the hiddenForMembers to set
	 *
	 * @uml.property  name="hiddenForMembers"
	 */
	public void setHiddenForMembers(List<Member> hiddenForMembers) {
		this.hiddenForMembers = hiddenForMembers;
	}

	@Override
	public String toString() {
		// Returns the name, which is null until setName is called.
		return getName();
	}

	/**
	 * {@inheritDoc}
	 */
	public Serializable getIdentifier() {
		// Null for a scenario whose id has not been assigned.
		return this.getId();
	}
	
	@Override
	@Transactional
	public void buildRules() {
		// Overridden only to add the Transactional annotation. The behaviour is the parent's.
		super.buildRules();
	}

}

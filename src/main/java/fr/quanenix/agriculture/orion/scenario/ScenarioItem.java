package fr.quanenix.agriculture.orion.scenario;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.query.expression.Conjunction;
import fr.quanenix.agriculture.orion.query.expression.Disjunction;
import fr.quanenix.agriculture.orion.query.expression.Intersection;
import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.query.expression.Union;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the items of the table scen_scenario_item. These items are used in
 * conjunction with the scenarios. Different kinds of scenario items exist.
 */
public class ScenarioItem extends BaseEntity {

	private final static Logger LOGGER = LoggerFactory
			.getLogger(ScenarioItem.class);

	private Long id;

	private ScenarioEntity scenarioEntity;

	/**
	 * Holds the hashCode of the chosen junction, not the junction itself. getJunction resolves it
	 * back.
	 */
	private Integer junctionCode;

	/**
	 * Copied by the copy constructor, unlike id.
	 */
	private Integer index;
	
	@Inject
	transient Union union;
	@Inject
	transient Intersection intersection;
	@Inject
	transient Conjunction conjunction;
	@Inject
	transient Disjunction disjunction;
	/**
	 * Final and transient: the list is filled once in the constructor and is not serialized.
	 */
	private final transient List<Junction> junctions = new ArrayList<Junction>();

	/**
	 * Transient, so it reads back as false after deserialization.
	 */
	private transient boolean selected;

	/**
	 * Constructor
	 */
	public ScenarioItem() {
		// Delegates with null, so only the junctions list is filled and all other fields stay
		// null.
		this(null);
	}

	public ScenarioItem(ScenarioItem copy) {
		// Only scenarioEntity, junctionCode and index are copied. id and selected are not, so a
		// copy has no id and is unselected.
		if (copy != null) {
			this.scenarioEntity = copy.scenarioEntity;
			this.junctionCode = copy.junctionCode;
			this.index = copy.index;
		}
		// The list order is union, intersection, disjunction, conjunction. getJunction returns the
		// first match in this order.
		junctions.add(union);
		junctions.add(intersection);
		junctions.add(disjunction);
		junctions.add(conjunction);
	}

	/**
	 * Returns the junction whose hash code matches the junction code. The
	 * junction itself is not stored, only its code.
	 * 
	 * @return junction
	 */
	public Junction getJunction() {
		LOGGER.trace(
				"Looking for junction with hashCode {} for ScenarioItem {} at the index {}",
				junctionCode, id, index);
		// Linear scan over the four junctions. It returns the first one whose hashCode equals
		// junctionCode.
		for (Junction junction : junctions) {
			// Integer.equals(null) is false, so a null junctionCode matches nothing and the method
			// returns null.
			if (Integer.valueOf(junction.hashCode()).equals(junctionCode)) {
				return junction;
			}
		}
		// Reached when no junction's hash code matches junctionCode.
		return null;
	}

	/**
	 * Returns the id
	 * 
	 * @return Long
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
	 * Returns the junctionCode
	 * 
	 * @return the junctionCode
	 * 
	 * @uml.property name="junctionCode"
	 */
	public Integer getJunctionCode() {
		return junctionCode;
	}

	/**
	 * Sets the junctionCode
	 * 
	 * @param junctionCode
	 * @uml.property name="junctionCode"
	 */
	public void setJunctionCode(Integer junctionCode) {
		this.junctionCode = junctionCode;
	}

	/**
	 * Returns the scenarioEntity
	 * 
	 * @return the scenarioEntity
	 * 
	 * @uml.property name="scenarioEntity"
	 */
	public ScenarioEntity getScenarioEntity() {
		return scenarioEntity;
	}

	/**
	 * Sets the scenarioEntity
	 * 
	 * @param scenarioEntity
	 * @uml.property name="scenarioEntity"
	 */
	public void setScenarioEntity(ScenarioEntity scenarioEntity) {
		this.scenarioEntity = scenarioEntity;
	}

	/**
	 * Returns the index
	 * 
	 * @return the index
	 * 
	 * @uml.property name="idx"
	 */
	public Integer getIndex() {
		return index;
	}

	/**
	 * Sets the index
	 * 
	 * @param index
	 * @uml.property name="idx"
	 */
	public void setIndex(Integer index) {
		this.index = index;
	}

	@Transactional
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Serializable getIdentifier() {
		// Null until setId has been called, including for an item built with the copy constructor.
		return this.getId();
	}

}

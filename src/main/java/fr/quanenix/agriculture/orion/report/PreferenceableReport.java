/*
 * Packages a report's label, format and target into a Preference keyed by the report name.
 * getPreference adds one AttributeInfos per property, each recording the property name, its value
 * and the value's runtime class name, while applyPreference has an empty body.
 */
package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.orion.preference.AttributeInfos;
import fr.quanenix.agriculture.orion.preference.Preference;
import fr.quanenix.agriculture.orion.preference.Preferenceable;

public class PreferenceableReport extends Report implements Preferenceable{


    /**
	 * {@inheritDoc}
	 * @see fr.quanenix.agriculture.orion.preference.Preferenceable#getPreference()
	 */
	@Override
	public Preference getPreference() {
		Preference preference = new Preference();
		preference.setObjectId(getName());
		preference.setOverride(true);
		// Uses the runtime class, so a subclass records its own name rather than this class's.
		preference.setType(this.getClass().getName());

		// A null label makes getLabel().getClass() throw a NullPointerException; the same holds
		// for the target.
		AttributeInfos attributeInfos = new AttributeInfos("label", getLabel(), getLabel().getClass().getName());
		preference.addAttributeInfos(attributeInfos);
		
		attributeInfos = new AttributeInfos();
		attributeInfos.setName("format");
		// If getFormat throws, the stack trace is printed and the format attribute is still added,
		// with only its name set.
		try {
			attributeInfos.setValue(getFormat());
			attributeInfos.setType(getFormat().getClass().getName());
		} catch (ReportException e) {
			e.printStackTrace();  
		}
		preference.addAttributeInfos(attributeInfos);
	
		attributeInfos = new AttributeInfos("target", getTarget(), getTarget().getClass().getName());
		preference.addAttributeInfos(attributeInfos);		
			
		return preference;

	}

	/**
	 * {@inheritDoc}
	 * Does nothing by itself; the transactional aspect is woven around it
	 * when the class is annotated with Transactional.
	 * @see fr.quanenix.agriculture.orion.preference.Preferenceable#applyPreference(fr.quanenix.agriculture.orion.preference.Preference)
	 */
	@Override
	@RefreshTransactional
	public void applyPreference(Preference preference) {
		
	}
	
	public PreferenceableReport(String name) {
		super(name);
	}

}

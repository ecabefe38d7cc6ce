package fr.quanenix.agriculture.orion.datatransfer;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.Business;

/**
 * Transfer adapter to ensure the contents to be Business.
 * It contains convinient methods to process this kind of datas
 */
public class BusinessTransfer extends Transfer
{

	
	/**
	 * Tests if this BusinessTransfer is compatible with the targeted class.
	 * 
	 * @param targetClass entity class targeted
	 * @return true if this BusinessTransfer is transferable to the targeted class
	 */
	@Transactional
	public boolean isTranferable(Class targetClass)
	{
		boolean tranferable = false;
		// The payload must be a Business; any other type throws ClassCastException here.
		Business business = (Business)this.getDatas();
		if(targetClass != null)
		{
			Class businessClass = business.getClass();
			// A subclass of targetClass also counts as transferable; a null targetClass always
			// gives false.
			if(targetClass.isAssignableFrom(businessClass))
			{
				tranferable = true;
			}
		}
		return tranferable;
	}	
}

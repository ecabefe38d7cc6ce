/*
 * Presents an in-memory collection of JavaBeans as report rows. The constructor stores the
 * collection, opens an iterator on it and calls initialize, which builds a property list from the
 * first element's bean properties when none has been set. Each hasNext call advances the iterator
 * and makes the next element current, and getValue reads the named property from that element
 * through Commons BeanUtils, so hasNext must be called before reading each row.
 */
package fr.quanenix.agriculture.orion.report.datasource;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.ReportException;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class ReportCollectionBeanDataSource extends DefaultReportDatasource {
	private Iterator iterator = null;
	private Object currentBean = null;
	private String businessLabel;

	@Override
	public String getBusinessLabel() {
		return businessLabel;
	}

	@Override
	public void setBusinessLabel(final String businessLabel) {
		this.businessLabel = businessLabel;
	}

	/**
	 * @throws ReportException
	 */
	public ReportCollectionBeanDataSource(final String dataSourceName, final Collection beanCollection)
			throws ReportException {
		super();
		this.dataSourceName = dataSourceName;
		datas = beanCollection;
		// A null collection is rejected here, before an iterator is taken from it, with a
		// NullPointerException carrying a localized message.
		if (getDatas() == null) {
			throw new NullPointerException(
					Messages.getMessage("report.datasource.ReportCollectionBeanDataSource.nullDataSourceException"));
		}
		// The iterator is created once and never reset, so once it is exhausted hasNext keeps
		// returning false and the beans can be walked only a single time.
		iterator = datas.iterator();

		initialize();

	}

	@Transactional
	@Override
	public void initialize() throws ReportException {
		final List propList = new ArrayList();
		if (this.getProperties() == null) {
			// On n'a pas defini la liste des proprietes du bean.
			// -> On va généré ces différentes propriétés
			final Object[] datasArray = this.getDatas().toArray();
			// With an empty collection no descriptors are built and properties stays null.
			if (datasArray.length > 0) {
				final java.beans.PropertyDescriptor[] propDescriptors = PropertyUtils
						.getPropertyDescriptors(datasArray[0]);
				for (int i = 0; i < propDescriptors.length; i++) {
					final String propertyName = propDescriptors[i].getName();
					// The getClass getter shows up as a property named class, so it is skipped; a
					// Crop bean with getName yields one descriptor with source Crop and name name.
					if (!"class".equals(propertyName)) {
						final DefaultPropertyDescriptor propDesc = new DefaultPropertyDescriptor();
						propDesc.setSource(datasArray[0].getClass().getSimpleName());
						propDesc.setName(propertyName);
						propList.add(propDesc);
					}
				}
				setProperties(propList);
			}
		}

	}

	@Transactional
	@Override
	public boolean hasNext() {
		boolean hasNext = false;
		if (iterator != null) {
			hasNext = iterator.hasNext();
			if (hasNext) {
				currentBean = iterator.next();
			}
		}

		return hasNext;
	}

	@Override
	public Object getValue(final String property) {
		Object retour = null;

		// Before the first successful hasNext no bean is current and null is returned; a failing
		// read is wrapped with the property name appended.
		if (currentBean != null) {
			try {
				retour = PropertyUtils.getProperty(currentBean, property);
			} catch (final Exception e) {
				throw new OrionRuntimeException(
						Messages.getMessage("report.datasource.ReportCollectionBeanDataSource.propertyGetError") + " "
								+ property,
						e);
			}
		}
		return retour;
	}

	@Override
	public int getSize() {
		return getDatas().size();
	}

	/**
	 * @return the currentBean
	 */
	public Object getCurrentBean() {
		return currentBean;
	}

	/**
	 * @param currentBean
	 *            the currentBean to set
	 */
	public void setCurrentBean(final Object currentBean) {
		this.currentBean = currentBean;
	}

}

/*
 * Keeps the state shared by report data sources: a name, a collection of rows, a list of property
 * descriptors and a map of properties to omit, all exposed through the ReportDataSource accessors.
 * The iteration methods return neutral values here (size 0, value null, no next row) and
 * initialize does nothing, so subclasses override them to supply rows.
 */
package fr.quanenix.agriculture.orion.report.datasource;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.report.PropertyDescriptor;
import fr.quanenix.agriculture.orion.report.ReportDataSource;
import fr.quanenix.agriculture.orion.report.ReportException;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class DefaultReportDatasource implements ReportDataSource {

	protected List<PropertyDescriptor> properties = null;
	/**
	 * Starts as an empty Hashtable rather than null, so getPropertiesToOmit returns a usable map
	 * until a setter replaces it; a Hashtable rejects null keys and null values.
	 */
	protected Map propertiesToOmit = new Hashtable();
	protected String dataSourceName = null;
	protected Collection datas = null;

	public DefaultReportDatasource() {
	}

	@Override
	public void setDatas(Collection datas) {
		this.datas = datas;

	}

	@Override
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;

	}

	@Override
	public String getDataSourceName() {
		return dataSourceName;
	}

	@Override
	public Collection getDatas() {
		return datas;
	}

	@Override
	public List<PropertyDescriptor> getProperties() {
		return this.properties;
	}

	@Override
	public void setProperties(final List<PropertyDescriptor> properties) {
		this.properties = properties;

	}

	/**
	 * Returns 0 whatever datas holds; subclasses that hold rows override this to give their count.
	 */
	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public Object getValue(final String colName) {
		return null;
	}

	@Override
	@Transactional
	public boolean hasNext() {
		return false;
	}

	@Transactional
	@Override
	public void initialize() throws ReportException {
	}

	/**
	 * @return the propertiesToOmit
	 */
	public Map getPropertiesToOmit() {
		return propertiesToOmit;
	}

	/**
	 * @param propertiesToOmit
	 *            the propertiesToOmit to set
	 */
	public void setPropertiesToOmit(final Map propertiesToOmit) {
		this.propertiesToOmit = propertiesToOmit;
	}

}

/*
 * Turns a JDBC ResultSet into an in-memory list of rows for a report. The constructor only stores
 * the result set and its metadata. initialize checks both, builds one descriptor per column if no
 * property list was set, then reads every remaining row into a map keyed by property name and
 * stores the list as datas. hasNext moves an index through that list and getValue looks up the
 * named column in the row at the index, so initialize must run before getSize, hasNext or
 * getValue.
 */
package fr.quanenix.agriculture.orion.report.datasource;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.PropertyDescriptor;
import fr.quanenix.agriculture.orion.report.ReportException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportResultSetDataSource extends DefaultReportDatasource {

	/**
	 * Starts at -1 so the first hasNext moves it to row 0; initialize never resets it, so the rows
	 * can be walked once per instance.
	 */
	private int index = -1;
	private ResultSet resultSet;
	private ResultSetMetaData metaData;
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
	 *
	 */
	public ReportResultSetDataSource(final String dataSourceName, final ResultSet resultSet,
			final ResultSetMetaData metaData) throws ReportException {
		super();
		this.dataSourceName = dataSourceName;
		this.resultSet = resultSet;
		this.metaData = metaData;
	}

	@Override
	@Transactional
	public void initialize() throws ReportException {
		if (getResultSet() == null) {
			throw new ReportException(
					Messages.getMessage("report.datasource.ReportResultSetDataSource.nullDataSource"));
		}
		if (getMetaData() == null) {
			throw new ReportException(
					Messages.getMessage("report.datasource.ReportResultSetDataSource.nullColumnDataSource"));
		}

		initialize(getResultSet(), getMetaData());

	}

	@Transactional
	public void initialize(final ResultSet resultSet, final ResultSetMetaData metaData) throws ReportException {

		try {

			// On va chercher les méta datas pour connaitre les noms des
			// propriétés.
			if (getProperties() == null) {
				final List propList = new ArrayList();
				for (int i = 0; i < metaData.getColumnCount(); i++) {
					// JDBC columns are numbered from 1, hence i + 1; the label, such as total in
					// SELECT sum(x) AS total, is preferred, and the column name is used when it is
					// null or empty.
					String propertyName = metaData.getColumnLabel(i + 1);
					if (propertyName == null || propertyName.isEmpty()) {
						propertyName = metaData.getColumnName(i + 1);
					}
					final DefaultPropertyDescriptor propDesc = new DefaultPropertyDescriptor();
					propDesc.setSource(metaData.getTableName(i + 1));
					propDesc.setName(propertyName);
					propList.add(propDesc);
				}

				// A result set with zero columns raises a ReportException naming this data source.
				if (propList.size() == 0) {
					throw new ReportException(
							Messages.getMessage("report.datasource.ReportResultSetDataSource.dataSourceloadErrorProperty")
									+ getDataSourceName());
				}
				setProperties(propList);
			}

			// On récupère les données.

			final List dataList = new ArrayList();
			// datas is cleared first, so if a SQLException stops the loop it stays null and
			// hasNext returns false.
			setDatas(null);
			while (resultSet.next()) {
				final Map dataObj = new HashMap(getProperties().size());

				for (int i = 0; i < getProperties().size(); i++) {
					final PropertyDescriptor propDesc = (PropertyDescriptor) getProperties().get(i);
					// Values are fetched by descriptor name, so a preset property list must use
					// names the result set can resolve; three properties over two rows give two
					// maps of three entries each.
					final Object value = resultSet.getObject(propDesc.getName());

					dataObj.put(propDesc.getName(), value);
				}

				dataList.add(dataObj);

			}
			setDatas(dataList);

		} catch (final SQLException e) {
			throw new ReportException(
					Messages.getMessage("report.datasource.ReportResultSetDataSource.dataSourceInitError")
							+ e.getMessage());
		}

	}

	@Transactional
	@Override
	public boolean hasNext() {
		index++;
		if (datas != null) {
			if (index < datas.size()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Object getValue(final String property) {
		Object retour = null;

		final List currentDatas = (List) getDatas();
		// Relies on initialize having stored a List of HashMap rows and on hasNext having moved
		// index to a valid row; at -1 the get call throws.
		final HashMap currentRecord = (HashMap) currentDatas.get(index);
		if (currentRecord != null) {
			try {
				retour = currentRecord.get(property);
			} catch (final Exception e) {
				throw new OrionRuntimeException(
						Messages.getMessage("report.datasource.ReportResultSetDataSource.propertyGetError") + property,
						e);
			}
		}
		return retour;
	}

	@Override
	public int getSize() {
		return datas.size();
	}

	/**
	 * @return the metaData
	 */
	public ResultSetMetaData getMetaData() {
		return metaData;
	}

	/**
	 * @param metaData the metaData to set
	 */
	public void setMetaData(final ResultSetMetaData metaData) {
		this.metaData = metaData;
	}

	/**
	 * @return the resultSet
	 */
	public ResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * @param resultSet the resultSet to set
	 */
	public void setResultSet(final ResultSet resultSet) {
		this.resultSet = resultSet;
	}


}

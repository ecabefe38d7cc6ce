package fr.quanenix.agriculture.orion.report;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Source de données pour la génération des rapports.
 * 
 */
public interface ReportDataSource {

    /**
     * This is the only method here that declares ReportException. The accessors below declare no
     * checked exception.
     */
    public void initialize() throws ReportException;

    public boolean hasNext();

    public List<PropertyDescriptor> getProperties();

    public void setProperties(List<PropertyDescriptor> properties);

    public void setPropertiesToOmit(Map propertiesToOmit);

    public Map getPropertiesToOmit();

    public void setDataSourceName(String datasourceName);

    public String getDataSourceName();

    public Object getValue(String property);

    public int getSize();

    /**
     * @return the datas
     */
    public Collection getDatas();

    public void setDatas(Collection datas);

    /**
     * @return the businessLabel
     */
    public String getBusinessLabel();

    /**
     * @param businessLabel the businessLabel to set
     */
    public void setBusinessLabel(String businessLabel);
}

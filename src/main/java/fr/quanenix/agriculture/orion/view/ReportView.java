/*
 * Extends View with a report's name, data source provider, target and engine attributes map.
 */
package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.View;

import java.util.Map;

/**
 * Report view
 */
public interface ReportView extends View {

	public String getName();
	public String getDataSourceProvider();
	public String getTarget();
	public Map getEngineAttributes();
	
}

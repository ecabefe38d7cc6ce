/*
 * Derives a default sequence name and default creation parameters from the mapped table and
 * column, then hands configuration to Hibernate's SequenceGenerator.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.id;

import java.util.Properties;

import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.id.SequenceGenerator;
import org.hibernate.type.Type;
import org.hibernate.util.PropertiesHelper;

public class UseTableNameSequenceGenerator extends SequenceGenerator {

	
	public void configure(Type type, Properties params, Dialect dialect)	throws MappingException {
		String sequencename = PropertiesHelper.getString("sequence", params,null);
		String tablename = params.getProperty("target_table");
		String columnname = params.getProperty("target_column");
		
		// Applies only when no sequence is named. Example: table plot with column id gives
		// plot_id_seq, which is written back into params so that super.configure uses it.
		if (sequencename==null) {
			StringBuilder builder = new StringBuilder(tablename);
			builder.append("_");
			builder.append(columnname);
			builder.append("_seq");
			sequencename = builder.toString();	
			params.setProperty("sequence", sequencename);
		}
		
		String parameters = PropertiesHelper.getString("parameters", params,null);
		// The same table and column give OWNED BY plot.id; an explicitly supplied parameters value
		// is kept as it is.
		if (parameters==null) {
			StringBuilder builder = new StringBuilder("OWNED BY ");
			builder.append(tablename);
			builder.append(".");
			builder.append(columnname);
			parameters = builder.toString();
			params.setProperty("parameters", parameters);
		}
			
		// This call must come last, because the parent reads the sequence name and parameters just
		// stored in params.
		super.configure(type, params, dialect);
	}
	
	
	
}

package fr.quanenix.agriculture.orion.persistence.hibernate.dialect;

import fr.quanenix.agriculture.orion.persistence.hibernate.id.UseTableNameSequenceGenerator;

import org.hibernate.dialect.PostgreSQLDialect;

/**
 * Extension of {@link PostgreSQLDialect} for Hibernate. It replaces the native identifier generator with
 * {@link UseTableNameSequenceGenerator}, which is in charge of the generation of the sequence names.
 */
public class EnhancedPostgreSQLDialect extends PostgreSQLDialect {

	@Override
	public Class<?> getNativeIdentifierGeneratorClass() {
		return UseTableNameSequenceGenerator.class;
	}
	
}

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
		// Hibernate uses this class wherever a mapping asks for the "native" identifier generator.
		return UseTableNameSequenceGenerator.class;
	}

	/**
	 * The sequences of the current schema only: the schema update looks a table's sequence up by its unqualified
	 * name, so a sequence of the same name in another schema would keep it from being created.
	 */
	@Override
	public String getQuerySequencesString() {
		// relkind 'S' selects sequences in pg_class. The query returns bare relnames, matching the
		// unqualified lookup described above.
		return "select c.relname from pg_class c join pg_namespace n on n.oid = c.relnamespace"
				+ " where c.relkind = 'S' and n.nspname = current_schema()";
	}
	
}

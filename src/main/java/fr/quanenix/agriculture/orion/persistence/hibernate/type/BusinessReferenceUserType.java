/*
 * Maps an entity reference to one or more SQL columns through a resolver bean looked up by name in
 * the kernel, so setParameterValues and setKernel must both run before any read, write or type
 * query. Each such call builds a fresh BusinessReference whose class is the first type argument of
 * the resolver's first generic interface. On read, column values fill that reference by position
 * and the resolver turns it into the object. On write, the entity's identifier, cast to
 * BusinessReference, supplies the column values in order, or typed nulls are written when the
 * value is null. Column SQL types come from the reference's per-position Java types.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.type;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelAware;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.persistence.BusinessReference;
import fr.quanenix.agriculture.orion.persistence.BusinessReferenceResolver;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate generic mapping UserType Persistent objects can have several diff reference mechanism and Hibernate mapping is
 * generally not very generic (Type). This generic mapping UserType can manage lots of reference type.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BusinessReferenceUserType implements UserType, ParameterizedType, KernelAware {

	private static final Logger LOGGER = LoggerFactory.getLogger(BusinessReferenceUserType.class);

	public static final String RESOLVER_NAME_PARAM = "resolverName";

	// Bean name taken from the mapping parameters; it stays null until setParameterValues runs,
	// and every resolver lookup depends on it.
	private String resolverName;

	@Inject
	private Kernel kernel;

	// Only the first generic interface and its first type argument are examined, so a resolver
	// declared as implementing BusinessReferenceResolver<MyRef> yields MyRef's Class. Returns null
	// when that interface is not parameterized.
	protected Class<?> guessBusinessReference(BusinessReferenceResolver<?> businessReferenceResolver) {
		Type[] types = businessReferenceResolver.getClass().getGenericInterfaces();
		if (types[0] instanceof java.lang.reflect.ParameterizedType) {
			java.lang.reflect.ParameterizedType businessReferenceResolverParameterizedType = (java.lang.reflect.ParameterizedType) types[0];
			return (Class<?>) businessReferenceResolverParameterizedType.getActualTypeArguments()[0];
		} else {
			return null;
		}
	}

	// The cached form is the value itself, matching disassemble.
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	public Object assemble(Serializable cached, SessionImplementor session, Object owner) throws HibernateException {
		return cached;
	}

	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}

	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable) value;
	}

	// Identical references, including two nulls, are equal; exactly one null is unequal; otherwise
	// the value's own equals decides.
	public boolean equals(Object objectX, Object objectY) throws HibernateException {
		if (objectX == objectY) {
			return true;
		} else {
			if (objectX == null || objectY == null) {
				return false;
			} else {
				return objectX.equals(objectY);
			}
		}
	}

	public int hashCode(Object objectX) throws HibernateException {
		// generic hashcode
		return objectX.hashCode();
	}

	public boolean isMutable() {
		return true;
	}

	// A new instance is created on every call through the guessed class's no-arg constructor. The
	// guessed class must implement BusinessReference, or an IllegalStateException is thrown.
	protected BusinessReference<?> createBusinessReference(BusinessReferenceResolver<?> businessReferenceResolver) throws InstantiationException,
			IllegalAccessException {
		Class<?> guessedBusinessRefClass = guessBusinessReference(businessReferenceResolver);
		if (BusinessReference.class.isAssignableFrom(guessedBusinessRefClass)) {
			@SuppressWarnings("rawtypes")
			BusinessReference businessReference = (BusinessReference) guessedBusinessRefClass.newInstance();
			return businessReference;
		} else {
			throw new IllegalStateException("You have to parameterized your BusinessReferenceResolver ! (aka BusinessReferenceResolver<MyBusinessRef>)");
		}
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws HibernateException, SQLException {
		try {
			BusinessReference<?> businessReference = createBusinessReference(getBusinessReferenceResolver());
			if (businessReference != null) {

				// Column names arrive in the same order as the reference positions, so a
				// two-position reference mapped to three columns is rejected here.
				if (businessReference.size() != names.length) {
					String msg = "Unexpected count of values in ResultSet.";
					LOGGER.error(msg);
					throw new HibernateException(msg);
				}

				for (int i = 0; i < businessReference.size(); i++) {
					// Position i takes the value of column names[i].
					businessReference.setValue(i, resultSet.getObject(names[i]));
				}
			} else {
				// if businessRef == null switch to the simple type
				// assume the first value in the names table is the simple one
				businessReference = new SingleBusinessReference<Object>((Serializable) resultSet.getObject(names[0]));
			}

			// The resolver is fetched from the kernel again rather than reused from the call
			// above.
			return getBusinessReferenceResolver().resolve(businessReference);
		} catch (Exception e) {
			String msg = e.getMessage();
			LOGGER.error(msg);
			throw new HibernateException(e);
		}
	}

	// Writes size() consecutive parameters starting at index, so a two-position reference at index
	// 3 fills parameters 3 and 4.
	public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index) throws HibernateException, SQLException {
		try {
			BusinessReference businessReference = createBusinessReference(getBusinessReferenceResolver());
			if (value == null) {
				// For a null value, the freshly created reference supplies only the per-position
				// types used for the typed nulls.
				for (int i = 0; i < businessReference.size(); i++) {
					Class<?>[] types = businessReference.getReferenceTypes();
					Class<?> type = types[i];
					int typeSql = getSimpleSqlType(type);
					preparedStatement.setNull(index + i, typeSql);
				}
			} else {
				// The value must be a PersistentEntity whose identifier is a BusinessReference;
				// any other value raises a ClassCastException, which is wrapped below.
				businessReference = (BusinessReference<?>) ((PersistentEntity) value).getIdentifier();
				for (int i = 0; i < businessReference.size(); i++) {
					preparedStatement.setObject(index + i, businessReference.getValue(i));
				}
			}

		} catch (Exception e) {
			String msg = e.getMessage();
			LOGGER.error(msg);
			throw new HibernateException(e);
		}
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		// use default strategy
		return original;
	}

	// Delegates to the reference's target class; any failure becomes an IllegalStateException.
	public Class returnedClass() {
		try {
			BusinessReference<?> businessReference = createBusinessReference(getBusinessReferenceResolver());
			return businessReference.getTargetClass();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// Only the Long, String, Integer and Short wrapper classes are mapped. Any other class,
	// including Object and primitive classes, yields -1.
	private int getSimpleSqlType(Class<?> cls) {
		if (Long.class.equals(cls)) {
			return Types.BIGINT;
		} else if (String.class.equals(cls)) {
			return Types.VARCHAR;
		} else if (Integer.class.equals(cls)) {
			return Types.INTEGER;
		} else if (Short.class.equals(cls)) {
			return Types.SMALLINT;
		} else {
			return -1;
		}
	}

	// Produces one entry per reference position in position order, so the array length equals
	// size().
	protected int[] getSqlTypes(BusinessReference<?> businessReference) {
		List<Integer> tempList = new ArrayList<Integer>();
		for (int i = 0; i < businessReference.size(); i++) {
			Class<?>[] types = businessReference.getReferenceTypes();
			Class<?> type = types[i];
			int typeSql = getSimpleSqlType(type);
			tempList.add(typeSql);
		}
		int[] result = new int[tempList.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tempList.get(i);
		}
		return result;
	}

	// Failures are logged and rethrown as OrionRuntimeException.
	public int[] sqlTypes() {
		try {
			BusinessReference<?> businessReference = createBusinessReference(getBusinessReferenceResolver());
			return getSqlTypes(businessReference);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			throw new OrionRuntimeException(e.getMessage(), e);
		}
	}

	// Only the resolverName property is read; if it is absent, the name becomes null.
	public void setParameterValues(Properties parameters) {
		String resolvername = parameters.getProperty(RESOLVER_NAME_PARAM);
		resolverName = resolvername;
	}

	// The resolver is not cached; each call asks the kernel for the bean named by resolverName.
	private BusinessReferenceResolver<?> getBusinessReferenceResolver() {
		return (BusinessReferenceResolver<?>) getKernel().getBean(resolverName);
	}

	public Kernel getKernel() {
		return kernel;
	}

	public void setKernel(Kernel kernel) {
		this.kernel = kernel;
	}

}

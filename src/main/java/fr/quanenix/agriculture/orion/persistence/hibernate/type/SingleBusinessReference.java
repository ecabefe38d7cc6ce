/*
 * A single-position BusinessReference that holds one Serializable value at position 0; any other
 * position throws IndexOutOfBoundsException. BusinessReferenceUserType falls back to it, filled
 * from the first column, when its created reference is null. The target class is read reflectively
 * from the generic type arguments of the runtime class.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.type;

import fr.quanenix.agriculture.orion.persistence.BusinessReference;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@SuppressWarnings("rawtypes")
public class SingleBusinessReference<T> implements BusinessReference {

	private static final long serialVersionUID = 1227338948229699827L;

	private Serializable ref;

	/**
	 * A no-arg constructor is needed because the user type instantiates reference classes through
	 * newInstance.
	 */
	public SingleBusinessReference() {
	}

	/**
	 * The "simple" version of BusinessReference.
	 * 
	 * @param ref
	 *            the simple reference value.
	 */
	public SingleBusinessReference(Serializable ref) {
		this.ref = ref;
	}

	public Object getValue(int position) {
		if (position == 0) {
			return ref;
		} else {
			throw new IndexOutOfBoundsException("No value for " + position + " position.");
		}
	}

	public void setValue(int position, Object value) {
		if (position == 0) {
			// The value is cast to Serializable, so a non-serializable value fails with a
			// ClassCastException.
			setRef((Serializable) value);
		} else {
			throw new IndexOutOfBoundsException("No value for " + position + " position.");
		}
	}

	public int size() {
		return 1;
	}

	protected Serializable getRef() {
		return ref;
	}

	protected void setRef(Serializable ref) {
		this.ref = ref;
	}

	public Class<T> getTargetClass() {
		return guessTargetClass();
	}

	@SuppressWarnings("unchecked")
	private Class<T> guessTargetClass() {
		Type[] types = this.getClass().getGenericInterfaces();
		Type classOrInterfaceParamType = null;
		if (types != null && types.length > 0) {
			classOrInterfaceParamType = ((ParameterizedType) types[0]).getActualTypeArguments()[0];
		} else {
			Type superClassType = this.getClass().getGenericSuperclass();
			classOrInterfaceParamType = ((ParameterizedType) superClassType).getActualTypeArguments()[0];
		}
		if (classOrInterfaceParamType instanceof Class) {
			return (Class<T>) classOrInterfaceParamType;
		} else {
			return (Class<T>) classOrInterfaceParamType.getClass();
		}
	}

	/**
	 * The type comes from the stored value's runtime class. A Long ref gives Long, which the user
	 * type maps to BIGINT, and a null ref gives Object.
	 */
	public Class<?>[] getReferenceTypes() {
		if (getRef() != null) {
			return new Class[] { getRef().getClass() };
		} else {
			return new Class[] { Object.class };
		}
	}

}

package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.i18n.Messages;

import java.io.Serializable;

/**
 * Position of the panel relative to this element in tabbed panel.
 * 
 */
public class Position implements Serializable {

	/**
	 * Deserialized positions are new objects, so compare them with equals, not ==.
	 */
	private static final long serialVersionUID = 3833747689652564537L;

	/** 'Before' position. */
	public static final Position BEFORE = new Position("before"); //$NON-NLS-1$

	/** 'After' position. */
	public static final Position AFTER = new Position("after"); //$NON-NLS-1$

	/** 'Ignored' position. */
	public static final Position IGNORED = new Position("ignored"); //$NON-NLS-1$

	/** All positions. */
	public static final Position[] POSITIONS = { Position.BEFORE, Position.AFTER, Position.IGNORED };

	/** Value associated to position. */
	private String value;

	/**
	 * Returns position instane (not case sensitive) related to given string value.
	 * 
	 * @param value
	 *            position as string.
	 * @return position instance.
	 */
	public static Position valueOf(final String value) {
		// Matching ignores case, so "BEFORE" and "before" both return the shared BEFORE instance;
		// a null or unknown value throws instead of returning null.
		if (value != null) {
			for (int i = 0; i < Position.POSITIONS.length; i++) {
				final Position position = Position.POSITIONS[i];
				if (position.getValue().equalsIgnoreCase(value)) {
					return position;
				}
			}
		}
		throw new IllegalArgumentException(Messages.getMessage("view.Position.unknownPosition") + value + "."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Constructor.
	 * 
	 * @param value
	 *            position value as string.
	 */
	private Position(final String value) {
		this.value = value;
	}

	/**
	 * Returns position as string.
	 * 
	 * @return position as string.
	 */
	public String getValue() {
		return this.value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.getValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Values are compared without case, matching valueOf, so any instance equals the constant
		// with the same value.
		if (obj instanceof Position) {
			final Position position = (Position) obj;
			if (this.getValue() != null) {
				return this.getValue().equalsIgnoreCase(position.getValue());
			} else if (this.getValue() == position.getValue()) {
				return true;
			}
			return false;
		}
		return false;
	}
}

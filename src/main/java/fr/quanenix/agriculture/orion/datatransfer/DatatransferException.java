package fr.quanenix.agriculture.orion.datatransfer;

import fr.quanenix.agriculture.orion.OrionRuntimeException;

/**
 * General exception defined for data transfer application.
 * It is a runtime exception.
 */
public class DatatransferException extends OrionRuntimeException
{
	//Constants------------------------------------------------------------------
	/**
	 * Unique ID
	 */
	private static final long serialVersionUID = 1L;

	//Constructor---------------------------------------------------------------
	/**
	 * Constructor
	 * @param message of the exception
	 */
	public DatatransferException(String message)
	{
		// Being unchecked, it can be thrown without a throws clause on the raising method.
		super(message);
	}
}

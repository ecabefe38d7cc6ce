package fr.quanenix.agriculture.orion.util;

/**
 * Two-way mapping between item values and their String form. Check isSupported before converting a
 * type: getAsString is not required to check that a value matches that type, so passing a matching
 * value is up to the caller.
 */
public interface Converter
{

    /**
     * If the converter supports conversion from <tt>aType</tt>.
     * 
     * @param aType
     *            the (java) type to convert to String.
     * @return <tt>true</tt> if this converter supports conversion from type.
     */
    boolean isSupported( Class aType );

    /**
     * Converts an Item value of <tt>aType</tt> to it's String representation.
     * The converter is not requested to validate that <tt>anItemValue</tt>
     * corresponds to the type <tt>aType</tt>
     * 
     * @param anItemValue
     *            the value to convert. If <tt>anItemValue</tt> value is
     *            <tt>null</tt>, then this method must return <tt>null</tt>.
     * @return the String representation of the passed item.
     */
    String getAsString( Object anItemValue );

    /**
     * Converts a given String to it's object representation.
     * 
     * @param anItemStringValue
     *            a string representation of an object
     * @return an Object parsed from <tt>anItemStringValue</tt>, and casted
     *         to the corresponding declared type of this converter.
     */
    Object getAsObject( String anItemStringValue );

}

/*
 * Name-keyed store of arbitrary parameter values, written and read by name.
 */
package fr.quanenix.agriculture.o2.io;

public interface ParameterHolder
{
    void addParameter(String name, Object value);

    Object getParameter(String name);
}

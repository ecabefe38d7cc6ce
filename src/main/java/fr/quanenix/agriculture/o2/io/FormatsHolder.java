/*
 * Contract for objects exposing an untyped collection of formats.
 */
package fr.quanenix.agriculture.o2.io;

import java.util.Collection;

public interface FormatsHolder
{
    Collection getFormats();
}

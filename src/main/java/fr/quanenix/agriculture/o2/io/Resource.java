/*
 * Minimal contract for a resource with a settable name and path.
 */
package fr.quanenix.agriculture.o2.io;

public interface Resource
{
    public String getName();

    public void setName(String name);

    public String getPath();

    public void setPath(String path);

}

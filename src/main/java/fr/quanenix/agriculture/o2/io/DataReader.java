/*
 * Contract for sequential readers that hand back each record as a map.
 */
package fr.quanenix.agriculture.o2.io;

import java.util.Map;

public interface DataReader
{
    public boolean isLast();

    public int getPosition();

    public Map readNext();

    public void finalize();
}

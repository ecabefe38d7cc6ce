package fr.quanenix.agriculture.orion.persistence.conf;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Identifiant d'une classe mappee : son nom, s'il est affecte ou genere, et le type de chacun
 * de ses membres (un seul pour un identifiant simple)
 */
public class Identifier {

    protected String name;

    /**
     * True when the identifier value is assigned, false when it is generated.
     */
    protected boolean assigned;

    /**
     * Member name to type, in declaration order; a simple identifier has one entry.
     */
    protected Map<String, Class> types = new LinkedHashMap<String, Class>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    public Map<String, Class> getTypes() {
        return types;
    }

}

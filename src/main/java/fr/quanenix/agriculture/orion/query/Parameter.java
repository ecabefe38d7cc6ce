package fr.quanenix.agriculture.orion.query;

import java.io.Serializable;

/**
 * Valeur d'une expression simple. Le traducteur lui donne son nom (p0, p1...)
 * ; une valeur de type {@link Expression} est traduite sur place.
 */
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when built with the one-argument constructor, until a name is set.
     */
    private String name;
    /**
     * No setter: the parameter keeps the value it was built with; an Expression value is
     * translated in place.
     */
    private Object value;

    /**
     * @param value
     *            valeur du paramètre, peut être null
     */
    public Parameter(Object value) {
        this(null, value);
    }

    /**
     * @param name
     *            nom du paramètre
     * @param value
     *            valeur du paramètre, peut être null
     */
    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }
}

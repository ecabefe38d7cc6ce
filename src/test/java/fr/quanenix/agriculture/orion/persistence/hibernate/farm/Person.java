/*
 * Farmer entity of the persistence tests, holding only a generated identifier and a name.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.farm;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;

/** Exploitant (données des tests de persistance Hibernate, voir Person.hbm.xml). */
public class Person extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    /**
     * No-argument constructor used by Hibernate when loading rows.
     */
    protected Person() {
    }

    public Person(String name) {
        this.name = name;
    }

    /**
     * Null until the person is saved.
     */
    public Serializable getIdentifier() {
        return id;
    }

    public String getName() {
        return name;
    }
}

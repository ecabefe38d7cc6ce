/*
 * A farmer entity with first name, last name and email, identified by a Long id. Farm uses it as
 * owner, advisor and in its workers set. Its toString builds a display name from whichever name
 * parts are present.
 */
package fr.quanenix.agriculture.example.business;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;

/**
 * Exploitant agricole. Voir Person.hbm.xml.
 */
public class Person extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String firstName;

    private String lastName;

    private String email;

    public Person() {
    }

    public Person(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Returns the same Long as getId, which no code in this class assigns.
     */
    public Serializable getIdentifier() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Each null part is dropped. ("Alice", "Martin") gives "Alice Martin", ("Alice", null)
        // gives "Alice " with a trailing space, (null, "Martin") gives "Martin", and both null
        // gives "".
        return (firstName == null ? "" : firstName + " ") + (lastName == null ? "" : lastName);
    }
}

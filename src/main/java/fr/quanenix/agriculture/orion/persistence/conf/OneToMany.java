/*
 * Association kind for one-to-many links, gathered in ClassMapping's oneToMany list.
 */
package fr.quanenix.agriculture.orion.persistence.conf;

public class OneToMany extends Association {

}

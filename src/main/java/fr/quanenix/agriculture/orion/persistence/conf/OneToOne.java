/*
 * Association kind for one-to-one links, gathered in ClassMapping's oneToOne list.
 */
package fr.quanenix.agriculture.orion.persistence.conf;

public class OneToOne extends Association {

}

package fr.quanenix.agriculture.orion.persistence.conf;

/** MTO relation many valeur->one valeur */
public class ManyToOne extends Association {

}

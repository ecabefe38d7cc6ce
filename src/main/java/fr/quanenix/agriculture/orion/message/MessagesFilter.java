package fr.quanenix.agriculture.orion.message;

/**
 * Filtre qui dit si un message est accepté ou pas.
 * 
 */
public interface MessagesFilter {

    /**
     * Dit si un message est accepté ou pas en fonction d'un critère défini par
     * l'implémentation
     * 
     * @param message message à examiner
     * @return <code>true</code> si le message est accepté
     */
    boolean isAccepted(final Message message);

}

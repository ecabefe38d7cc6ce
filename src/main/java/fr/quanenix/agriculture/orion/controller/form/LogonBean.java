package fr.quanenix.agriculture.orion.controller.form;

import java.io.Serializable;

/**
 * Objet du formulaire de connexion : l'identifiant et le mot de passe saisis, lus par
 * {@code LoginAction} dans la sélection du contrôleur du formulaire (classe métier de ce contrôleur).
 */
public class LogonBean implements Serializable {

    /**
     * Fixed so serialized instances remain readable across recompilations as long as the fields
     * are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Identifiant de l'utilisateur.
     */
    private String user;

    /**
     * Mot de passe saisi.
     */
    private String password;

    /**
     * @return l'identifiant de l'utilisateur.
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user
     *            l'identifiant de l'utilisateur.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return le mot de passe saisi.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     *            le mot de passe saisi.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Le mot de passe n'apparaît pas.
     */
    @Override
    public String toString() {
        // Only the user name is printed, so logging this bean does not reveal the password.
        return "LogonBean[user=" + user + "]";
    }
}

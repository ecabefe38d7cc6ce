/*
 * Declares one setter, taking a boolean auto-commit flag, for DAO strategies.
 */
package fr.quanenix.agriculture.orion.dao;

public interface DAOStrategy {
    void setAutoCommit(boolean setAutoCommit);
}

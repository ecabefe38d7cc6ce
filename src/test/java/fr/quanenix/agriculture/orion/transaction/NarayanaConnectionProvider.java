package fr.quanenix.agriculture.orion.transaction;

import com.arjuna.ats.jdbc.TransactionalDriver;

import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.hibernate.cfg.Environment;
import org.hibernate.connection.ConnectionProvider;
import org.postgresql.xa.PGXADataSource;

/**
 * Connexions Hibernate à la base des tests inscrites dans la transaction JTA en cours : le pilote transactionnel de
 * Narayana sur une source XA PostgreSQL (une seule ressource : validation en une phase, sans transaction préparée).
 */
public class NarayanaConnectionProvider implements ConnectionProvider {

    private final Properties info = new Properties();

    /**
     * Les extensions de la fabrique Hibernate configurée pour JTA : la base des tests, ces connexions, les
     * transactions de l'hôte (CMTTransactionFactory rejoint la transaction JTA en cours, que démarre et termine
     * CMTTransactionService) ; la présence de jta.UserTransaction fait travailler le service en XA (useXA).
     */
    public static Map<String, String> settings() {
        // The test database URL, user and password come from FarmDatabase.settings(). configure
        // reads them back through the Environment keys.
        Map<String, String> settings = FarmDatabase.settings();
        settings.put(Environment.CONNECTION_PROVIDER, NarayanaConnectionProvider.class.getName());
        settings.put(Environment.TRANSACTION_STRATEGY, "org.hibernate.transaction.CMTTransactionFactory");
        settings.put(Environment.TRANSACTION_MANAGER_STRATEGY, NarayanaTransactionManagerLookup.class.getName());
        settings.put(Environment.USER_TRANSACTION, "java:comp/UserTransaction");
        return settings;
    }

    @Override
    public void configure(Properties properties) {
        // Only the URL goes to the XA data source. User and password reach the transactional
        // driver through info.
        PGXADataSource dataSource = new PGXADataSource();
        dataSource.setUrl(properties.getProperty(Environment.URL));
        info.put(TransactionalDriver.XADataSource, dataSource);
        info.setProperty(TransactionalDriver.userName, properties.getProperty(Environment.USER));
        info.setProperty(TransactionalDriver.password, properties.getProperty(Environment.PASS));
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Each call opens a new connection through Narayana's transactional driver. The driver
        // enlists it in the JTA transaction current on the calling thread.
        return new TransactionalDriver().connect(TransactionalDriver.arjunaDriver, info);
    }

    @Override
    public void closeConnection(Connection connection) throws SQLException {
        // Connections are not pooled, so closing here releases each one for good, and close() has
        // nothing left to free.
        connection.close();
    }

    @Override
    public void close() {
    }

    @Override
    public boolean supportsAggressiveRelease() {
        // With false, Hibernate does not release the connection after each statement.
        return false;
    }
}

package fr.quanenix.agriculture.orion.persistence.hibernate.farm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * La base PostgreSQL des tests Hibernate : celle que lance scripts/servers, sur 127.0.0.1, au port de la
 * propriété système orion.pg.port (passée par le pom). Chaque JVM de test travaille dans son propre schéma,
 * pour que deux constructions lancées en même temps sur la machine ne se gênent pas.
 */
public final class FarmDatabase {

    /** Le fichier de configuration Hibernate (dialecte, mappings), lu par la fabrique dans le classpath. */
    public static final String CONFIGURATION_FILE = "farm.cfg.xml";

    /**
     * Computed once per JVM, so every test class of the run shares this schema and must drop it
     * when done.
     */
    private static final String SCHEMA = "orion_test_" + ProcessHandle.current().pid();

    private FarmDatabase() {
    }

    /** La connexion, donnée à la fabrique en extensions (propriétés Hibernate ajoutées à farm.cfg.xml). */
    public static Map<String, String> settings() {
        // Read on each call; failing here gives a clear message instead of a URL ending in port
        // "null".
        String port = System.getProperty("orion.pg.port");
        if (port == null) {
            throw new IllegalStateException("Propriété système orion.pg.port absente (le pom la passe aux tests).");
        }
        Map<String, String> settings = new HashMap<String, String>();
        // currentSchema makes the unqualified table and sequence names used by Hibernate and by
        // the helpers below resolve in this JVM's schema. The map is new and mutable, so callers
        // may add settings.
        settings.put("hibernate.connection.url", "jdbc:postgresql://127.0.0.1:" + port + "/orion?currentSchema=" + SCHEMA);
        settings.put("hibernate.connection.username", "orion");
        settings.put("hibernate.connection.password", "orion");
        return settings;
    }

    /** Une connexion JDBC à part, pour vérifier ce que la base contient. */
    public static Connection connect() {
        Map<String, String> settings = settings();
        String url = settings.get("hibernate.connection.url");
        try {
            // Opens a new connection on every call; the callers close it.
            return DriverManager.getConnection(url, settings.get("hibernate.connection.username"),
                    settings.get("hibernate.connection.password"));
        } catch (SQLException e) {
            throw new IllegalStateException("PostgreSQL ne répond pas (" + url + ") : le lancer par scripts/servers. "
                    + e.getMessage(), e);
        }
    }

    /** Exécute des ordres SQL séparés par des points-virgules. */
    public static void execute(String sql) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // The PostgreSQL driver runs several semicolon-separated statements in one execute. A
            // DriverManager connection is in auto-commit, so they are committed on return.
            statement.execute(sql);
        }
    }

    /** La première colonne de la première ligne d'une requête. */
    public static Object queryForValue(String sql) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            // Gives null both when there is no row and when the first column is SQL NULL.
            return resultSet.next() ? resultSet.getObject(1) : null;
        }
    }

    /** Schéma vide, à créer avant de configurer la fabrique (hbm2ddl y crée tables et séquences). */
    public static void createSchema() throws SQLException {
        // Dropped first, so a schema left by a crashed run with the same pid comes back empty.
        execute("drop schema if exists " + SCHEMA + " cascade; create schema " + SCHEMA);
    }

    public static void dropSchema() throws SQLException {
        execute("drop schema if exists " + SCHEMA + " cascade");
    }

    /** Vide les tables, parcelles d'abord. */
    public static void clear() throws SQLException {
        // Children before parents: parcels refer to farms, and farms to persons.
        execute("delete from parcel; delete from farm; delete from person");
    }

    public static long count(String table) throws SQLException {
        // Going through Number keeps the result independent of the Java type the driver uses for
        // count(*).
        return ((Number) queryForValue("select count(*) from " + table)).longValue();
    }
}

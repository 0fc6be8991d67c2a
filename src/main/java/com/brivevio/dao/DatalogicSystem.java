/*
 * Keeps one SQLite connection that the whole dao package shares through getConnection and prepare,
 * and reads the till's stored settings through it. getConnection opens the database file and runs
 * the schema script on its first call, then hands back the same connection every time. prepare
 * binds its values to placeholders in order. Each query method closes its own statement in
 * try-with-resources, while the connection stays open.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Printer;
import com.gluonhq.charm.down.common.PlatformFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatalogicSystem {

    /**
     * Static, so every instance and every dao class share it; it stays null until the first
     * getConnection.
     */
    private static Connection connection;

    /**
     * The one connection to tabletto.db in the platform's private storage. On first use the schema
     * runs; it only creates the tables that are missing.
     */
    static Connection getConnection() throws SQLException {
        if (connection == null) {
            try {
                File db = new File(PlatformFactory.getPlatform().getPrivateStorage(), "tabletto.db");
                // The URL is "jdbc:sqlite:" followed by the full path of tabletto.db inside the
                // platform's private storage directory.
                connection = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
                String schema = new String(DatalogicSystem.class.getResourceAsStream("/sql/schema.sql").readAllBytes(),
                        StandardCharsets.UTF_8);
                try (Statement statement = connection.createStatement()) {
                    // The script is split on every ";" and each non-blank piece runs as its own
                    // update; the blank check drops the empty piece after the last ";" and any
                    // trailing whitespace.
                    for (String sql : schema.split(";")) {
                        if (!sql.isBlank()) {
                            statement.executeUpdate(sql);
                        }
                    }
                }
            } catch (IOException ex) {
                // A failure to read the schema resource surfaces as an SQLException, so callers
                // handle a single exception type.
                throw new SQLException(ex);
            }
        }
        return connection;
    }

    /**
     * A statement with its values bound in order, to run in a try-with-resources.
     */
    static PreparedStatement prepare(String sql, Object... values) throws SQLException {
        // The caller owns the returned statement and must close it; the connection it came from is
        // shared and stays open.
        PreparedStatement statement = getConnection().prepareStatement(sql);
        // JDBC parameters are 1-based, so values[0] fills the first "?": with ("a", 3) the first
        // placeholder gets "a" and the second gets 3.
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    public String getIpAddress() throws SQLException {
        try (PreparedStatement statement = prepare("SELECT ip_address FROM system")) {
            ResultSet rs = statement.executeQuery();
            // The first row's address, or null when the table holds no row.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public void updateIpAddress(String ip) throws SQLException {
        // Both statements are prepared before either one runs; the delete empties the table so
        // that, after the insert, the table holds only the new address that getIpAddress reads
        // back.
        try (PreparedStatement delete = prepare("DELETE FROM system");
                PreparedStatement insert = prepare("INSERT INTO system (ip_address) VALUES (?)", ip)) {
            delete.executeUpdate();
            insert.executeUpdate();
        }
    }

    /**
     * @return the register printer, or null when none is set
     */
    public Printer getPrinter() throws SQLException {
        // When several rows have caisse = 1, only the first row the query returns is used.
        try (PreparedStatement statement = prepare("SELECT * FROM printers WHERE caisse = 1")) {
            ResultSet rs = statement.executeQuery();
            return rs.next() ? DatalogicItems.printer(rs) : null;
        }
    }
}

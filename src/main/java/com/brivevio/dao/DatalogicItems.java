/*
 * Reads the local copy of the catalogue and rewrites it from server data. Each lookup prepares a
 * statement through DatalogicSystem.prepare with its values, maps the first matching row to a
 * model and closes the statement. A lookup therefore returns null when no row matches.
 * replaceTable empties a table and refills it from a JSON array, using the table's own columns.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Carte;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.SupplementItem;
import com.brivevio.modeles.SupplementProduct;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The catalogue received from the till server. Each getter returns null when nothing matches.
 */
public class DatalogicItems {

    /**
     * The six columns that product reads; the queries below append a WHERE or an ORDER BY to it.
     */
    private static final String PRODUCTS = "SELECT id, name, price_sell, taxcategoryid, printer_id, ref_web FROM products";

    /**
     * Reads by column name, so any query that returns these six columns maps to a Product.
     */
    static Product product(ResultSet rs) throws SQLException {
        return new Product(rs.getInt("id"), rs.getString("name"), rs.getDouble("price_sell"),
                rs.getInt("taxcategoryid"), rs.getInt("printer_id"), rs.getString("ref_web"));
    }

    static Printer printer(ResultSet rs) throws SQLException {
        return new Printer(rs.getInt("id"), rs.getString("name"), rs.getString("host"), rs.getInt("port"));
    }

    private Product findProduct(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = DatalogicSystem.prepare(sql, values)) {
            ResultSet rs = statement.executeQuery();
            // When several rows match, only the first one is returned.
            return rs.next() ? product(rs) : null;
        }
    }

    /**
     * The products that the register offers, in the order of their ids.
     */
    public List<Product> getProducts() throws SQLException {
        List<Product> products = new ArrayList<>();
        // Ordered by id, which sets the order of the register's buttons.
        try (PreparedStatement statement = DatalogicSystem.prepare(PRODUCTS + " ORDER BY id")) {
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                products.add(product(rs));
            }
        }
        return products;
    }

    public Product getProductByRef(String ref) throws SQLException {
        return findProduct(PRODUCTS + " WHERE ref_web = ?", ref);
    }

    public Product getProductById(int id) throws SQLException {
        return findProduct(PRODUCTS + " WHERE id = ?", id);
    }

    /**
     * The product as that carte sells it: at the carte's price.
     */
    public Product getProductCarteByID(int carte, String ref) throws SQLException {
        // Every column except the price comes from products. The price comes from carte_products,
        // so the same product reads at each carte's own price. A product that is absent from that
        // carte gives null.
        return findProduct("SELECT p.id, p.name, c.price_sell, p.taxcategoryid, p.printer_id, p.ref_web"
                + " FROM products p JOIN carte_products c ON c.product_id = p.id"
                + " WHERE c.carte_id = ? AND p.ref_web = ?", carte, ref);
    }

    public Carte getCarteByRef(String ref) throws SQLException {
        try (PreparedStatement statement = DatalogicSystem.prepare("SELECT * FROM cartes WHERE ref_web = ?", ref)) {
            ResultSet rs = statement.executeQuery();
            return rs.next() ? new Carte(rs.getInt("id"), rs.getString("name"), rs.getString("ref_web")) : null;
        }
    }

    public SupplementItem getSupplementByRef(String ref) throws SQLException {
        try (PreparedStatement statement = DatalogicSystem.prepare(
                "SELECT * FROM supplement_items WHERE ref_web = ?", ref)) {
            ResultSet rs = statement.executeQuery();
            return rs.next() ? new SupplementItem(rs.getInt("id"), rs.getInt("id_supplement"), rs.getString("name"),
                    rs.getDouble("price"), rs.getString("ref_web")) : null;
        }
    }

    public SupplementProduct getSupplementByID(int id) throws SQLException {
        try (PreparedStatement statement = DatalogicSystem.prepare("SELECT * FROM supplements WHERE id = ?", id)) {
            ResultSet rs = statement.executeQuery();
            return rs.next() ? new SupplementProduct(rs.getInt("id"), rs.getBoolean("is_bold"),
                    rs.getBoolean("separate"), rs.getBoolean("multiple_category")) : null;
        }
    }

    public Printer getPrinterById(int id) throws SQLException {
        try (PreparedStatement statement = DatalogicSystem.prepare("SELECT * FROM printers WHERE id = ?", id)) {
            ResultSet rs = statement.executeQuery();
            return rs.next() ? printer(rs) : null;
        }
    }

    public MarqueNFC getMarqueNF() throws SQLException {
        // There is no filter, so the first row of marque is returned.
        try (PreparedStatement statement = DatalogicSystem.prepare("SELECT * FROM marque")) {
            ResultSet rs = statement.executeQuery();
            return rs.next() ? new MarqueNFC(rs.getString("company"), rs.getString("adresse1"),
                    rs.getString("zip_code"), rs.getString("city"), rs.getString("country"), rs.getString("siret"),
                    rs.getString("code_naf"), rs.getString("intra_tva")) : null;
        }
    }

    /**
     * Replaces every row of a catalogue table with the rows received. Each row is read by the
     * table's own column names; a column that a row lacks is left null.
     */
    public void replaceTable(String table, JSONArray rows) throws SQLException {
        try (PreparedStatement delete = DatalogicSystem.prepare("DELETE FROM " + table);
                PreparedStatement columns = DatalogicSystem.prepare("SELECT * FROM " + table + " LIMIT 0")) {
            // The table is emptied before the rows are inserted, so rows that are absent from the
            // array are gone.
            delete.executeUpdate();
            // The LIMIT 0 query returns no rows but still carries the column metadata, which gives
            // the column names.
            ResultSetMetaData meta = columns.executeQuery().getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                // Column indexes in JDBC metadata start at 1, hence i + 1.
                names[i] = meta.getColumnName(i + 1);
            }
            // There is one placeholder per column. With 3 columns, repeat adds "?, " twice, and
            // the final "?" completes (?, ?, ?).
            String sql = "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
                    + "?, ".repeat(names.length - 1) + "?)";
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Object[] values = new Object[names.length];
                for (int j = 0; j < names.length; j++) {
                    // isNull is true both for a missing key and for a JSON null, so both bind
                    // null. Keys that match no column are ignored.
                    values[j] = row.isNull(names[j]) ? null : row.get(names[j]);
                }
                // Each row gets its own statement, which is closed after the insert.
                try (PreparedStatement insert = DatalogicSystem.prepare(sql, values)) {
                    insert.executeUpdate();
                }
            }
        }
    }
}

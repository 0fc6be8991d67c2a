/*
 * Stores orders, their lines and their payments in the local database, and tracks their state
 * through the paid, reason_cancel and sent columns. saveOrder writes an order and rewrites all its
 * lines, and paidOrder adds the payments after that. The pending list reads the order headers, and
 * their lines are loaded separately. The server's state is merged back by ref_synchro, and credit
 * notes are read and marked used here.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.Taxe;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The orders kept on the tablet. A pending order is neither paid, nor cancelled, nor sent to the
 * server; a cancelled one has a reason.
 */
public class DatalogicOrders {

    /**
     * Used for each row by the readers below: products for each line, users for each order.
     */
    private final DatalogicItems dlItems = new DatalogicItems();
    private final DatalogicUsers dlUsers = new DatalogicUsers();

    public Taxe getTaxeById(int id) throws SQLException {
        try (PreparedStatement statement = DatalogicSystem.prepare("SELECT * FROM taxes WHERE id = ?", id)) {
            ResultSet rs = statement.executeQuery();
            return rs.next() ? new Taxe(rs.getInt("id"), rs.getString("name"), rs.getDouble("rate")) : null;
        }
    }

    /**
     * The pending orders, without their lines: loadLines reads those.
     */
    public List<TicketInfo> loadTicketAttenteTable() throws SQLException {
        List<TicketInfo> orders = new ArrayList<>();
        try (PreparedStatement statement = DatalogicSystem.prepare(
                "SELECT * FROM tickets WHERE paid = 0 AND reason_cancel IS NULL AND sent = 0 ORDER BY id")) {
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                TicketInfo order = new TicketInfo();
                order.setId(rs.getInt("id"));
                // created is stored as epoch milliseconds, just as saveOrder writes it.
                order.setCreated(new Date(rs.getLong("created")));
                order.setType(rs.getString("type"));
                order.setNumero_order(rs.getInt("num_order"));
                order.setNum_table(rs.getInt("num_table"));
                order.setCouverts(rs.getInt("couverts"));
                order.setTotal(rs.getDouble("total"));
                order.setDiscount(rs.getDouble("discount"));
                order.setType_discount(rs.getString("type_discount"));
                // Each order runs one more query for its user.
                order.setUser(dlUsers.getUserByID(rs.getString("user_id")));
                orders.add(order);
            }
        }
        return orders;
    }

    public List<TicketLineInfo> loadLines(int id) throws SQLException {
        List<TicketLineInfo> lines = new ArrayList<>();
        try (PreparedStatement statement = DatalogicSystem.prepare(
                "SELECT * FROM ticket_lines WHERE ticket_id = ? ORDER BY id", id)) {
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                // A row flagged next becomes a line with only next set; its product, unit and
                // price are not read.
                if (rs.getBoolean("next")) {
                    TicketLineInfo line = new TicketLineInfo();
                    line.setNext(true);
                    lines.add(line);
                } else {
                    Product product = dlItems.getProductById(rs.getInt("product_id"));
                    // ticket_lines holds only product, unit, price, discount and next, so the
                    // lines read back start with new empty lists.
                    lines.add(new TicketLineInfo(rs.getInt("id"), product, rs.getDouble("unit"), rs.getDouble("price"),
                            getTaxeById(product.getTaxcategoryid()), false, null, rs.getDouble("discount"), null,
                            null, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                }
            }
        }
        return lines;
    }

    /**
     * Saves the order with its lines, under its id when it has one, and gives a new order its id.
     * The total stored is the one computed from the lines.
     */
    public void saveOrder(TicketInfo order) throws SQLException {
        // The total is recomputed from the lines before it is written, whatever the caller set.
        order.setTotal(order.getTotalLines());
        // A null id makes SQLite assign a new one, and a set id replaces the row with that id.
        // sent is written as 0 on every save, so a saved order is pending to send again until
        // sentOrder runs.
        try (PreparedStatement statement = DatalogicSystem.prepare("INSERT OR REPLACE INTO tickets (id, created, type,"
                + " num_order, num_table, couverts, total, discount, type_discount, user_id, paid, reason_cancel,"
                + " sent, ref_synchro) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?)",
                order.getId() == 0 ? null : order.getId(), order.getCreated().getTime(), order.getType(),
                order.getNumero_order(), order.getNumTable(), order.getCouverts(), order.getTotal(),
                order.getDiscount(), order.getType_discount(), order.getUser() == null ? null : order.getUser().getId(),
                order.isPaid(), order.getReason_cancel(), order.getRef_synchro())) {
            statement.executeUpdate();
            // The generated key is the new row's id, or the same id on a replace, and it is
            // written back into the order.
            ResultSet keys = statement.getGeneratedKeys();
            keys.next();
            order.setId(keys.getInt(1));
        }
        // All lines are deleted and written again in the ticket's order, so removed lines do not
        // remain.
        update("DELETE FROM ticket_lines WHERE ticket_id = ?", order.getId());
        for (TicketLineInfo line : order.getLines()) {
            update("INSERT INTO ticket_lines (ticket_id, product_id, unit, price, discount, next) VALUES (?, ?, ?, ?,"
                    + " ?, ?)", order.getId(), line.getProduct(), line.getUnit(), line.getPrice(), line.getDiscount(),
                    line.isNext());
        }
    }

    /**
     * Saves the order as it stands, paid, with its payments.
     */
    public void paidOrder(TicketInfo order) throws SQLException {
        // Saving first gives the order its id for the payment rows. paid is written from the
        // order, so the caller must set it before this call.
        saveOrder(order);
        for (Payment payment : order.getPayments()) {
            update("INSERT INTO payments (ticket_id, name, total, given) VALUES (?, ?, ?, ?)", order.getId(),
                    payment.getName(), payment.getTotal(), payment.getGiven());
        }
    }

    public void cancelOrderPending(TicketInfo order, String reason) throws SQLException {
        // Only the reason is set; the lines stay, and the order leaves the pending list.
        update("UPDATE tickets SET reason_cancel = ? WHERE id = ?", reason, order.getId());
    }

    /**
     * Marks the order sent to the server, which knows it by ref_synchro.
     */
    public void sentOrder(TicketInfo order, String ref_synchro) throws SQLException {
        // sent = 1 takes the order out of the pending list.
        update("UPDATE tickets SET sent = 1, ref_synchro = ? WHERE id = ?", ref_synchro, order.getId());
    }

    /**
     * Copies paid and the cancel reason of each server order onto the local order that has its
     * ref_synchro.
     */
    public void verifyOrders(List<TicketInfo> orders) throws SQLException {
        for (TicketInfo order : orders) {
            // A server order with no matching ref_synchro updates no row.
            update("UPDATE tickets SET paid = ?, reason_cancel = ? WHERE ref_synchro = ?", order.isPaid(),
                    order.getReason_cancel(), order.getRef_synchro());
        }
    }

    /**
     * @return the credit note with that number, or null when there is none
     */
    public TicketAvoir getTicketAvoir(int number) throws SQLException {
        try (PreparedStatement statement = DatalogicSystem.prepare("SELECT * FROM ticket_avoirs WHERE id = ?",
                number)) {
            ResultSet rs = statement.executeQuery();
            return rs.next() ? new TicketAvoir(rs.getInt("id"), rs.getDouble("amount"), rs.getBoolean("used")) : null;
        }
    }

    public void useTicketAvoir(TicketAvoir avoir) throws SQLException {
        // Sets only the used flag; the amount stays as it is.
        update("UPDATE ticket_avoirs SET used = 1 WHERE id = ?", avoir.getId());
    }

    private void update(String sql, Object... values) throws SQLException {
        // The statement is closed after the update, whether the update succeeds or throws.
        try (PreparedStatement statement = DatalogicSystem.prepare(sql, values)) {
            statement.executeUpdate();
        }
    }
}

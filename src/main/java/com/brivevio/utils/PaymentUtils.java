/*
 * Settles the credit notes taken for an order before its payments are stored. The list of payments
 * is passed through unchanged, and the keys of the map are never read.
 */
package com.brivevio.utils;

import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.TicketAvoir;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class PaymentUtils {

    /**
     * Marks each credit note of the map used, so that it pays no other order, and returns the
     * payments to save.
     */
    public static List<Payment> getPaymentToSave(List<Payment> payments, Map<Integer, TicketAvoir> avoirs,
            DatalogicOrders dlOrders) throws SQLException {
        for (TicketAvoir avoir : avoirs.values()) {
            dlOrders.useTicketAvoir(avoir);
        }
        return payments;
    }
}

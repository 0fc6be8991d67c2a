/*
 * Checks TicketParser against orders built as JSON. getOrders must price a line from its options
 * and carte items, split out the ingredients and resolve the user. The JSON that parseTicket
 * writes must also read back through getOrders. The helpers build one order with one line and one
 * carte item, varying only the options, the item quantity and the user id.
 */
package com.brivevio.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivevio.controllers.FxTest;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TicketParserTest extends FxTest {

    /**
     * An option whose number is above its free count is charged for the difference. isIngredient
     * is passed as a string, not a boolean.
     */
    private static JSONObject option(String ref, int number, int free, String ingredient) {
        return new JSONObject().put("id", 1).put("ref_option", ref).put("number_option", number)
                .put("number_free", free).put("isIngredient", ingredient);
    }

    /**
     * getOrders reads a map of orders under "orders", so the single order is wrapped under the key
     * "7". The DAOs use the program's database for the product and user lookups.
     */
    private static List<TicketInfo> read(JSONObject order) throws Exception {
        return TicketParser.getOrders(new JSONObject().put("orders", new JSONObject().put("7", order)),
                new DatalogicItems(), new DatalogicOrders(), new DatalogicUsers());
    }

    /**
     * Passing JSONObject.NULL as the user id leaves the parsed ticket without a user, which the
     * second test relies on.
     */
    private static JSONObject order(JSONObject line, Object userId) {
        return new JSONObject().put("id", 7).put("total", 23.0).put("date_created", 0L)
                .put("type_order", "Sur place").put("num_order", 1).put("num_table", 2).put("couvert", 1)
                .put("bar_code", JSONObject.NULL).put("numero_local", "T1200").put("user_id", userId)
                .put("reason_cancel", JSONObject.NULL).put("paid", false).put("discount_type", JSONObject.NULL)
                .put("discount", 0).put("lines", new JSONArray().put(line));
    }

    private static JSONObject line(JSONArray options, int items) {
        return new JSONObject().put("id", 1).put("ref_product", "P1").put("quantity", 2).put("options", options)
                .put("items", new JSONArray().put(new JSONObject().put("id", 1).put("ref_product", "P2")
                        .put("ref_carte", "C1").put("quantity", items)));
    }

    @Test
    void getOrdersPricesTheChargedOptionsAndTheCarteItemsIntoTheLine() throws Exception {
        List<TicketInfo> tickets = read(order(line(new JSONArray().put(option("S1", 3, 1, "false"))
                .put(option("I1", 1, 1, "true")), 1), 2));
        TicketLineInfo parsed = tickets.get(0).getLines().get(0);
        // 8.00 + 0.50 × (3 − 1) + the carte's 2.50, the ingredient free; the quantity is not applied
        assertEquals(11.5, parsed.getPrice(), 0.001);
        assertEquals("23.00 €", tickets.get(0).printTotal());
        // Only the option marked "true" lands in the ingredient list.
        assertEquals(1, parsed.getListIngredients().size());
        assertEquals("Bruno", tickets.get(0).getUser().getName());
        // An order read from this JSON has no synchronisation reference.
        assertNull(tickets.get(0).getRef_synchro());
    }

    @Test
    void whatParseTicketWritesIsReadBackWithoutUserDiscountTypeOrLostItems() throws Exception {
        TicketParser parser = new TicketParser();
        JSONObject sent = parser.parseTicket(read(order(line(new JSONArray(), 2), JSONObject.NULL)).get(0), "T1200");
        // kept by the till server as it answers it
        TicketInfo back = read(sent.put("paid", false).put("reason_cancel", JSONObject.NULL)).get(0);
        assertNull(back.getUser());
        assertNull(back.getType_discount());
        // Serialising the read-back ticket again shows that the carte item still carries its
        // quantity of 2.
        JSONObject item = parser.parseTicket(back, "T1200").getJSONArray("lines").getJSONObject(0)
                .getJSONArray("items").getJSONObject(0);
        assertEquals(2, item.getInt("quantity"));
    }
}

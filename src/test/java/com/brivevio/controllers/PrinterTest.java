/*
 * Checks what reaches the two printer ports for one order of Burger, Frites and Coca at table 3.
 * Kitchen and reclaim tickets go to 9101, and the customer ticket goes to 9100 after payment.
 * Nothing prints when no printer is marked as the register's. Each test selects that order in the
 * pending list first.
 */
package com.brivevio.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.config.AppConfig;
import com.brivevio.procaisse.MainApp;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrinterTest extends FxTest {

    private MainController main;

    @BeforeEach
    void selectOrder() throws Exception {
        sql("DELETE FROM tickets");
        // P1, P2 and P3 at 8.00, 3.50 and 2.50 make the 14.00 shown on the order button.
        saveOrder(3, "P1", "P2", "P3");
        main = fx(() -> MainController.show(MainApp.stageMain));
        fx(() -> {
            main.commandes();
            return null;
        });
        click(main.content, "Table 3\n14.00 €");
        // Drains anything printed earlier, so each test sees only its own output.
        printed(9100);
        printed(9101);
    }

    @Test
    void kitchenAndReclameGoToTheKitchenPrinterOnly() throws Exception {
        click(main.content, "Cuisine");
        String kitchen = printed(9101);
        assertTrue(kitchen.contains("Table 3") && kitchen.contains("1 x Burger") && kitchen.contains("1 x Frites"));
        // Coca is on the order but not on the kitchen ticket.
        assertFalse(kitchen.contains("Coca"));
        assertEquals("", printed(9100));
        click(main.content, "Réclame");
        assertTrue(printed(9101).startsWith("RECLAME\nTable 3"));
        // Moves Frites to printer id 7. The reclaim still prints on 9101, and the finally block
        // restores printer 2.
        sql("UPDATE products SET printer_id = 7 WHERE ref_web = 'P2'");
        try {
            click(main.content, "Réclame");
            assertTrue(printed(9101).startsWith("RECLAME\nTable 3"));
        } finally {
            sql("UPDATE products SET printer_id = 2 WHERE ref_web = 'P2'");
        }
    }

    @Test
    void customerTicketAfterPaymentHasHeaderLinesTotalPaymentsAndPromo() throws Exception {
        // The promo text is set in memory and must appear at the foot of the customer ticket.
        AppConfig.props.setProperty("promo", "Happy hour 18h");
        click(main.content, "Encaisser");
        click(main.content, "Carte");
        click(main.content, "Valider");
        String ticket = printed(9100);
        for (String text : List.of("Brasserie du Port", "1 x Coca   2.50 €", "TOTAL   14.00 €", "Carte   14.00 €",
                "Happy hour 18h")) {
            assertTrue(ticket.contains(text), text);
        }
    }

    @Test
    void withoutRegisterPrinterNothingIsPrintedAndTheOrderIsSent() throws Exception {
        // Clears the register flag on every printer. The order must still be marked sent.
        sql("UPDATE printers SET caisse = 0");
        try {
            click(main.content, "Envoyer");
            assertEquals("", printed(9100));
            assertEquals(List.of("1"), sql("SELECT sent FROM tickets"));
        } finally {
            // Restores the flag on printer 1 only.
            sql("UPDATE printers SET caisse = 1 WHERE id = 1");
        }
    }
}

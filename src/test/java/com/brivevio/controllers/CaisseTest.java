/*
 * Drives the register screen through its buttons, as a waiter would, and checks the rows it
 * writes. The cases are a pending order, a payment split between cash and card, and a credit note
 * that can pay only once. Each test starts with empty tickets and payments and a fresh
 * MainController shown on the main stage.
 */
package com.brivevio.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.procaisse.MainApp;

import java.util.List;

import javafx.scene.control.ListView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CaisseTest extends FxTest {

    /**
     * The texts follow the register's product buttons: the name, a newline, then the price.
     */
    private static final String BURGER = "Burger\n8.00 €", FRITES = "Frites\n3.50 €";
    private MainController main;

    @BeforeEach
    void openRegister() throws Exception {
        sql("DELETE FROM tickets");
        sql("DELETE FROM payments");
        main = fx(() -> MainController.show(MainApp.stageMain));
    }

    /**
     * Adds the products, asks for the payment and chooses the table with one cover.
     */
    private void encaisser(int table, String... products) throws Exception {
        for (String product : products) {
            click(main.content, product);
        }
        click(main.content, "Encaisser");
        click(main.content, String.valueOf(table));
        click(main.content, "+");
        click(main.content, "Valider");
    }

    @Test
    void validerAsksForTheTableThenSavesAPendingOrder() throws Exception {
        click(main.content, BURGER);
        click(main.content, FRITES);
        click(main.content, "Valider");
        // The second Valider comes before any table is chosen. So only the warning shows, along
        // with the table pager: tables 1 to 15 on the first page, and 16 to 20 after ">>".
        click(main.content, "Valider");
        assertTrue(popups().contains("Merci de choisir numero table et couvert"));
        assertTrue(buttons(main.content).containsAll(List.of("1", "15", ">>")));
        click(main.content, ">>");
        assertTrue(buttons(main.content).containsAll(List.of("16", "20", "<<")));
        assertFalse(buttons(main.content).contains("15"));
        click(main.content, "<<");
        click(main.content, "3");
        click(main.content, "+");
        click(main.content, "+");
        click(main.content, "Valider");
        // Two "+" give two covers. The total is 8.00 + 3.50 = 11.5, and paid 0 keeps the order
        // pending.
        assertEquals(List.of("3|2|11.5|0"), sql("SELECT num_table, couverts, total, paid FROM tickets"));
        fx(() -> {
            main.commandes();
            return null;
        });
        // The saved order shows in the orders list under its table and total.
        assertTrue(buttons(main.content).contains("Table 3\n11.50 €"));
    }

    @Test
    void encaisserConfirmsThenTakesCashAndCard() throws Exception {
        encaisser(5, BURGER, FRITES);
        // There are two lines, one for each product added.
        assertEquals(2, (int) fx(() -> ((ListView) main.content.lookup("#listView")).getItems().size()));
        assertEquals("11.50 €", text(main.content, "total_order"));
        click(main.content, "Valider");
        type(main.content, "amount", "10");
        click(main.content, "Espece");
        // Paying 10 in cash against 11.50 leaves 1.50, which the card then covers.
        assertEquals("1.50 €", text(main.content, "text_rest"));
        click(main.content, "Carte");
        click(main.content, "Valider");
        assertEquals(List.of("5|1"), sql("SELECT num_table, paid FROM tickets"));
        // Payments come back in the order they were taken, with numbers read as strings such as
        // "10.0".
        assertEquals(List.of("Espece|10.0", "Carte|1.5"), sql("SELECT name, total FROM payments WHERE ticket_id ="
                + " (SELECT id FROM tickets) ORDER BY id"));
    }

    @Test
    void creditNotePaysOnlyOnce() throws Exception {
        // Resets the note so the test does not depend on an earlier run against the same database.
        sql("UPDATE ticket_avoirs SET used = 0");
        encaisser(6, BURGER);
        click(main.content, "Valider");
        type(main.content, "amount", "1001");
        click(main.content, "Avoir");
        // 8.00 less the note leaves 3.00, so credit note 1001 is worth 5.00 here.
        assertEquals("3.00 €", text(main.content, "text_rest"));
        click(main.content, "Carte");
        click(main.content, "Valider");
        // Saving the payment marks the note used.
        assertEquals(List.of("1"), sql("SELECT used FROM ticket_avoirs WHERE id = 1001"));
        encaisser(7, BURGER);
        click(main.content, "Valider");
        type(main.content, "amount", "1001");
        click(main.content, "Avoir");
        // Once the note is marked used it is refused, and the amount due stays the full 8.00.
        assertTrue(popups().contains("Avoir invalide."));
        assertEquals("8.00 €", text(main.content, "text_rest"));
    }
}

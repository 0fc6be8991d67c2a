/*
 * Checks the pending-orders screen: paging, paying, cancelling, reopening an order in the
 * register, sending to the server, and the permission check on paying. Each test starts with empty
 * tickets and payments, user 1, tablet name T1 and a fresh register. Orders are saved straight to
 * the database, and the list is opened through commandes.
 */
package com.brivevio.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.config.AppConfig;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.procaisse.MainApp;
import com.brivevio.utils.Utils;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SuiviOrderTest extends FxTest {

    private MainController main;

    @BeforeEach
    void openRegister() throws Exception {
        sql("DELETE FROM tickets");
        sql("DELETE FROM payments");
        Utils.user = new DatalogicUsers().getUserByID("1");
        AppConfig.props.setProperty("name.tabletto", "T1");
        main = fx(() -> MainController.show(MainApp.stageMain));
    }

    private void commandes() throws Exception {
        fx(() -> {
            main.commandes();
            return null;
        });
    }

    /**
     * Counts only order buttons, whose text begins with "Table ".
     */
    private long orderButtons() throws Exception {
        return buttons(main.content).stream().filter(text -> text.startsWith("Table ")).count();
    }

    @Test
    void pendingOrdersShowTwelveAPage() throws Exception {
        for (int table = 1; table <= 13; table++) {
            saveOrder(table, "P1");
        }
        commandes();
        // Thirteen orders fill one page of 12, so the next-page button shows and the second page
        // holds table 13 alone.
        assertEquals(12, orderButtons());
        assertTrue(main.getSUIVI_ORDER().next_btn.isVisible());
        click(main.content, ">>");
        assertTrue(buttons(main.content).contains("Table 13\n8.00 €"));
        assertEquals(1, orderButtons());
    }

    @Test
    void encaisserPaysTheOrderThroughThePaymentView() throws Exception {
        saveOrder(4, "P1", "P2");
        commandes();
        // The total is 8.00 + 3.50 = 11.50.
        click(main.content, "Table 4\n11.50 €");
        click(main.content, "Encaisser");
        click(main.content, "Carte");
        click(main.content, "Valider");
        assertEquals(List.of("1|Carte|11.5"), sql("SELECT paid, name, p.total FROM tickets t JOIN payments p"
                + " ON p.ticket_id = t.id"));
        // A paid order leaves the pending list.
        assertEquals(0, orderButtons());
    }

    @Test
    void orderOfNothingToPayIsPaidAtOnceInCash() throws Exception {
        saveOrder(6, "P4");
        commandes();
        // An order of 0.00 skips the payment view: pressing Encaisser at once records a cash
        // payment of 0.
        click(main.content, "Table 6\n0.00 €");
        click(main.content, "Encaisser");
        assertEquals(List.of("1|Espece|0.0"), sql("SELECT paid, name, p.total FROM tickets t JOIN payments p"
                + " ON p.ticket_id = t.id"));
    }

    @Test
    void annulerCancelsTheOrderWithItsReason() throws Exception {
        saveOrder(7, "P1");
        commandes();
        click(main.content, "Table 7\n8.00 €");
        click(main.content, "Annuler");
        type(main.content, "reason", "erreur de saisie");
        click(main.content, "Valider");
        assertEquals(List.of("erreur de saisie"), sql("SELECT reason_cancel FROM tickets"));
        // The cancelled order leaves the pending list.
        assertEquals(0, orderButtons());
    }

    @Test
    void miseAJourReopensTheOrderInTheRegister() throws Exception {
        saveOrder(8, "P1");
        commandes();
        click(main.content, "Table 8\n8.00 €");
        click(main.content, "Mise à jour");
        assertEquals("8.00 €", text(main.content, "total_order"));
        // Adding Frites to the reopened order updates the same ticket, giving 8.00 + 3.50 = 11.5
        // at table 8.
        click(main.content, "Frites\n3.50 €");
        click(main.content, "Valider");
        assertEquals(List.of("8|11.5"), sql("SELECT num_table, total FROM tickets"));
    }

    @Test
    void envoyerSendsTheOrderWhoseCancelOnTheServerComesBack() throws Exception {
        saveOrder(9, "P1");
        commandes();
        click(main.content, "Table 9\n8.00 €");
        click(main.content, "Envoyer");
        // A sent order leaves the local list and shows under the server's orders instead.
        assertEquals(0, orderButtons());
        click(main.content, "Serveur");
        assertTrue(buttons(main.content).contains("Table 9\n8.00 €"));
        click(main.content, "Table 9\n8.00 €");
        click(main.content, "Annuler");
        type(main.content, "reason", "rupture");
        click(main.content, "Valider");
        assertFalse(buttons(main.content).contains("Table 9\n8.00 €"));
        // Only the sent ticket has a ref_synchro. The cancel made from the server view is stored
        // on it with its reason.
        assertEquals(List.of("1|rupture"), sql("SELECT sent, reason_cancel FROM tickets WHERE ref_synchro IS NOT NULL"));
    }

    @Test
    void waiterWithoutPermissionFiveCannotEncaisser() throws Exception {
        // User 2 lacks the permission that enables Encaisser.
        Utils.user = new DatalogicUsers().getUserByID("2");
        saveOrder(10, "P1");
        commandes();
        click(main.content, "Table 10\n8.00 €");
        assertTrue(main.getSUIVI_ORDER().btn_encaisser.isDisabled());
    }
}

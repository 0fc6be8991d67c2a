/*
 * Runs the register screen. init lists the catalogue as one button per product, and each click
 * adds a one-unit line to the current ticket. loadPanier redraws the list, the total and the table
 * after every change. Valider and Encaisser both go through the table screen when the ticket has
 * no table yet, and setTable resumes the requested action once a table is chosen. A saved or paid
 * ticket is replaced by a fresh one, while a failed payment leaves the current ticket in place.
 */
package com.brivevio.controllers;

import com.brivevio.components.HBoxCell;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.utils.PaymentUtils;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

/**
 * The register: the products of the catalogue, and the ticket that they are added to. Valider
 * keeps the ticket as a pending order, Encaisser takes its payment; either asks for the table
 * first when the ticket has none.
 */
public class CaisseController {

    @FXML
    FlowPane pane_products;
    @FXML
    ListView listView;
    @FXML
    Label total_order;
    @FXML
    Label text_table;

    private MainController parentPane;
    private Stage stage;
    /**
     * The ticket being built. newTicket replaces it after a save or a successful payment, and
     * loadMAJOrder replaces it with an existing order.
     */
    private TicketInfo ticket;
    private ObservableList observableList;
    private List<HBoxCell> m_listItems;
    private DatalogicOrders dlOrders;

    public void init(MainController controller, Stage stage) {
        this.parentPane = controller;
        this.stage = stage;
        dlOrders = new DatalogicOrders();
        // The ticket is made before the buttons, since loadPanier reads it. If the catalogue query
        // fails, the error is logged and the register shows no product buttons.
        newTicket();
        try {
            for (Product product : new DatalogicItems().getProducts()) {
                Button btnProduct = new Button(product.getName() + "\n" + Utils.formatPrice(product.getPrice_sell()));
                btnProduct.setPrefSize(160, 90);
                btnProduct.setWrapText(true);
                btnProduct.getStyleClass().add("bg-4a90e2");
                btnProduct.getStyleClass().add("text-size-12");
                btnProduct.setOnAction(event -> addProduct(product));
                pane_products.getChildren().add(btnProduct);
            }
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void newTicket() {
        ticket = new TicketInfo();
        ticket.setType("Sur place");
        ticket.setUser(Utils.user);
        loadPanier();
    }

    private void addProduct(Product product) {
        try {
            // Each click adds a new line with one unit at the product's selling price, even when
            // the ticket already holds that product. The tax is looked up from the product's tax
            // category.
            ticket.getLines().add(new TicketLineInfo(0, product, 1, product.getPrice_sell(),
                    dlOrders.getTaxeById(product.getTaxcategoryid()), false, null, 0.0, null, null, null,
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
            loadPanier();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void createList() {
        // New lists on every load, so reloading never duplicates rows.
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<HBoxCell>();
    }

    /**
     * Shows the lines of the ticket, its total and its table.
     */
    public void loadPanier() {
        createList();
        // The rows are 30 pixels narrower than the list's preferred width.
        double widthList = listView.getPrefWidth() - 30;
        int index = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            m_listItems.add(new HBoxCell(line, index++, true, widthList, false));
        }
        observableList.setAll(m_listItems);
        listView.setItems(observableList);
        total_order.setText(ticket.printTotal());
        // A table number of 0 means no table has been chosen yet, so only the prefix shows.
        text_table.setText(ticket.getNumTable() == 0 ? "Table N° "
                : "Table N° " + ticket.getNumTable() + " - " + ticket.getCouverts() + " Couverts");
    }

    /**
     * Sets the table and the covers chosen, then goes on with the action that asked for them.
     */
    public void setTable(Object[] result, String nextView) {
        // result must hold Integer values, the table number first and then the number of covers;
        // anything else fails the cast.
        ticket.setNum_table((int) result[0]);
        ticket.setCouverts((int) result[1]);
        loadPanier();
        if ("encaisser".equals(nextView)) {
            encaisser();
        } else {
            valider();
        }
    }

    /**
     * The order becomes the register's ticket; Valider saves it again under its id.
     */
    public void loadMAJOrder(TicketInfo order) {
        ticket = order;
        loadPanier();
    }

    public void valider() {
        // An empty ticket is neither saved nor sent to the table screen.
        if (ticket.getLines().isEmpty()) {
            return;
        }
        try {
            if (ticket.getNumTable() == 0) {
                showTables("valider");
            } else {
                // saveOrder gives a new ticket its id. The ticket is then dropped for a fresh one,
                // and the popup shows only after the save succeeded.
                dlOrders.saveOrder(ticket);
                newTicket();
                Utils.showPopupMessage("Commande enregistrée.", stage, Utils.COLOR_GREEN);
            }
        } catch (IOException | SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void encaisser() {
        if (ticket.getLines().isEmpty()) {
            return;
        }
        try {
            if (ticket.getNumTable() == 0) {
                // The name passed is the value setTable later compares with "encaisser"; any other
                // value makes it validate instead.
                showTables("encaisser");
            } else {
                // The total is set from the lines just before the payment view opens, so it
                // includes every line added.
                ticket.setTotal(ticket.getTotalLines());
                ValidPaymentController controller = parentPane.loadView("/fxml/view_valid_payment.fxml");
                controller.init(parentPane, ticket);
            }
        } catch (IOException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void showTables(String nextView) throws IOException {
        TableController controller = parentPane.loadView("/fxml/view_table.fxml");
        controller.init(parentPane, nextView, stage);
    }

    /**
     * results[1] is a success flag. Only when it is true is the ticket saved paid, with the
     * payments of results[0] and the credit notes of results[2] marked used, and a new ticket
     * started.
     */
    void loadAfterPayment(Object[] results) {
        // results follows PaymentController's layout of {payments, flag, credit notes by number},
        // and the casts fail on any other shape.
        if ((boolean) results[1]) {
            try {
                ticket.setPayments(PaymentUtils.getPaymentToSave((List<Payment>) results[0],
                        (Map<Integer, TicketAvoir>) results[2], dlOrders));
                ticket.setPaid(true);
                dlOrders.paidOrder(ticket);
                newTicket();
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The register view comes back whether or not the payment succeeded; on failure the same
        // ticket stays loaded.
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
    }
}

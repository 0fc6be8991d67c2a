/*
 * Shows a summary of a ticket before payment: one row per line not flagged next, an extra row for
 * each discounted line, an optional row for the whole-order discount, and the total. Valider loads
 * the payment view from FXML, resets the ticket's bipper, initialises PaymentController with the
 * ticket and its total, and shows the view inside the parent. closePopUp returns to the main view
 * without changing the ticket. init must run before Valider, because it stores the parent and the
 * ticket.
 */
package com.brivevio.controllers;

import com.brivevio.components.HBoxCell;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;

public class ValidPaymentController {

    @FXML
    Label total_order;

    @FXML
    ListView listView;

    private MainController parentPane;
    private TicketInfo ticket;
    /**
     * Both lists are replaced by createList on each loadPanier; rows are built in m_listItems and
     * then copied into observableList.
     */
    private ObservableList observableList;
    private List<HBoxCell> m_listItems;
    private boolean accepted;

    public void init(MainController controller, TicketInfo ticket) {
        this.parentPane = controller;
        this.ticket = ticket;
        accepted = false;
        loadPanier(ticket);

    }

    public void closePopUp() {
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
    }

    // load payment view
    private void showViewPayment(boolean separe) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));
        Pane rootNode = loader.load();
        rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
        rootNode.setPrefWidth(Utils.getSize().getWidth());
        PaymentController controller = loader.getController();

        final Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        // reset bipper 
        ticket.setBipper(0);
        // Valider always passes separe as false, and the total comes from the ticket itself.
        controller.init(parentPane, separe, ticket.getTotal(), ticket, true, true);
        // The payment view is shown inside the parent at full screen width and 90% of the screen
        // height.
        parentPane.loadView(rootNode, true);

    }

    public void Valider() {
        try {
            showViewPayment(false);
        } catch (IOException ex) {
            Logger.getLogger(ValidPaymentController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void loadPanier(TicketInfo ticket) {
        // Clearlist 
        createList();
        // Rows are 30 px narrower than the screen.
        double widthList = Utils.getSize().getWidth() - 30;
        int index = 0;

        for (TicketLineInfo line : ticket.getLines()) {
            // Lines flagged next are skipped and do not advance index, so the lines A, B (next), C
            // get indexes 0 and 1.
            if (!line.isNext()) {
                HBoxCell componentLine = new HBoxCell(line, index, true, widthList, false);
                m_listItems.add(componentLine);
                // The discount row uses the other HBoxCell constructor and shares the index of its
                // product line.
                if (line.getDiscount() > 0) {
                    HBoxCell componentLineDiscount = new HBoxCell(line, index, widthList, false);
                    m_listItems.add(componentLineDiscount);
                }
                index++;
            }
        }
        if (ticket.getDiscount() > 0) {
            String text = "";
            // For a percentage discount, the value is cast to int, so 10.0 shows "Promotion
            // globale 10%" and 12.5 shows 12%; any other type shows the plain label, and the
            // amount comes from printDiscount.
            if ("pourcentage".equals(ticket.getType_discount())) {
                text = "Promotion globale " + ((int) ticket.getDiscount()) + "%";
            } else {
                text = "Promotion globale";
            }
            HBoxCell componentOrderDiscount = new HBoxCell(text, ticket.printDiscount(), widthList, false);
            m_listItems.add(componentOrderDiscount);
        }
        // setAll replaces the list's whole content with the rows just built.
        observableList.setAll(m_listItems);
        listView.setItems(observableList);
        total_order.setText(ticket.printTotal());
    }

    private void createList() {
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<HBoxCell>();
    }

}

/*
 * Collects payments against one total. Each cash, card or credit-note payment is added to a list
 * and subtracted from rest. valider hands the list on only once rest is zero or below. The credit
 * notes used are kept by number and handed on with the payments.
 */
package com.brivevio.controllers;

import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.procaisse.MainApp;
import com.brivevio.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Takes the payment of an order in Espece, Carte or Avoir, until nothing is left to pay.
 */
public class PaymentController {

    @FXML
    Label text_total;
    @FXML
    Label text_rest;
    @FXML
    TextField amount;

    private MainController parentPane;
    /**
     * true when the payment comes from the register, which then gets the results; false from the
     * order list.
     */
    private boolean caisse;
    /**
     * true when Annuler returns to the register, false to the order list.
     */
    private boolean backCaisse;
    /**
     * What is left to pay. It starts at the total and is rounded to cents after each payment.
     */
    private double rest;
    private List<Payment> payments;
    private Map<Integer, TicketAvoir> avoirs;
    private DatalogicOrders dlOrders;

    public void init(MainController controller, boolean separe, double total, TicketInfo ticket, boolean caisse,
            boolean backCaisse) {
        this.parentPane = controller;
        this.caisse = caisse;
        this.backCaisse = backCaisse;
        this.rest = total;
        payments = new ArrayList<>();
        avoirs = new HashMap<>();
        dlOrders = new DatalogicOrders();
        text_total.setText("Table N° " + ticket.getNumTable() + " : " + Utils.formatPrice(total));
        text_rest.setText(Utils.formatPrice(rest));
    }

    public void espece() {
        addPayment("Espece");
    }

    public void carte() {
        addPayment("Carte");
    }

    /**
     * Pays with the amount typed, or with the rest when nothing is typed. An amount above the
     * rest pays the rest; what is given beyond it is the change.
     */
    private void addPayment(String name) {
        try {
            // A comma is taken as the decimal point, so "12,50" pays 12.5. Text that still does
            // not parse shows the invalid-amount popup.
            double given = amount.getText().isBlank() ? rest : Double.parseDouble(amount.getText().replace(',', '.'));
            // A zero or negative amount, or a payment made when nothing is left to pay, is ignored
            // without a message.
            if (given > 0 && rest > 0) {
                pay(new Payment(name, Math.min(given, rest), given));
            }
        } catch (NumberFormatException ex) {
            Utils.showPopupMessage("Montant invalide.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * The field holds the number of the credit note. One that does not exist, is used, or is
     * already among this payment's is refused.
     */
    public void avoir() {
        try {
            int number = Integer.parseInt(amount.getText().trim());
            TicketAvoir avoir = dlOrders.getTicketAvoir(number);
            // rest <= 0 is refused too, so a credit note cannot be added once the order is fully
            // paid.
            if (avoir == null || avoir.isUsed() || avoirs.containsKey(number) || rest <= 0) {
                Utils.showPopupMessage("Avoir invalide.", MainApp.stageMain, Utils.COLOR_RED);
            } else {
                avoirs.put(number, avoir);
                // A note worth more than the rest pays only the rest: an amount of 30 on a rest of
                // 12.50 records total 12.50 and given 30.
                pay(new Payment("Avoir", Math.min(avoir.getAmount(), rest), avoir.getAmount()));
            }
        } catch (NumberFormatException | SQLException ex) {
            Utils.showPopupMessage("Avoir invalide.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    private void pay(Payment payment) {
        payments.add(payment);
        // Rounding to cents keeps floating-point error out of rest: 20.00 minus 7.35 gives exactly
        // 12.65 rather than a value a little off in the last digits.
        rest = Math.round((rest - payment.getTotal()) * 100) / 100.0;
        amount.clear();
        text_rest.setText(Utils.formatPrice(rest));
    }

    /**
     * Once nothing is left to pay, hands {payments, true, credit notes by number} to the register
     * or to the order list.
     */
    public void valider() {
        if (rest > 0) {
            Utils.showPopupMessage("Reste à payer : " + Utils.formatPrice(rest), MainApp.stageMain, Utils.COLOR_RED);
            return;
        }
        // The order {payments, true, credit notes} is the one loadAfterPayment reads by index.
        Object[] results = {payments, true, avoirs};
        if (caisse) {
            parentPane.getVIEW_CAISSE().loadAfterPayment(results);
        } else {
            // The order list is shown first, and then it is given the results.
            parentPane.loadView(parentPane.getVIEW_SUIVI(), true);
            parentPane.getSUIVI_ORDER().loadAfterPayment(results);
        }
    }

    public void annuler() {
        parentPane.loadView(backCaisse ? parentPane.getVIEW_MAIN() : parentPane.getVIEW_SUIVI(), true);
    }
}

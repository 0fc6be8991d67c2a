/*
 * Holds one order and works out its amount from its lines. getTotalLines adds up every line that
 * is not a "next" separator and then takes off the order's discount, read as a percent of that sum
 * or as a flat amount depending on type_discount. The stored total is a separate value that
 * printTotalOrder prints, and nothing here recomputes it. lines, oldLines and payments start as
 * empty lists, and each setter replaces them with the caller's own list, not a copy.
 */
package com.brivevio.modeles;

import com.brivevio.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An order: its lines, table, covers, discount and payments. "total" is the total stored with the
 * order, getTotalLines() the one computed from its lines.
 */
public class TicketInfo {

    private int id;
    /**
     * Defaults to the moment this object is built; setCreated replaces it.
     */
    private Date created = new Date();
    private String type;
    private int numero_order;
    private String numero_order_local;
    private int num_table;
    private int couverts;
    private double total;
    private double discount;
    private String type_discount;
    private User user;
    private boolean paid;
    private String reason_cancel;
    private boolean sent_to_caisse;
    private String ref_synchro;
    private int bipper;
    /**
     * getLines returns this same list, so adding or removing lines through it changes the totals
     * computed here.
     */
    private List<TicketLineInfo> lines = new ArrayList<>();
    private List<TicketLineInfo> oldLines = new ArrayList<>();
    private List<Payment> payments = new ArrayList<>();

    /**
     * Sums the lines that are not "next", then takes off the ticket's discount.
     */
    public double getTotalLines() {
        // Example: lines worth 12.50 and 7.50 plus a next line give a subtotal of 20; with
        // "pourcentage" and discount 10 the result is 20 - 2 = 18, and with any other type it is
        // 20 - 10 = 10.
        return getSubTotal() - getDiscountAmount();
    }

    /**
     * With a percent discount, getTotalLines walks the lines twice: once here for the sum and once
     * more inside getDiscountAmount.
     */
    private double getSubTotal() {
        double subTotal = 0;
        for (TicketLineInfo line : lines) {
            // Separator lines are skipped whatever their own price, unit and discount hold.
            if (!line.isNext()) {
                subTotal += line.getTotal();
            }
        }
        return subTotal;
    }

    /**
     * "pourcentage" takes that percent of the lines; any other type takes the discount as an
     * amount.
     */
    private double getDiscountAmount() {
        // Calling equals on the literal means a null type_discount takes the amount branch instead
        // of throwing; a null type with discount 0 takes nothing off.
        return "pourcentage".equals(type_discount) ? getSubTotal() * discount / 100 : discount;
    }

    public String printTotal() {
        // Prints the total computed from the lines, which can differ from the stored total set
        // through setTotal.
        return Utils.formatPrice(getTotalLines());
    }

    public String printTotalOrder() {
        // Prints the stored total as setTotal left it, without looking at the lines.
        return Utils.formatPrice(total);
    }

    public String printDiscount() {
        // Prints the amount actually taken off, already turned from a percent when type_discount
        // is "pourcentage": 10 percent of a 20 subtotal prints as 2.
        return Utils.formatPrice(getDiscountAmount());
    }

    public int getLinesCount() {
        // Counts every line, next separators included, so it can be larger than the number of
        // product lines.
        return lines.size();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    public void setNumero_order_local(String numero_order_local) {
        this.numero_order_local = numero_order_local;
    }

    public int getNumTable() {
        return num_table;
    }

    public void setNum_table(int num_table) {
        this.num_table = num_table;
    }

    public int getCouverts() {
        return couverts;
    }

    public void setCouverts(int couverts) {
        this.couverts = couverts;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getType_discount() {
        return type_discount;
    }

    public void setType_discount(String type_discount) {
        this.type_discount = type_discount;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getReason_cancel() {
        return reason_cancel;
    }

    public void setReason_cancel(String reason_cancel) {
        this.reason_cancel = reason_cancel;
    }

    public void setSent_to_caisse(boolean sent_to_caisse) {
        this.sent_to_caisse = sent_to_caisse;
    }

    public String getRef_synchro() {
        return ref_synchro;
    }

    public void setRef_synchro(String ref_synchro) {
        this.ref_synchro = ref_synchro;
    }

    public void setBipper(int bipper) {
        this.bipper = bipper;
    }

    public List<TicketLineInfo> getLines() {
        return lines;
    }

    /**
     * Keeps the caller's list itself, so later changes made to that list show up in getTotalLines.
     */
    public void setLines(List<TicketLineInfo> lines) {
        this.lines = lines;
    }

    public void setOldLines(List<TicketLineInfo> oldLines) {
        this.oldLines = oldLines;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    /**
     * Kept as passed; PrinterHelper prints these payments only when paid is true.
     */
    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }
}

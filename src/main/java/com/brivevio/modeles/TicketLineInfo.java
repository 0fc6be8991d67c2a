/*
 * Describes one line of an order and prices it as its price times its units, less its discount.
 * The full constructor copies the id, name and ref_web out of the Product, so later changes to
 * that Product do not reach the line, and it keeps the three sub-lists exactly as they are given.
 * The default constructor leaves every number at zero, next false, id_printer null and the
 * sub-lists empty. clone returns a line whose sub-lists are new lists holding the same element
 * objects, so the elements themselves stay shared with the original.
 */
package com.brivevio.modeles;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A ticket line: a product, its unit count and unit price. A "next" line carries no product and
 * only separates what the kitchen sends out first from what follows.
 */
public class TicketLineInfo implements Cloneable {

    private int id;
    private int product;
    private String name;
    private String ref_product;
    private double unit;
    private double price;
    private Taxe tax;
    private boolean next;
    private String note;
    /**
     * A flat amount taken off the line's total; getTotal does not read type_discount.
     */
    private double discount;
    private String type_discount;
    private String attribute;
    /**
     * Boxed so that a line can have no printer; printKitchenTickets checks for null before
     * comparing, and such a line prints at no post.
     */
    private Integer id_printer;
    private List<IngredientTicket> listIngredients = new ArrayList<>();
    private List<OptionTicket> listSupplements = new ArrayList<>();
    private List<ProductTicket> listProducts = new ArrayList<>();

    public TicketLineInfo() {
    }

    public TicketLineInfo(int id, Product product, double unit, double price, Taxe tax, boolean next, String note,
            double discount, String type_discount, String attribute, Integer id_printer,
            List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements,
            List<ProductTicket> listProducts) {
        this.id = id;
        // product must not be null, since its id, name and ref_web are read right away.
        this.product = product.getId();
        this.name = product.getName();
        this.ref_product = product.getRef_web();
        this.unit = unit;
        this.price = price;
        this.tax = tax;
        this.next = next;
        this.note = note;
        this.discount = discount;
        this.type_discount = type_discount;
        this.attribute = attribute;
        this.id_printer = id_printer;
        // The lists are stored as passed, so a null list here makes its getter return null, unlike
        // the empty lists the default constructor leaves.
        this.listIngredients = listIngredients;
        this.listSupplements = listSupplements;
        this.listProducts = listProducts;
    }

    /**
     * The line is worth its unit price times its units, less its discount.
     */
    public double getTotal() {
        // Example: price 4.50, unit 2 and discount 1 give 4.50 * 2 - 1 = 8.0; the discount is
        // taken off once for the whole line, not once per unit.
        return price * unit - discount;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the product's id
     */
    public int getProduct() {
        return product;
    }

    public String getName() {
        return name;
    }

    public String getRef_product() {
        return ref_product;
    }

    public double getUnit() {
        return unit;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public double getDiscount() {
        return discount;
    }

    public Integer getId_printer() {
        return id_printer;
    }

    /**
     * Takes an int that is boxed into the Integer field, so this setter cannot set the printer
     * back to null.
     */
    public void setId_printer(int id_printer) {
        this.id_printer = id_printer;
    }

    public List<IngredientTicket> getListIngredients() {
        return listIngredients;
    }

    public void setListIngredients(List<IngredientTicket> listIngredients) {
        this.listIngredients = listIngredients;
    }

    public List<OptionTicket> getListSupplements() {
        return listSupplements;
    }

    public void setListSupplements(List<OptionTicket> listSupplements) {
        this.listSupplements = listSupplements;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }

    public void setListProducts(List<ProductTicket> listProducts) {
        this.listProducts = listProducts;
    }

    /**
     * A copy with lists of its own, so that changing the copy's lists leaves this line as it is.
     */
    @Override
    public TicketLineInfo clone() {
        try {
            // super.clone copies every field as it is, so at this point the copy still points at
            // the same three lists as this line.
            TicketLineInfo line = (TicketLineInfo) super.clone();
            // Each list is rebuilt from the original's elements; a null original list makes new
            // ArrayList throw NullPointerException here.
            line.listIngredients = new ArrayList<>(listIngredients);
            line.listSupplements = new ArrayList<>(listSupplements);
            line.listProducts = new ArrayList<>(listProducts);
            return line;
        } catch (CloneNotSupportedException ex) {
            // The class implements Cloneable, so super.clone does not throw; the branch only logs
            // the exception and returns null.
            Logger.getLogger(TicketLineInfo.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}

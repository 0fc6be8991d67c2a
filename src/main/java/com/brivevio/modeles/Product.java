/*
 * A product's id, name, sell price, tax category id, printer id and ref_web, fixed at construction
 * and read through getters.
 */
package com.brivevio.modeles;

public class Product {

    private int id;
    private String name;
    private double price_sell;
    private int taxcategoryid;
    private int printerID;
    private String ref_web;

    /**
     * TicketLineInfo copies only the id, name and ref_web out of a Product, so price_sell,
     * taxcategoryid and printerID are not carried into a line by that constructor.
     */
    public Product(int id, String name, double price_sell, int taxcategoryid, int printerID, String ref_web) {
        this.id = id;
        this.name = name;
        this.price_sell = price_sell;
        this.taxcategoryid = taxcategoryid;
        this.printerID = printerID;
        this.ref_web = ref_web;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice_sell() {
        return price_sell;
    }

    public int getTaxcategoryid() {
        return taxcategoryid;
    }

    public int getPrinterID() {
        return printerID;
    }

    public String getRef_web() {
        return ref_web;
    }
}

/*
 * A product inside a ticket line, kept in TicketLineInfo's listProducts. It carries its carte's
 * id, name and ref_web, and its own product id, name, number, price, printer, quantity and
 * ref_web. All of these are set once by the constructor, and only some of them have getters.
 */
package com.brivevio.modeles;

public class ProductTicket {

    private int id;
    private int id_carte;
    private String name_carte;
    private int id_product;
    private String name_product;
    private int number_product;
    private double price_product;
    private int id_printer;
    private int quantity;
    private String ref_web_item;
    private String ref_web_carte;

    /**
     * Eleven parameters in a fixed order; id_printer and quantity are adjacent ints, and the two
     * ref_web Strings come last side by side, so swapping either pair still compiles.
     */
    public ProductTicket(int id, int id_carte, String name_carte, int id_product, String name_product,
            int number_product, double price_product, int id_printer, int quantity, String ref_web_item,
            String ref_web_carte) {
        this.id = id;
        this.id_carte = id_carte;
        this.name_carte = name_carte;
        this.id_product = id_product;
        this.name_product = name_product;
        this.number_product = number_product;
        this.price_product = price_product;
        this.id_printer = id_printer;
        this.quantity = quantity;
        this.ref_web_item = ref_web_item;
        this.ref_web_carte = ref_web_carte;
    }

    public int getId() {
        return id;
    }

    public String getName_product() {
        return name_product;
    }

    public int getNumber_product() {
        return number_product;
    }

    public double getPrice_product() {
        return price_product;
    }

    public String getRef_web_item() {
        return ref_web_item;
    }

    public String getRef_web_carte() {
        return ref_web_carte;
    }
}

/*
 * An option chosen on a ticket line and kept in TicketLineInfo's listSupplements. It carries its
 * ids, name, category, note, position number, price, printer, free count, display flags and the
 * ref_web of both the option and its category, all set once by the constructor.
 */
package com.brivevio.modeles;

public class OptionTicket {

    private int id;
    private int id_line;
    private int id_ticket;
    private int id_item;
    private String name;
    private String name_category;
    private String note;
    private int number_option;
    /**
     * Boxed, so it may be null; unboxing a null into a boolean throws NullPointerException.
     */
    private Boolean isBold;
    /**
     * A Double that may be null; getPrice returns it boxed, so adding it to a double throws
     * NullPointerException when it is null.
     */
    private Double price;
    private int id_printer;
    private int number_free;
    private boolean separate;
    private boolean multiple_category;
    private String ref_web;
    private String ref_web_category;

    /**
     * Sixteen parameters in a fixed order; the adjacent ints and the adjacent Strings still
     * compile when two of them are swapped.
     */
    public OptionTicket(int id, int id_line, int id_ticket, int id_item, String name, String name_category,
            String note, int number_option, Boolean isBold, Double price, int id_printer, int number_free,
            boolean separate, boolean multiple_category, String ref_web, String ref_web_category) {
        this.id = id;
        this.id_line = id_line;
        this.id_ticket = id_ticket;
        this.id_item = id_item;
        this.name = name;
        this.name_category = name_category;
        this.note = note;
        this.number_option = number_option;
        this.isBold = isBold;
        this.price = price;
        this.id_printer = id_printer;
        this.number_free = number_free;
        this.separate = separate;
        this.multiple_category = multiple_category;
        this.ref_web = ref_web;
        this.ref_web_category = ref_web_category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads number_option under a name without the underscore that the field keeps.
     */
    public int getNumberOption() {
        return number_option;
    }

    public Double getPrice() {
        return price;
    }

    public int getNumber_free() {
        return number_free;
    }

    public String getRef_web() {
        return ref_web;
    }
}

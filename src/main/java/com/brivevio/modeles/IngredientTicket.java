/*
 * An ingredient attached to a ticket line and kept in TicketLineInfo's listIngredients. It is
 * identified by its own id and by id_line, id_ticket and id_item, and carries a name, a category,
 * a note, a printer and a ref_web. The constructor sets all of them once, and only id and ref_web
 * can be read back.
 */
package com.brivevio.modeles;

public class IngredientTicket {

    private int id;
    private int id_line;
    private int id_ticket;
    private int id_item;
    private String name;
    private String name_category;
    private String note;
    private int id_printer;
    private String ref_web;

    public IngredientTicket(int id, int id_line, int id_ticket, int id_item, String name, String name_category,
            String note, int id_printer, String ref_web) {
        this.id = id;
        this.id_line = id_line;
        this.id_ticket = id_ticket;
        this.id_item = id_item;
        this.name = name;
        this.name_category = name_category;
        this.note = note;
        this.id_printer = id_printer;
        this.ref_web = ref_web;
    }

    public int getId() {
        return id;
    }

    public String getRef_web() {
        return ref_web;
    }
}

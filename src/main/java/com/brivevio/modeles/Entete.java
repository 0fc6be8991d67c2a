/*
 * Holds everything printed at the top of a customer ticket: the till, the company identity and the
 * order. Every field is set once by the constructor, and only the company identity fields, the
 * date, the type and id_order can be read back. PrinterHelper.printRappelTickets prints the
 * company lines and then the type followed by "N°" and id_order. The company identity fields match
 * those of MarqueNFC one for one.
 */
package com.brivevio.modeles;

import java.util.Date;

/**
 * The header of a customer ticket: the till, the company and the order it is printed for.
 */
public class Entete {

    private String caissier;
    private String num_caisse;
    private String version;
    private int num_ticket;
    private String company;
    private String adresse1;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String intraTVA;
    /**
     * The Date passed in is stored as is, so a later change to that Date object also changes this
     * header and what getDate returns.
     */
    private Date date;
    private String type;
    private int nb_lines;
    private int id_order;
    private String status;
    private String footer;

    /**
     * Eighteen values in a fixed order, with long runs of String parameters side by side, so two
     * swapped arguments still compile; callers must follow the declared order.
     */
    public Entete(String caissier, String num_caisse, String version, int num_ticket, String company,
            String adresse1, String zipCode, String city, String country, String siret, String codeNAF,
            String intraTVA, Date date, String type, int nb_lines, int id_order, String status, String footer) {
        this.caissier = caissier;
        this.num_caisse = num_caisse;
        this.version = version;
        this.num_ticket = num_ticket;
        this.company = company;
        this.adresse1 = adresse1;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.intraTVA = intraTVA;
        this.date = date;
        this.type = type;
        this.nb_lines = nb_lines;
        this.id_order = id_order;
        this.status = status;
        this.footer = footer;
    }

    public String getCompany() {
        return company;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getSiret() {
        return siret;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public String getIntraTVA() {
        return intraTVA;
    }

    public Date getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public int getId_order() {
        return id_order;
    }
}

/*
 * Holds a company's name and address together with its siret, codeNAF and intraTVA, all set once
 * by the constructor and read through getters only. Its fields match the company identity part of
 * Entete one for one, so each getter feeds the matching Entete constructor parameter.
 */
package com.brivevio.modeles;

/**
 * The company that the customer tickets name in their header.
 */
public class MarqueNFC {

    private String company;
    private String adresse1;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String intraTVA;

    /**
     * All eight parameters are Strings in field order, so two swapped arguments still compile.
     */
    public MarqueNFC(String company, String adresse1, String zipCode, String city, String country, String siret,
            String codeNAF, String intraTVA) {
        this.company = company;
        this.adresse1 = adresse1;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.intraTVA = intraTVA;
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
}

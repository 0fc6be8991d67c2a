/*
 * The display flags of a supplement, isBold, separate and multiple_category, set together with an
 * id by the constructor; the id itself has no getter.
 */
package com.brivevio.modeles;

public class SupplementProduct {

    private int id;
    /**
     * Boxed, so getIsBold may return null, and a test such as if (getIsBold()) then throws
     * NullPointerException.
     */
    private Boolean isBold;
    private boolean separate;
    private boolean multiple_category;

    public SupplementProduct(int id, Boolean isBold, boolean separate, boolean multiple_category) {
        this.id = id;
        this.isBold = isBold;
        this.separate = separate;
        this.multiple_category = multiple_category;
    }

    public Boolean getIsBold() {
        return isBold;
    }

    public boolean isSeparate() {
        return separate;
    }

    public boolean isMultiple_category() {
        return multiple_category;
    }
}

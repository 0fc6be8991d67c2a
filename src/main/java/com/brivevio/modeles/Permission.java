/*
 * Wraps one permission id string, read from user_permissions, and hands it back unchanged.
 */
package com.brivevio.modeles;

public class Permission {

    private String id;

    public Permission(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

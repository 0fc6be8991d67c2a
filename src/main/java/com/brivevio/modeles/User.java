/*
 * A user's id, name and permission list, fixed at construction and built by
 * DatalogicUsers.getUserByID; toString returns the bare name.
 */
package com.brivevio.modeles;

import java.util.List;

public class User {

    private int id;
    private String name;
    private List<Permission> permissions;

    public User(int id, String name, List<Permission> permissions) {
        this.id = id;
        this.name = name;
        // The list is stored as passed, so getPermissions hands back the very list the caller
        // built.
        this.permissions = permissions;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    /**
     * The name, as the user choice lists it.
     */
    @Override
    public String toString() {
        return name;
    }
}

/*
 * Loads users together with their permissions through the statements that DatalogicSystem
 * prepares. getUserByID reads the name row and then the permission rows for one id. getUsers first
 * collects every id in name order and closes that query, then loads each user by its id.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Permission;
import com.brivevio.modeles.User;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatalogicUsers {

    /**
     * @return the user with its permissions, or null when no user has that id
     */
    public User getUserByID(String id) throws SQLException {
        // Both statements bind the same id; the permissions query only runs once the user row has
        // been found.
        try (PreparedStatement user = DatalogicSystem.prepare("SELECT name FROM users WHERE id = ?", id);
                PreparedStatement permissions = DatalogicSystem.prepare(
                        "SELECT permission_id FROM user_permissions WHERE user_id = ?", id)) {
            ResultSet rs = user.executeQuery();
            if (!rs.next()) {
                // An unknown id gives null without running the permissions query.
                return null;
            }
            String name = rs.getString("name");
            List<Permission> listPermissions = new ArrayList<>();
            rs = permissions.executeQuery();
            while (rs.next()) {
                listPermissions.add(new Permission(rs.getString(1)));
            }
            // The id string is parsed to the int the User carries; a value Integer.parseInt
            // rejects throws NumberFormatException.
            return new User(Integer.parseInt(id), name, listPermissions);
        }
    }

    public List<User> getUsers() throws SQLException {
        List<String> ids = new ArrayList<>();
        // The ids are gathered and this statement is closed before any user is loaded, so the
        // loads below never run while this result set is open.
        try (PreparedStatement statement = DatalogicSystem.prepare("SELECT id FROM users ORDER BY name")) {
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        }
        List<User> users = new ArrayList<>();
        for (String id : ids) {
            // The list keeps the name order of the id query.
            users.add(getUserByID(id));
        }
        return users;
    }
}

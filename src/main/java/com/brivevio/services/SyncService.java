/*
 * Pulls the catalogue from the till server over HTTP on port 9095. It writes the catalogue table
 * by table through DatalogicItems. It then records the server address in the database and in
 * Utils, where the rest of the program reads it.
 */
package com.brivevio.services;

import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncService {

    /**
     * The catalogue: every table of the database before tickets, but system.
     */
    private static final String[] TABLES = {"products", "cartes", "carte_products", "supplements",
        "supplement_items", "taxes", "printers", "users", "user_permissions", "marque", "ticket_avoirs"};

    /**
     * Replaces each catalogue table with the till server's, then keeps its address. An answer
     * whose error is not "OK" changes nothing.
     */
    public void synchronize(String ip, DatalogicItems dlItems) throws IOException, SQLException {
        JSONObject data;
        try (InputStream in = new URL("http://" + ip + ":9095/items/synchronize").openStream()) {
            // The whole body is read as UTF-8 JSON. An answer without an "error" key makes
            // getString throw a JSONException before any table changes.
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (!data.getString("error").equals("OK")) {
            throw new IOException(data.getString("error"));
        }
        // Tables are replaced in the order of TABLES. A failure partway leaves the earlier tables
        // replaced and the later ones as they were.
        for (String table : TABLES) {
            JSONArray rows = data.optJSONArray(table);
            // A table that the answer leaves out keeps its current rows.
            if (rows != null) {
                dlItems.replaceTable(table, rows);
            }
        }
        // This is reached only when every table was written, so a failed sync keeps the old
        // address.
        new DatalogicSystem().updateIpAddress(ip);
        Utils.ip_address = ip;
    }
}

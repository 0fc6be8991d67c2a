/*
 * Checks the menu's routes: opening the register, saving settings and reloading them, and
 * synchronising from the till server. The synchronisation cases include a refused connection and a
 * slow answer that must not freeze the screen. Each test reaches a screen by clicking its menu
 * button and reading the root of the stage's new scene.
 */
package com.brivevio.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.config.AppConfig;
import com.brivevio.procaisse.MainApp;
import com.brivevio.utils.Utils;

import com.sun.net.httpserver.HttpContext;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import tillserver.TillServer;

class MenuTest extends FxTest {

    private static Parent open(String button) throws Exception {
        click(MenuController.VIEW_MENU.getRoot(), button);
        // The clicked button swaps the stage's scene, so its root is the view just opened.
        return fx(() -> MainApp.stageMain.getScene().getRoot());
    }

    @Test
    void caisseOpensTheRegister() throws Exception {
        open("Caisse");
        assertSame(MainController.SCENE_MAIN, fx(() -> MainApp.stageMain.getScene()));
    }

    @Test
    void settingsAreSavedAcrossARestart() throws Exception {
        // Clearing the loaded properties shows the defaults, and lets the test see that a rejected
        // save writes nothing.
        AppConfig.props.clear();
        Parent view = open("Paramètres");
        assertEquals("1", text(view, "first_number_table"));
        assertEquals("20", text(view, "last_number_table"));
        // This is the address saved by the shared synchronisation in FxTest.
        assertEquals("127.0.0.1", text(view, "ip_address"));
        type(view, "promo", "Happy hour");
        type(view, "nom_tablette", "T2");
        type(view, "last_number_table", "trente");
        click(view, "Enregistrer");
        assertTrue(popups().contains("Merci de saisir un numero de table valide"));
        // A last table number that is not numeric is rejected before anything reaches the
        // properties.
        assertNull(AppConfig.props.getProperty("number.tables"));
        type(view, "last_number_table", "30");
        fx(() -> {
            ((CheckBox) view.lookup("#display_time")).setSelected(true);
            return null;
        });
        click(view, "Enregistrer");
        click(view, "Retour");
        assertSame(MenuController.VIEW_MENU, fx(() -> MainApp.stageMain.getScene()));
        // Reloads the properties from the saved file, so the second visit reads what was written,
        // as after a restart.
        AppConfig.init();
        Parent again = open("Paramètres");
        assertEquals("Happy hour", text(again, "promo"));
        assertEquals("T2", text(again, "nom_tablette"));
        assertEquals("30", text(again, "last_number_table"));
        assertTrue(fx(() -> ((CheckBox) again.lookup("#display_time")).isSelected()));
    }

    @Test
    void synchronisationFillsTheCatalogueAsksTheUserAndOpensTheRegister() throws Exception {
        sql("DELETE FROM products");
        // Cleared so the test can see that synchronising sets a user again.
        Utils.user = null;
        Parent view = open("Synchronisation");
        click(view, "Synchroniser");
        // With no address entered, the button leaves the status text empty.
        assertEquals("", text(view, "text_sync"));
        type(view, "ip_address", "127.0.0.1");
        click(view, "Synchroniser");
        // The user dialog opens on its own stage after the sync finishes. Its OK button is fired
        // as soon as it appears, and the windows are copied before iterating because firing can
        // close one.
        waitFor(() -> {
            for (Window window : new ArrayList<>(Window.getWindows())) {
                if (window instanceof Stage && ((Stage) window).getScene().getRoot() instanceof DialogPane) {
                    ((Button) ((DialogPane) ((Stage) window).getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
                    return true;
                }
            }
            return false;
        });
        waitFor(() -> MainApp.stageMain.getScene() == MainController.SCENE_MAIN);
        assertSame(MainController.SCENE_MAIN, fx(() -> MainApp.stageMain.getScene()));
        // Four product rows come back from the server after the delete.
        assertEquals(4, sql("SELECT id FROM products").size());
        assertEquals("Alice", Utils.user.getName());
    }

    @Test
    void synchronisationWithoutServerShowsTheConnectionError() throws Exception {
        // Stops the server at once. The finally block starts a new one and stores it, because the
        // other tests and the guard in FxTest rely on a running server.
        server.stop(0);
        try {
            Parent view = open("Synchronisation");
            type(view, "ip_address", "127.0.0.1");
            click(view, "Synchroniser");
            waitFor(() -> "erreur de connexion ....".equals(((Label) view.lookup("#text_sync")).getText()));
            assertEquals("erreur de connexion ....", text(view, "text_sync"));
        } finally {
            server = TillServer.start("stubs/catalogue.json");
        }
    }

    @Test
    void synchronisationLeavesTheScreenFreeWhileTheServerIsSlow() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Holds the sync request until it is released or five seconds pass, then fails it with
        // status 500 and no body.
        HttpContext slow = server.createContext("/items/synchronize", exchange -> {
            asked.countDown();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        try {
            Parent view = open("Synchronisation");
            type(view, "ip_address", "127.0.0.1");
            click(view, "Synchroniser");
            // Waiting for the request to arrive ensures the status text is read while the server
            // is still holding it.
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            long start = System.nanoTime();
            assertEquals("Synchronisaton en cours ....", text(view, "text_sync"));
            // The read goes through the FX thread, so a quick answer shows that the sync does not
            // block that thread.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
            // Releasing the handler lets the 500 come back as the connection error text.
            answer.countDown();
            waitFor(() -> "erreur de connexion ....".equals(((Label) view.lookup("#text_sync")).getText()));
            assertEquals("erreur de connexion ....", text(view, "text_sync"));
        } finally {
            // Removes this handler so it does not answer later tests.
            server.removeContext(slow);
        }
    }
}

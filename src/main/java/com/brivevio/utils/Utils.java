/*
 * Holds the state shared between screens, namely the server address and the current waiter. Also
 * holds small display helpers that size views, format amounts and units, and flash a coloured
 * message that hides itself.
 */
package com.brivevio.utils;

import com.brivevio.modeles.User;

import java.text.DecimalFormat;
import java.util.Locale;

import javafx.animation.PauseTransition;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

public class Utils {

    /**
     * The till server's address, as saved in the database.
     */
    public static String ip_address;
    /**
     * The waiter who uses the tablet.
     */
    public static User user;
    public static final String SOFT_VERSION = "1.0";
    public static final String COLOR_GREEN = "#03b598";
    public static final String COLOR_RED = "#d0021b";

    /**
     * The screen's visual bounds, which every view is sized to.
     */
    public static Rectangle2D getSize() {
        // Visual bounds leave out system bars, so a view sized to them fits beside those bars.
        return Screen.getPrimary().getVisualBounds();
    }

    /**
     * Amounts read "12.50 €".
     */
    public static String formatPrice(double price) {
        // Locale.ROOT keeps a decimal point whatever the device locale, so 12.5 gives "12.50 €".
        return String.format(Locale.ROOT, "%.2f €", price);
    }

    /**
     * Units read without decimals when they are whole: "2", "1.5".
     */
    public static String formatUnit(double unit) {
        // Uses the default locale, so the separator can be a comma. At most two decimals are kept:
        // 1.234 gives "1.23" and 2.0 gives "2".
        return new DecimalFormat("0.##").format(unit);
    }

    /**
     * Shows the text over the stage on a background of that color, and hides it after three
     * seconds.
     */
    public static void showPopupMessage(String text, Stage stage, String color) {
        Label label = new Label(text);
        label.setStyle("-fx-background-color: " + color + "; -fx-text-fill: white; -fx-font-size: 18; -fx-padding: 20;");
        Popup popup = new Popup();
        popup.getContent().add(label);
        // The popup is placed a third of the way across the stage and halfway down. Each call
        // opens its own popup, so several messages can overlap.
        popup.show(stage, stage.getX() + stage.getWidth() / 3, stage.getY() + stage.getHeight() / 2);
        PauseTransition delay = new PauseTransition(Duration.seconds(3));
        // The pause runs on the JavaFX timeline, so the hide happens on the FX thread without
        // blocking the caller.
        delay.setOnFinished(event -> popup.hide());
        delay.play();
    }
}

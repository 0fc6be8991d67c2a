/*
 * Collects a cancel reason and returns it to the order list.
 */
package com.brivevio.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

/**
 * Asks for the reason of a cancel, and hands it to the order list.
 */
public class CancelController {

    @FXML
    TextField reason;

    private MainController parentPane;

    public void init(MainController controller) {
        this.parentPane = controller;
    }

    public void valider() {
        // The order list is shown again before loadAfterCancel gets the reason text, which may be
        // empty.
        back();
        parentPane.getSUIVI_ORDER().loadAfterCancel(reason.getText());
    }

    public void back() {
        parentPane.loadView(parentPane.getVIEW_SUIVI(), true);
    }
}

package com.brivevio.controllers;

import com.brivevio.dao.DatalogicItems;
import com.brivevio.services.SyncService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class SynchronisationController {

    private Stage stage;
    private DatalogicItems dlItems;

    @FXML
    Label text_sync;
    @FXML
    TextField ip_address;

    public void init(Stage stage) {

        this.stage = stage;
        dlItems = new DatalogicItems();
    }

    /**
     * Does nothing when the address field is empty; a blank but non-empty address is still tried.
     */
    public void synchronisation() {
        if (!ip_address.getText().isEmpty()) {
            text_sync.setText("Synchronisaton en cours ....");
            //Create Runnable for thread ,it's implementation of what thread will do  
            Runnable syncTask = new Runnable() {
                public void run() {
                    // Everything inside runs on the JavaFX thread, which the label and scene
                    // changes require. synchronize also runs there, not on the started thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SyncService syncService = new SyncService();
                                syncService.synchronize(ip_address.getText(), dlItems);
                                MainController.show(stage);

                            } catch (IOException ex) {
                                text_sync.setText("erreur de connexion ....");
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (SQLException ex) {
                                text_sync.setText("db " + ex.getMessage());
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                text_sync.setText(ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            };

            //start thread 
            new Thread(syncTask).start();

        }

    }
}

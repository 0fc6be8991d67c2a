/*
 * Runs a synchronisation against the address typed by the user, on a new thread so the JavaFX
 * thread is not blocked. The worker calls SyncService with the shared DatalogicItems, then hands
 * the outcome back to the JavaFX thread. There, success opens the main view on the stored stage
 * and a failure is shown in the status label. init must run first, because it stores the stage and
 * creates the DatalogicItems the worker uses.
 */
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
    /**
     * Created in init and used by the background thread during synchronize.
     */
    private DatalogicItems dlItems;

    @FXML
    Label text_sync;
    @FXML
    TextField ip_address;

    public void init(Stage stage) {

        this.stage = stage;
        dlItems = new DatalogicItems();
    }

    public void synchronisation() {
        // With an empty field, nothing happens: the label is not changed and no thread starts.
        if (!ip_address.getText().isEmpty()) {
            text_sync.setText("Synchronisaton en cours ....");
            // The text is copied before the thread starts, so later edits to the field do not
            // reach a running sync; each click with a non-empty field starts another thread.
            String address = ip_address.getText();
            //Create Runnable for thread ,it's implementation of what thread will do  
            Runnable syncTask = new Runnable() {
                public void run() {
                    // synchronize runs on the started thread. What follows runs on the JavaFX
                    // thread, which the label and scene changes require.
                    Exception error = null;
                    try {
                        SyncService syncService = new SyncService();
                        syncService.synchronize(address, dlItems);
                    } catch (Exception ex) {
                        error = ex;
                    }
                    // The final copy is needed because error is reassigned, and the inner Runnable
                    // can only capture an effectively final variable.
                    final Exception failure = error;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (failure != null) {
                                    // Rethrowing sends the worker's failure through the same catch
                                    // chain as MainController.show. An IOException shows the
                                    // connection message, an SQLException shows "db " plus its
                                    // message, and anything else shows its own message.
                                    throw failure;
                                }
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

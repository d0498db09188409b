package com.quaranor.bgc.gui;

import com.quaranor.bgc.utils.Log;
import com.quaranor.bgc.utils.Settings;

import java.awt.Window;
import java.util.Locale;

import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class QuaraNorBGC_GUIApp extends SingleFrameApplication {
    /**
     * Stays null until startup has run.
     */
    public static QuaraNorBGC_GUIView mainView; //Main app view
    private final static Log logger = new Log(Logger.getLogger(
            QuaraNorBGC_GUIApp.class.getName()));

    public static boolean debugMode = false; //Debug mode flag


    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // Runs before any component is built, so the view gets Nimbus. If Nimbus is not installed
        // the default look and feel stays, and a failure is only logged.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info :
                    UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        // Startup runs on the event dispatch thread, so this names that thread in logs.
        Thread.currentThread().setName("EDT"); //Event dispatch thread
        Settings.load();
        Locale current = Settings.getLocale();
        logger.debug("Current locale: " + current.toString());
        // The saved locale must become the default before the view is built, so resources and
        // formatting use it.
        Locale.setDefault(current);
        mainView = new QuaraNorBGC_GUIView(this);
        show(mainView);
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Here it does nothing.
     */
    @Override
    protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of QuaraNorBGC_GUIApp
     */
    public static QuaraNorBGC_GUIApp getApplication() {
        return Application.getInstance(QuaraNorBGC_GUIApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(QuaraNorBGC_GUIApp.class, args);
    }

    public static ResourceMap getResourceMap(Class cls) {
        return (Application.getInstance(QuaraNorBGC_GUIApp.class).
                getContext().getResourceMap(cls));
    }

    public static ResourceMap getResourceMap() {
        return (Application.getInstance(QuaraNorBGC_GUIApp.class).
                getContext().getResourceMap(QuaraNorBGC_GUIApp.class));
    }
}

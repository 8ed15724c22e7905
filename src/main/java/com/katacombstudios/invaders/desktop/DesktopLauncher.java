/*
 * Starts the desktop build: it sets dev mode from the first argument and installs the platform
 * scene. It then opens a fixed 1280x800 window, capped at 60 frames a second, that runs
 * InvadersGame.
 */
package com.katacombstudios.invaders.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import app.core.Scene;
import app.game.GameConfig;
import com.katacombstudios.invaders.InvadersGame;
import platform.PlatformStandIn;

/**
 * Desktop start: a 1280x800 window; run with assets/ as the working directory. The argument
 * "debug" turns on the debug menu.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        // Dev mode is on only when the first argument is exactly "debug"; the length check keeps
        // an empty argument list from being read out of bounds.
        GameConfig.devMode = args.length > 0 && args[0].equals("debug");
        Scene.setCurrent(new PlatformStandIn());
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Invaders");
        config.setWindowedMode(1280, 800);
        config.setResizable(false);
        // the game steps in fixed 16 ms and its popups read a tap in the frame it happens, so frames
        // must not come faster than the steps (Xvfb has no vsync)
        config.setForegroundFPS(60);
        new Lwjgl3Application(new InvadersGame(), config);
    }
}

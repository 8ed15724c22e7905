/*
 * Sets up the shared services in a fixed order on create, routes all input to one TouchInput and
 * opens the menu screen; pause writes the player's save. GameConfig and Assets come first, then
 * the factory definitions, the popup stack and the save, and only then the batch, input and first
 * screen.
 */
package com.katacombstudios.invaders;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

import app.game.Assets;
import app.game.GameConfig;
import app.game.TouchInput;
import loaders.Factory;
import playerdata.PlayerData;
import popup.PopupManager;
import screens.MenuScreen;

/**
 * The game: starts what the screens rely on and opens the main menu. The platform scene must be
 * set with Scene.setCurrent before create runs.
 */
public class InvadersGame extends Game {
    public SpriteBatch batch;
    public TouchInput touchInput;

    @Override
    public void create() {
        GameConfig.init();
        Assets.load();
        // the definitions come before the save, whose reset copies Factory's pilot
        Factory.loadDefinitions();
        // A fresh popup stack is made before any screen exists, because screens such as the hangar
        // push popups from their constructors.
        PopupManager.stack = new ArrayList<>();
        PlayerData.init();
        batch = new SpriteBatch();
        touchInput = new TouchInput();
        // Input is routed before the first screen opens, so that screen's first touch already
        // reaches touchInput.
        Gdx.input.setInputProcessor(touchInput);
        setScreen(new MenuScreen(this, false));
    }

    /** libGDX pauses the game when its window closes or the app leaves the screen: the save is written then. */
    @Override
    public void pause() {
        super.pause();
        PlayerData.saveFileData();
    }
}

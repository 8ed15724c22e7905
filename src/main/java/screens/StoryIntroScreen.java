/*
 * Plays a story intro as a slideshow of three frames loaded by MenuLoader. Each frame lasts
 * duration seconds, with its image faded in and out through fadeCurve and its HUD element drawn in
 * between. Touching speeds time up sevenfold, and Back, Escape or F1 jump to the end. After the
 * third frame the screen switches to nextScreen, replacing a GameScreen with a fresh instance.
 */
package screens;

import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.ScreenAdapter;
import com.katacombstudios.invaders.InvadersGame;

import java.util.ArrayList;

import playerdata.PlayerData;

public final class StoryIntroScreen extends ScreenAdapter
{
    ArrayList<HudElement> frames;
    ArrayList<Animator> sprites;
    InvadersGame game;
    /**
     * Index into both frames and sprites; reaching 3 ends the screen.
     */
    int frameIndex=0;
    float timer;
    float duration=7.0f;
    float fadeTime=0.5f;
    boolean storyComplete;
    
    ShapeRenderer shapeRenderer;
    com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    com.badlogic.gdx.math.Vector3 touchPoint;

    com.badlogic.gdx.graphics.OrthographicCamera camera;
    com.badlogic.gdx.graphics.Color tint=new com.badlogic.gdx.graphics.Color();
    ScreenAdapter nextScreen;
 
    /**
     * Brightness for each hundredth of a frame: it rises by 0.025 per step to 1.0 at index 40,
     * holds 1.0 through index 60, then falls to 0.025 at index 99.
     */
    float[] fadeCurve={
    0.000f, 0.025f, 0.050f, 0.075f, 0.100f, 0.125f, 0.150f, 0.175f, 0.200f, 0.225f,
    0.250f, 0.275f, 0.300f, 0.325f, 0.350f, 0.375f, 0.400f, 0.425f, 0.450f, 0.475f,
    0.500f, 0.525f, 0.550f, 0.575f, 0.600f, 0.625f, 0.650f, 0.675f, 0.700f, 0.725f,
    0.750f, 0.775f, 0.800f, 0.825f, 0.850f, 0.875f, 0.900f, 0.925f, 0.950f, 0.975f,
    1.000f, 
    1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
    1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
    0.975f, 0.950f, 0.925f,
    0.900f, 0.875f, 0.850f, 0.825f, 0.800f, 0.775f, 0.750f, 0.725f, 0.700f, 0.675f,
    0.650f, 0.625f, 0.600f, 0.575f, 0.550f, 0.525f, 0.500f, 0.475f, 0.450f, 0.425f,
    0.400f, 0.375f, 0.350f, 0.325f, 0.300f, 0.275f, 0.250f, 0.225f, 0.200f, 0.175f,
    0.150f, 0.125f, 0.100f, 0.075f, 0.050f, 0.025f};
 
    /**
     * MenuLoader's buttons become the frames and its images the per-frame sprites, so the file
     * must provide at least three of each.
     */
    public StoryIntroScreen(InvadersGame game, String file, ScreenAdapter nextScr)
    {
        nextScreen=nextScr;
        GameConfig.updateScreenSize();
        frames=new ArrayList<HudElement>();
        sprites=new ArrayList<Animator>();

        shapeRenderer=new ShapeRenderer();
        this.game=game;
        batch=new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        touchPoint=new com.badlogic.gdx.math.Vector3();
        // A screen-sized camera centered on the middle of the screen, so the view covers
        // 0..screenWidth by 0..screenHeight.
        camera=new com.badlogic.gdx.graphics.OrthographicCamera(GameConfig.screenWidth, GameConfig.screenHeight);
        camera.position.set(GameConfig.screenWidth/2, GameConfig.screenHeight/2, 0);
     
        MenuLoader.loadMenu(file);
        frames=MenuLoader.buttons;
        sprites=MenuLoader.images;
        
        frameIndex = 0;
        // Only files whose name contains story_0_intro start music.
        if(file.contains("story_0_intro"))
            Assets.playMusic("story1.ogg");
        
    }
 
    @Override
    public final void render(float delta)
    {
        float brightness=0.0f;

        com.badlogic.gdx.graphics.GL20 gl = Gdx.gl;
        gl.glClearColor(0, 0, 0, 1.0f);
        gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);
        long timeMs = System.currentTimeMillis();

        //the Back, Escape and F1 keys skip the story
        boolean shouldContinue = Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.BACK) || Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.ESCAPE) || Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F1);
        if(shouldContinue)
        {
            // Forcing timer to duration makes the end-of-frame branch run below, and frameIndex 2
            // then becomes 3, which leaves the screen.
            timer=duration;
            frameIndex=2;//skip to the last frame and exit
        }
        
        // Tapping or holding runs time seven times faster, so a 7-second frame passes in 1 second.
        boolean fastForward = Gdx.input.justTouched() || Gdx.input.isTouched();
        if(fastForward)
            delta *= 7;
        
        timer+=delta;
        
        
        
        batch.begin();
        if(timer >= duration)
        {
            // Zeroes the packed color of all four vertices, every fifth float starting at 2, which
            // blanks this image before moving to the next frame.
            float[] vertices=sprites.get(frameIndex).clip.getKeyFrame(0f).getVertices();         
            vertices[2] = 0;
            vertices[7] = 0;
            vertices[12] = 0;
            vertices[17] = 0;           
            frameIndex++;
            // storyComplete is set only when the highest world is 1 and the last frame has passed.
            if(PlayerData.getFileData().getHighestWorld() == 1 && frameIndex > 2)
                storyComplete = true;
            timer=0f;
        }
        else if(timer >= fadeTime && timer <= duration - fadeTime)
        {
            // The HUD element is drawn only between fadeTime and duration minus fadeTime, which is
            // 0.5 to 6.5 seconds by default.
            camera.update();

            game.batch.setProjectionMatrix(camera.combined);
            batch.setProjectionMatrix(camera.combined); // the batch this screen draws with
            frames.get(frameIndex).draw(delta, batch);
        }
        
        // The batch is ended before switching, because render returns here without reaching the
        // end call below.
        if(frameIndex == 3)
        {
            if(nextScreen.getClass() == GameScreen.class)
                nextScreen = new GameScreen(game);
            batch.end();
            game.setScreen(nextScreen);
            return;
        }
        
        Animator anim=sprites.get(frameIndex);
        float lerp = timer / duration;
        // Maps elapsed time to a curve index 0..99: 3.5 s of a 7 s frame gives 50 and full
        // brightness, and 0.7 s gives 10 and 0.25.
        int i = (int) (timer * 100 / duration);
        brightness=(float) Math.sin(lerp * Math.PI);
        brightness = fadeCurve[i];
        // Alpha takes the same value, so the image fades in transparency as well as darkness.
        tint.set(brightness, brightness, brightness, brightness);
        anim.clip.getKeyFrame(timer).setColor(tint);
        
        
        anim.draw(batch, null);

        batch.end();
    }

    /** Left for the next screen: the batch and renderer are released after this frame. */
    @Override
    public void hide()
    {
        Gdx.app.postRunnable(() -> {
            batch.dispose();
            shapeRenderer.dispose();
        });
    }
}

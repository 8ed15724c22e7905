/*
 * Runs the main menu. The constructor loads layouts through MenuLoader, picks buttons by name and
 * may queue the policy popup. render then advances the current Scene, mirrors its busy state on
 * the login button, sends a touch to the reset dialog, the popup stack or the button under it, and
 * fades the story sprite before renderScene draws. Toggle buttons write straight into
 * PlayerData.getFileData(), and updateMenuLabels reads those flags back each frame to pick their
 * images. The debug-only actions reshape the save through the fill and buy helpers, which charge
 * summed ProgressTables costs.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.ScreenAdapter;

import java.util.ArrayList;
import java.util.Date;

import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import com.katacombstudios.invaders.InvadersGame;
import app.upgrades.ProgressTables;
import playerdata.PlayerData;
import playerdata.SaveData;
import popup.ConfirmPopup;
import popup.PolicyPopup;
import popup.PopupManager;

/**
 * Main menu screen. It builds its buttons and images from menu/menu.tmx, adds the
 * menu/menu_debug.tmx layout when GameConfig.devMode is set, and each frame handles input, cycles
 * the story images and draws.
 */
public final class MenuScreen extends ScreenAdapter {
	ShapeRenderer shapeRenderer;
	InvadersGame game;
	SpriteBatch spriteBatch;
	Vector3 touchPoint;
	OrthographicCamera camera;
	ArrayList<HudElement> buttons = new ArrayList<HudElement>();
	ArrayList<Animator> sprites = new ArrayList<Animator>();
	HudElement fontButton;
	HudElement spacepediaButton;
	HudElement autofireButton;
	HudElement soundButton;
	HudElement musicButton;
	HudElement vibrationButton;
	HudElement loginButton;
	HudElement debugButton;
	HudElement startButton;
	HudElement exitButton;
	HudElement moreGamesButton;
	HudElement currentMillisLabel;
	float elapsed;
	/**
	 * Set from the constructor's login argument; while false, the first frame in which the scene
	 * is busy calls onTouch once and sets it true.
	 */
	boolean loginHandled = false;
		
	float[] offsets = new float[]{4, 0, 4};
	Animator storySprite;
	/**
	 * Index 0 to 8 over nine story clips named story_<frame/3>_intro<frame%3>, so frame 5 plays
	 * story_1_intro2.
	 */
	int storyFrame = 0;
	int storyFrameCount = 9;
	int stageIndex = StageId.FIRST;
	/**
	 * Seconds each story image stays up; the fade in render spans this whole interval.
	 */
	float storyInterval = 8;
	/**
	 * One Color instance reused for the story fade on every frame.
	 */
	Color tint = new Color();
	float fadeSpeed = 3;
	
	/**
	 * Created inactive; the reset button activates it, and render wipes the save once it reports
	 * confirmed.
	 */
	private ConfirmPopup resetDialog;

	public MenuScreen (InvadersGame game, boolean login)
	{
		GameConfig.updateScreenSize();
		shapeRenderer = new ShapeRenderer();
		this.game = game;
		spriteBatch = new SpriteBatch();
        touchPoint = new Vector3();
        camera = new OrthographicCamera(GameConfig.screenWidth, GameConfig.screenHeight);
        // Centring the camera on half the screen size makes world coordinates run from 0 to the
        // screen width and height, which the layout bounds use.
        camera.position.set(GameConfig.screenWidth/2, GameConfig.screenHeight/2, 0);
        // MenuLoader hands back its results in static lists, so the debug buttons are copied into
        // debugButtons before being merged into buttons.
        MenuLoader.loadMenu("menu/menu.tmx");
		// buttons and sprites refer to the loader's own lists, so addAll below grows those same
		// lists.
		buttons = MenuLoader.buttons;
		sprites = MenuLoader.images;
		
		if(GameConfig.devMode)
		{
			MenuLoader.loadMenu("menu/menu_debug.tmx");
        	ArrayList<HudElement> debugButtons = new ArrayList<HudElement>();
	        debugButtons.addAll(MenuLoader.buttons);
	        sprites.addAll(MenuLoader.images);
	        
	        // fontButton is taken only from the debug layout, so it stays null unless
	        // GameConfig.devMode is set.
	        for (final HudElement button : debugButtons) {
	        	if(button.name.equals("current_font"))fontButton = button;
	        }
	        buttons.addAll(debugButtons);
		}
		
		// These lookups run over the merged list; render compares touched elements against these
		// fields by identity.
		spacepediaButton = MenuLoader.findButton(buttons, "spacepedia");
		
		autofireButton = MenuLoader.findButton(buttons, "autofire");
		soundButton = MenuLoader.findButton(buttons, "sound");
		musicButton = MenuLoader.findButton(buttons, "music");
		vibrationButton = MenuLoader.findButton(buttons, "vibration");
		loginButton = MenuLoader.findButton(buttons, "login");
		debugButton = MenuLoader.findButton(buttons, "debug");
		startButton = MenuLoader.findButton(buttons, "start");
		exitButton = MenuLoader.findButton(buttons, "exit");
		moreGamesButton = MenuLoader.findButton(buttons, "moregames");
		currentMillisLabel = MenuLoader.findButton(buttons, "currentMillis");
		// The second image in the layout is the story sprite, so the layout needs at least two
		// images.
		storySprite = sprites.get(1);
		
		resetDialog = new ConfirmPopup(Assets.translate("RESET_ACCOUNT_TITLE"), Assets.translate("RESET_ACCOUNT_TEXT"));
		resetDialog.active = false;
		
		// hintLevel 0: the policy question has not been answered yet. PolicyPopup keeps the answer.
		if(PlayerData.getFileData().hintLevel == 0){
			PopupManager.push(new PolicyPopup(Assets.translate("POLICY_TITLE"), Assets.translate("POLICY_TEXT")));
		}
		
		// Sets the toggle images before the first frame is drawn.
		updateMenuLabels();
		
		// On the first construction introShown is set after onBack, so later constructions take
		// the signedIn branch instead.
		if(PlayerData.getFileData().introShown == false){
			Scene.current().onBack();
			PlayerData.getFileData().introShown = true;
		}else if(PlayerData.getFileData().signedIn == true){
			Scene.current().onBack();
		}
		
		Assets.playMusic("menu.ogg");
		// The one-argument constructor passes true, which skips the onTouch call in render.
		loginHandled = login;
	}
	
	public MenuScreen (InvadersGame game)
	{
		this(game, true);
	}
	
	/**
	 * Three stage ids, 1 to 3; stageIndex starts at FIRST.
	 */
	public static final class StageId
    {
    	public static final int FIRST = 1;
    	public static final int SECOND = 2;
    	public static final int THIRD = 3;
    	
    	private static final int[] ALL = new int[] {FIRST, SECOND, THIRD};
    	
    	protected StageId() {}
    }
	
	/**
	 * Draw order decides what covers what: layout images, then buttons in one batch, then the
	 * reset dialog, debug outlines and finally the top popup over everything.
	 */
	private void renderScene(float delta)
	{
		GL20 gl = Gdx.gl;
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		camera.update();
		game.batch.setProjectionMatrix(camera.combined);
		spriteBatch.setProjectionMatrix(camera.combined); // the batch this screen draws with
		spriteBatch.begin();
		for(final Animator a : sprites){
			a.draw(spriteBatch, null);
		}
		
		// The currentMillis label appears only in layouts that define it; it shows the raw
		// milliseconds and the matching Date on two lines.
		if(currentMillisLabel != null){
			currentMillisLabel.setText(""+ PlayerData.currentMillis + "\n" + new Date(PlayerData.currentMillis));
		}
		
		for(final HudElement element : buttons){
			element.draw(delta, spriteBatch);
		}
		spriteBatch.end();
		
		resetDialog.draw(delta, spriteBatch);
		
		if(GameConfig.debug){
			drawDebugShapes();
		}
		
		PopupManager.drawTop(delta, spriteBatch);
	}
	
	/**
	 * Outlines every button and draws a line box around each image, each with its own begin and
	 * end.
	 */
	private void drawDebugShapes() {
		for(final HudElement element : buttons){
			element.drawOutline(shapeRenderer);
		}
		
		for(final Animator sprite : sprites){
			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
			shapeRenderer.rect(sprite.posX, sprite.posY, sprite.width, sprite.height);
			shapeRenderer.end();
		}
	}

	@Override
	public void show() {
		Assets.playMusic("menu.ogg");
	}

	@Override
    public void render (float delta) {
        // The scene advances before its busy state is read, so the login button reflects this
        // frame's state.
        Scene.current().advance(delta);
        
        // A busy scene counts as signed in: the flag is written to the save data on every frame,
        // and the button text and trailing animation follow it.
        if(Scene.current().isBusy() == true){
        	if(loginHandled == false){
        		loginHandled = true;
        		Scene.current().onTouch();
        	}
        	
        	PlayerData.getFileData().signedIn = true;
        	String loggedIn = Assets.translate("LOGGED_IN");
        	// Texts longer than 9 characters are cut to 9 and get "...", so a 12-character
        	// translation shows its first 9 characters followed by the dots.
        	if(loggedIn.length() > 9){ 
        		loggedIn = loggedIn.substring(0, 9) + "...";
        	}
        	loginButton.setText(loggedIn);
        	loginButton.setTrailingAnimation("menu_login");
        }else{
        	PlayerData.getFileData().signedIn = false;
        	loginButton.setText(Assets.translate("LOGGED_OUT"));
        	loginButton.setTrailingAnimation("menu_logout");
        }
        
		// Only one input path runs per frame: an active reset dialog comes first, then any popup,
		// and only then a fresh touch on the buttons.
		if(resetDialog.active == true){
			resetDialog.update(delta, camera);
			
			// After a confirmed reset the data is saved at once and the dialog's flags are
			// cleared, so the next touch opens a fresh dialog.
			if(resetDialog.confirmed == true){
				PlayerData.resetAll();
				PlayerData.saveFileData();
				resetDialog.active = false;
				resetDialog.confirmed = false;
			}
		}else if(PopupManager.hasPopups() == true){
			PopupManager.updateTop(delta, camera);
		}else if(Gdx.input.justTouched()){
			// Converts screen pixels, whose y runs downward, into the camera's world coordinates
			// used by the button bounds.
			camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				
			for(final HudElement element : buttons){
				if(element.containsPoint(touchPoint.x, touchPoint.y)){
					if(element == startButton){
		    			Assets.playSound("button");
		    			game.setScreen(new EpisodeMenuScreen(game));
		    			// render dims a key frame of the shared story clips, so they are set back
		    			// to white before another screen can show them.
		    			resetStoryTints();
		    			Scene.current().render();
		            }else if(element == spacepediaButton){
		            	Assets.playSound("button");
		        		game.setScreen(new SpacepediaScreen(game));
		        		resetStoryTints();
		        		Scene.current().render();
		            }else if(element == exitButton){
		    			Assets.playSound("button");
		            	Gdx.app.exit();
		            }else if(element == autofireButton){
		            	// The toggles only flip a stored flag; updateMenuLabels later in this
		            	// frame swaps the button image.
		            	PlayerData.getFileData().autoFireEnabled = !PlayerData.getFileData().autoFireEnabled;
		            }else if(element == soundButton){
		            	PlayerData.getFileData().setSoundEnabled(!PlayerData.getFileData().soundEnabled);
		            }else if(element == musicButton){
		            	PlayerData.getFileData().setMusicEnabled(!PlayerData.getFileData().musicEnabled);
		            }else if(element == vibrationButton){
						PlayerData.getFileData().vibrationEnabled = !PlayerData.getFileData().vibrationEnabled;
		            }else if(element == moreGamesButton){
		            	Scene.current().update();
		            }else if(element == loginButton){
		            	// Same as the DOWN key below: a busy scene gets onDispose, an idle one
		            	// onBack.
		            	if(Scene.current().isBusy()){
		            		 Scene.current().onDispose();
		            	}else{
		            		Scene.current().onBack();
		            	}
		            }else if(element.name.equals("reset")){
		            	if(resetDialog.active == false){
		            		resetDialog.active = true;
		            	}
		            }else{
			            // The remaining keys are debug actions and run only while
			            // GameConfig.devMode is set.
			            if(GameConfig.devMode == true){
			            	if(element.name.equals("resetUpgrades")){
			            		PlayerData.getFileData().reset();
			            	}else if(element.name.equals("reset_stages")){
							  PlayerData.getFileData().clearProgress();
			            	}else if(element.name.equals("unlock_stage")){
								PlayerData.getFileData().autoPilotEnabled = false;
			            		// Finds the lowest world whose progress is below 13 and completes
			            		// the level at progress minus one, so world 0 at progress 5
			            		// completes level 4; only one level is completed per touch.
			            		for(int i = 0; i < 3; i++){
									if(PlayerData.getFileData().getWorldProgress(i) < 13){
				            			PlayerData.getFileData().currentWorld = i;
				            			PlayerData.getFileData().currentLevel = PlayerData.getFileData().getWorldProgress(i)-1;
				            			PlayerData.getFileData().completeLevel();
				            			break;
				            		}
			            		}
			            	}else if(element.name.equals("money1000")){
								PlayerData.getFileData().addReward(1000, SaveData.Reward.GATHERED_CREDITS);
			            	}else if(element.name.equals("loadTime")){
			            		// The file is read as a whole number of seconds and multiplied by
			            		// 1000, so a file holding 60 sets 60000 ms before the date check
			            		// runs.
			            		PlayerData.currentMillis = 1000L*Long.parseLong(Gdx.files.external("asd.txt").readString());
			            		PlayerData.checkCurrentDate();
			            	}else if(element.name.equals("money20")){
								PlayerData.getFileData().addReward(20, SaveData.Reward.GATHERED_CREDITS);
			            	}else if(element.name.equals("debug")){
			            		GameConfig.devMode = !GameConfig.devMode;
			    			}else if(element.name.equals("episode2")){
			    				SaveData f = PlayerData.getFileData();
								f.autoPilotEnabled = false;
								f.reset();
								f.clearProgress();
								// Levels are filled and upgrades bought only when world 1 still
								// reports progress after clearProgress.
								if(f.getWorldProgress(1) > 0){
									fillStageRows(f);
									buyBaseUpgrades(f);
								}
			    			}else if(element.name.equals("episode3")){
			    				SaveData f = PlayerData.getFileData();
								f.autoPilotEnabled = false;
								f.reset();
								f.clearProgress();
								fillStageColumns(f);
								buyBaseUpgrades(f);
								buyEpisodeThreeUpgrades(f);
			    			}else if(element.name.equals("current_font")){
			    				// Switching theme reloads every button's font from its own
			    				// fontName, so all buttons change together.
			    				Assets.nextTheme();
			    				for (final HudElement button : buttons) {
			    					button.font = Assets.getFont(button.fontName);
			    				}
			    			}
			            }
		            }

				}
			}
		}
		// DOWN is checked after the touch handling on every frame, even while a popup or the
		// dialog is open.
		if(Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.DOWN)){
			if(Scene.current().isBusy() == true){
        		Scene.current().onDispose();
        	}else{
        		Scene.current().onBack();
        	}
		}else if(Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ENTER)){
			Assets.playSound("button");
			game.setScreen(new EpisodeMenuScreen(game));
			resetStoryTints();
			Scene.current().render();
		}
		
		updateMenuLabels();
		elapsed += delta;
		
		// Every storyInterval seconds the next frame is chosen and wrapped at 9; highest world 1
		// limits it to frames 0 to 2 and world 2 to 0 to 5, so in world 1 frame 2 moves to 3 and
		// drops back to 0.
		if(elapsed >= storyInterval){
			storyFrame = (storyFrame+1)%storyFrameCount;
			if(PlayerData.getFileData().getHighestWorld() == 1 && storyFrame > 2){
				storyFrame = 0;
			}else if(PlayerData.getFileData().getHighestWorld() == 2 && storyFrame > 5){
				storyFrame = 0;
			}
			String animationName = "story_" +(storyFrame/3)+"_intro"+(storyFrame%3);	
			storySprite.setClip(Assets.animations.get(animationName));
			// Resetting elapsed restarts the fade, so each new image starts dark.
			elapsed = 0;
		}
		
		// brightness is sin(pi * elapsed / 8): 0 at the switch, 1 at 4 seconds and back to 0 at 8;
		// at 2 seconds it is about 0.707. Alpha follows the same curve.
		double t = elapsed/storyInterval;
		t *= Math.PI;
		float brightness = (float)Math.sin(t);
		tint.set(brightness, brightness, brightness, brightness);
		// The tint is written onto a shared key frame of the clip, which is why resetStoryTints
		// runs before leaving.
		storySprite.clip.getKeyFrame(elapsed).setColor(tint);
		
		renderScene(delta);
    }

	/**
	 * Sets key frame 0 of all nine story clips back to opaque white, using the same naming as
	 * render.
	 */
	private void resetStoryTints() {
		for(int i = 0; i < storyFrameCount; i++){
			int chapter = i/3;
			int frame = i%3;
			String animationName = "story_" +chapter+"_intro"+frame;	
			Assets.animations.get(animationName).getKeyFrame(0).setColor(1,1,1,1);
		}
	}
	
	/**
	 * Charges each level at its cost before the increment. Main and secondary rise together until
	 * either reaches 6, so from 0 each is charged costs 0 to 5. Wing rises two levels per pass
	 * until it reaches at least 4. Then engine and hangar rise one level, each defense and each
	 * rocket type and slot two. Four quest flags are set, the rocket, missile and plasma levels
	 * are put back to 1 after being charged for, and the sum is spent.
	 */
	private static void buyEpisodeThreeUpgrades(SaveData f) {
		int total = 0;
		int leveledUnits = 6;
		for(int i = 0; i < leveledUnits; i++){
			if((f.upgrades.mainLevel >= 6 || f.upgrades.secondaryLevel >= 6)){
				break;
			}
			total += ProgressTables.weaponCosts[f.upgrades.secondaryLevel++];
			total += ProgressTables.weaponCosts[f.upgrades.mainLevel++];
		}
		leveledUnits = 6;
		for(int i = 0; i < leveledUnits; i++){
			if(f.upgrades.wingLevel >= 4){
				break;
			}
			total += ProgressTables.weaponCosts[f.upgrades.wingLevel++];
			total += ProgressTables.weaponCosts[f.upgrades.wingLevel++];
		}
		total += ProgressTables.engineCosts[f.stats.level++];
		total += ProgressTables.playerCosts[f.hangar.level++];
		total += ProgressTables.weaponCosts[f.defenses.plateLevel++];
		total += ProgressTables.weaponCosts[f.defenses.plateLevel++];
		total += ProgressTables.weaponCosts[f.defenses.generatorLevel++];
		total += ProgressTables.weaponCosts[f.defenses.generatorLevel++];
		total += ProgressTables.weaponCosts[f.defenses.shieldLevel++];
		total += ProgressTables.weaponCosts[f.defenses.shieldLevel++];
		total += ProgressTables.rocketCosts[f.resources.rocketLevel++];
		total += ProgressTables.rocketCosts[f.resources.rocketLevel++];
		total += ProgressTables.rocketCosts[f.resources.missileLevel++];
		total += ProgressTables.rocketCosts[f.resources.missileLevel++];
		total += ProgressTables.rocketCosts[f.resources.plasmaLevel++];
		total += ProgressTables.rocketCosts[f.resources.plasmaLevel++];
		total += ProgressTables.weaponCosts[f.resources.rocketSlots++];
		total += ProgressTables.weaponCosts[f.resources.rocketSlots++];
		total += ProgressTables.weaponCosts[f.resources.missileSlots++];
		total += ProgressTables.weaponCosts[f.resources.missileSlots++];
		
		f.questFlag8 = true;
		f.questFlag6 = true;
		f.questFlag5 = true;
		f.questFlag7 = true;
		
		f.resources.rocketLevel = f.resources.missileLevel = f.resources.plasmaLevel = 1;
		f.spendCredits(total);
	}

	/**
	 * Works world by world: in world 0 it completes up to 12 levels while progress stays below 13,
	 * then moves to world 1 and world 2.
	 */
	private static void fillStageColumns(SaveData f) {
		for(int i = 0; i < 3; i++){
			f.currentWorld = i;
			for(int j = 0; j < 12; j++){
				if(f.getWorldProgress(i) < 13){
					f.currentLevel = f.getWorldProgress(i)-1;
					f.completeLevel();
				}
			}
		}
	}

	/**
	 * Each of 12 passes completes one level in the lowest world still below 13 progress, then
	 * breaks, so the 12 completions go to the first unfinished world before any later one.
	 */
	private static void fillStageRows(SaveData f) {
		for(int j = 0; j < 12; j++){
			for(int i = 0; i < 3; i++){
				f.currentWorld = i;
				if(f.getWorldProgress(i) < 13){
					f.currentLevel = f.getWorldProgress(i)-1;
					f.completeLevel();
					break;
				}
			}
		}
	}

	/**
	 * Main and secondary are charged at their current levels and then raised together until either
	 * reaches 4; from 1 and 1 that charges costs 1, 2 and 3 twice each. Then one level each of
	 * engine, hangar, the three defenses and both slot kinds, and the sum is spent.
	 */
	private static void buyBaseUpgrades(SaveData f) {
		int total = 0;
		int leveledUnits = 4;
		for(int i = 0; i < leveledUnits; i++){
			if((f.upgrades.mainLevel >= 4 || f.upgrades.secondaryLevel >= 4)){
				break;
			}
			total += ProgressTables.weaponCosts[f.upgrades.secondaryLevel];
			total += ProgressTables.weaponCosts[f.upgrades.mainLevel];
			f.upgrades.mainLevel++;
			f.upgrades.secondaryLevel++;
		}
		total += ProgressTables.engineCosts[f.stats.level++];
		total += ProgressTables.playerCosts[f.hangar.level++];
		total += ProgressTables.weaponCosts[f.defenses.plateLevel++];
		total += ProgressTables.weaponCosts[f.defenses.generatorLevel++];
		total += ProgressTables.weaponCosts[f.defenses.shieldLevel++];
		total += ProgressTables.weaponCosts[f.resources.rocketSlots++];
		total += ProgressTables.weaponCosts[f.resources.missileSlots++];
		f.spendCredits(total);
	}
	
	
	/**
	 * Keeps the toggle button images in step with the stored settings. The autofire button
	 * reflects autoFireEnabled.
	 */
	private void updateMenuLabels(){
		// Called from the constructor and at the end of every render, so a toggle touched this
		// frame shows its new image when this frame is drawn.
		if(PlayerData.getFileData().autoFireEnabled == true){
			autofireButton.setAnimation("menu_autofire_on");
		}else{
			autofireButton.setAnimation("menu_autofire_off");
		}
		
		if(PlayerData.getFileData().soundEnabled == true){
			soundButton.setAnimation("menu_sound_on");
		}else{
			soundButton.setAnimation("menu_sound_off");
		}
		
		if(PlayerData.getFileData().musicEnabled == true){
			musicButton.setAnimation("menu_music_on");
		}else{
			musicButton.setAnimation("menu_music_off");
		}
		
		if(PlayerData.getFileData().vibrationEnabled == true){
			vibrationButton.setAnimation("menu_vibration_on");
		}else{
			vibrationButton.setAnimation("menu_vibration_off");
		}
	}

	/** Left for another screen: its batch and renderer are released after this frame, which may still draw. */
	@Override
	public void hide() {
		Gdx.app.postRunnable(() -> {
			spriteBatch.dispose();
			shapeRenderer.dispose();
		});
	}
}

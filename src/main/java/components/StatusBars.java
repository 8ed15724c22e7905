/*
 * Draws the HUD's segmented bars for shield, hull and generator beside their icons, plus one
 * single-segment life bar per boss or ally enemy depending on the level type. Every bar goes
 * through drawSegments, which sets the projection and opens and closes its own filled
 * ShapeRenderer batch, so each bar is a separate batch. Segment counts come from the player's
 * upgrade levels, and each segment stands for a fixed amount of life or charge.
 */
package components;

import app.game.GameConfig;
import app.game.HudElement;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import loaders.Level.LevelType;

import playerdata.PlayerData;

public final class StatusBars 
{
	Color primaryBarColor = new Color( 0.1015625f, 0.21484375f, 0.43359375f, 1 );
	Color darkBarColor = new Color( 0.0f, 0.046875f, 0.07421875f, 1 );
	Color cyanBarColor = new Color( 0.0f, 0.671875f, 0.92578125f, 1 );
	
	Color greenBarColor = new Color( 0.015625f, 0.30078125f, 0.0625f, 1 );
	Color orangeBarColor = new Color( 0.46875f, 0.06640625f, 0.03515625f, 1 );
	Color brightGreenColor = new Color( 0.0f, 1.0f, 0.0f, 1 );
	
	Color purpleBarColor = new Color( 0.5078125f, 0.046875f, 0.4375f, 1 );
	Color darkPurpleColor = new Color( 0.3515625f, 0.0f, 0.28125f, 1 );
	Color pinkColor = new Color( 0.97265625f, 0.33984375f, 0.953125f, 1 );

	Color redBarColor = new Color( 0.5078125f, 0.046875f, 0.046875f, 1 );
	Color crimsonColor = new Color( 0.546875f, 0.046875f, 0.125f, 1 );
	Color roseColor = new Color( 0.97265625f, 0.1640625f, 0.2421875f, 1 );
	
	ShapeRenderer renderer;
	OrthographicCamera camera;
	
	HudElement shieldInfo;
	HudElement generatorInfo;
	HudElement hullInfo;
	float spacing = 10;	
	float barX;
	float barY;  
	public float barWidth;
	public float barHeight;  
	
	public StatusBars( ShapeRenderer renderer, OrthographicCamera camera, HudElement shieldIcon, HudElement generatorIcon, HudElement hullIcon )
	{
		this.renderer = renderer;
		this.camera = camera;
		this.shieldInfo = shieldIcon;
		this.generatorInfo = generatorIcon;
		this.hullInfo = hullIcon;
		
		spacing = 10;
		
		// Bars are offset from each icon's position by one icon width plus spacing horizontally
		// and by an eighth of the icon height, scaled, vertically.
		barX = shieldInfo.bounds.width + spacing;
		barY = ( shieldInfo.bounds.height / 8 ) * GameConfig.scaleY;
		barWidth = 12f * GameConfig.scaleX;
		barHeight = 20f * GameConfig.scaleY;		
	}
	
	public final void drawSegments( 
			float x, 
			float y,
			float width,
			float height,
			int segments,
			float amount, 
			float max, 
			Color background,
			Color empty,
			Color filled )
	{
		renderer.setProjectionMatrix( camera.combined );
		renderer.begin( ShapeType.Filled );
		
		float spacing = 2;

		// If the player's shield is missing, the batch is ended before returning so begin and end
		// stay paired; this skips every bar, not only the shield.
		if ( GameScreen.playerShip.shield == null )
		{
			renderer.end( );
			return;
		}
		
		// Widths are tripled here, so callers pass a third of the drawn segment width; the
		// background length uses the tripled value.
		width *= 3f;
		
		if ( background != null )
		{
			renderer.setColor( background );
			renderer.rect( 
					x, 
					y, 
					segments * width + ( segments - 1 ) * spacing, 
					height );
		}
		
		for ( int i = 0; i < segments; i++ )
		{
			float segmentX = ( width + spacing ) * i + x;
			
			renderer.setColor( empty );
			renderer.rect( segmentX, y, width, height );
			
			// Segment i is full once amount reaches (i + 1) * max and otherwise partly filled by
			// (amount % max) / max; with max 20 and amount 45 over three segments, the first two
			// are full and the third is 5 / 20 = 25% filled.
			if ( amount >= ( i + 1 ) * max )
			{
				renderer.setColor( filled );
				renderer.rect( segmentX, y, width, height );
			}
			else if ( amount > ( i ) * max )
			{
				renderer.setColor( filled );
				renderer.rect( segmentX, y, ( amount % max ) / max * width, height );
			}
		}
		
		renderer.end( );
	}
	
	public final void draw(  )
	{		
		renderer.setProjectionMatrix( camera.combined );
		
		int hangarLevel = PlayerData.getFileData().hangar.level;
		
		if ( PlayerData.getFileData().defenses.shieldLevel > 0 || hangarLevel > 0 )
		{
			// The shield shows shieldLevel + hangarLevel segments of 20 points each and is skipped
			// when both levels are 0.
			drawSegments( 
					barX + shieldInfo.bounds.x, 
					barY + shieldInfo.bounds.y, 
					barWidth, 
					barHeight, 
					PlayerData.getFileData().defenses.shieldLevel + hangarLevel, 
					GameScreen.playerShip.shield.life, 
					20, 
					primaryBarColor,
					darkBarColor,
					cyanBarColor );
		}
		
		drawSegments( 
				barX + hullInfo.bounds.x, 
				barY + hullInfo.bounds.y, 
				barWidth, 
				barHeight, 
				PlayerData.getFileData().defenses.plateLevel + hangarLevel + 1, 
				GameScreen.playerShip.life, 
				20, 
				greenBarColor,
				orangeBarColor,
				brightGreenColor );
		
		// The generator bar has rocketSlots + 2 segments of 100 each, unlike the 20 used for
		// shield and hull.
		drawSegments( 
				barX + generatorInfo.bounds.x, 
				barY + generatorInfo.bounds.y, 
				barWidth, 
				barHeight, 
				PlayerData.getFileData().resources.rocketSlots + 2,
				GameScreen.playerShip.generator.life, 
				100, 
				purpleBarColor,
				darkPurpleColor,
				pinkColor );
	
		if ( GameScreen.level.type == LevelType.BOSS )
		{
			for( int i = 0; i < GameScreen.bossList.size( ); i++ )
			{
				Ship boss = GameScreen.bossList.get( i );
				// Boss i is placed using enemyLifeBars entry i, so enemyLifeBars needs at least as
				// many entries as bossList; with one segment and max set to maxLife the fill is
				// simply life / maxLife.
				HudElement info = GameScreen.enemyLifeBars.get( i );
				
				drawSegments( 
						barX + info.bounds.x, 
						barY + info.bounds.y, 
						6 * barWidth, 
						barHeight * 2, 
						1, 
						boss.life, 
						boss.maxLife, 
						redBarColor,
						crimsonColor,
						roseColor );
			}
		}
		
		if ( GameScreen.level.type == LevelType.ALLY )
		{
			for( int i = 0; i < GameScreen.allyEnemies.size( ); i++ )
			{
				Ship ship = GameScreen.allyEnemies.get( i );
				HudElement info = GameScreen.enemyLifeBars.get( i );
				
				drawSegments( 
						barX + info.bounds.x, 
						barY + info.bounds.y, 
						3 * barWidth, 
						barHeight, 
						1, 
						ship.life, 
						ship.maxLife, 
						greenBarColor,
						orangeBarColor,
						brightGreenColor );
			}
		}
		
		renderer.end( );
	}

}

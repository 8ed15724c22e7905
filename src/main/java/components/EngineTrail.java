/*
 * Scrolls a pair of stacked background clips and any number of side decoration clips downward, and
 * animates a field of 1024 falling particles that move only in the WARP and COOLDOWN phases.
 * setPaths must run before update, which uses currentPath and nextPath without null checks. Each
 * update derives the scroll speed from the player's level, keeps nextPath one frame height above
 * currentPath and swaps the two once currentPath has scrolled out. startWarp and startCooldown
 * both restart the shared countdown and recolour the particles, and the countdown finishing is
 * what returns COOLDOWN to IDLE.
 */
package components;

import app.game.Animator;
import app.game.GameConfig;
import boss.ai.Pools;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;

import loaders.PlacedSprite;
import playerdata.PlayerData;

public final class EngineTrail 
{
	public float progress;
	public Animator currentPath;
	public Animator nextPath;
	boolean linked;
	float speed = 4.65f;
	
	public Phase phase = Phase.IDLE;
	public int particleCount = 1024;
	/**
	 * Counts placements across all particles and wraps at 1024; placeParticle uses it to pick the
	 * particle's row above the screen, and colour choice reads it too, so every placement shifts
	 * the palette index.
	 */
	int spawnIndex = 0;
	int columns = 6;
	
	int colorCount = 6;
	/**
	 * Indexed by spawnIndex % colorCount, so colorCount must not exceed the length of this array
	 * or of dimColors.
	 */
	Color[] colors = new Color[ ]{
			new Color( 0f, 0f, 1f, 1f ), 
			new Color( 1f, 1f, 1f, 1f ),
			new Color( 0.1f, 0.1f, 1f, 1f ), 	
			new Color( 0.2f, 0.1f, 1f, 1f ), 
			new Color( 0.7f, 0.7f, 1f, 1f ),
			new Color( 0.3f, 0.3f, 1f, 1f )			
			};
	
	Color[] dimColors = new Color[ ]{
		new Color( 0.0f + 0f, 0.0f + 0f, 0.0f + 0.2f, 0.8f ), 
		new Color( 0.0f + 0.2f, 0.0f + 0.2f, 0.0f + 0.2f, 0.8f ),
		new Color( 0.0f + 0.07f, 0.0f + 0.07f, 0.0f + 0.2f, 0.8f ), 	
		new Color( 0.0f + 0.14f, 0.0f + 0.07f, 0.0f + 0.2f, 0.8f ), 
		new Color( 0.0f + 0.2f, 0.0f + 0.2f, 0.0f + 0.3f, 0.8f ),
		new Color( 0.0f + 0.1f, 0.0f + 0.1f, 0.0f + 0.3f, 0.8f )			
		};
	
	// ----- 	particles  -----
	
	private final Pool<Particle> particlePool = new Pool<Particle>()
	{
		public final Particle newObject( )
		{
			return new Particle( );
		}
	};
	
	public final class Particle implements Pool.Poolable
	{
		public Vector2 position = Pools.vectorPool.obtain( );
		public Color color;
		public float scale;
		public float wobble;
		
		float fallSpeed;
		
		public Particle(  )
		{
			color = new Color( 0, 0, 1f, 1f );
		}
		
		@Override
		public void reset( )
		{
			// libGDX Pool.free calls reset, so freeing a particle also moves it back above the
			// screen.
			placeParticle( this );
		}	
		
	}
	
	public ArrayList<Particle> particles;

	public Effect countdown;
	
	public ArrayList<Animator> leftPaths;
	public ArrayList<Animator> rightPaths;
	
	// the index of each speeds list mathces the index of their respective paths list
	ArrayList<Float> leftSpeeds; 
	ArrayList<Float> rightSpeeds;
	
	public enum Phase
	{ IDLE, COOLDOWN, WARP }
	
	public EngineTrail(  )
	{
		particleCount = 1024;
		
		particles = new ArrayList<Particle>( );
		
		for( int i = 0; i < particleCount; i++ )
		{
			Particle p = particlePool.obtain( );
			// Colour is picked before placeParticle increments spawnIndex, whereas assignColors
			// picks it after, so a particle can land on the next palette entry once colours are
			// reassigned.
			p.color = colors[ spawnIndex % colorCount ];

			placeParticle( p );
			
			p.scale = GameConfig.random.nextFloat( ) * 6	 + 1;
			p.wobble = GameConfig.random.nextInt( 150 ) + 50;
			
			p.fallSpeed = GameConfig.random.nextFloat( ) * 5000 + 2000;
			
			particles.add( p );
		}
		
		countdown = new Effect( Effect.Mode.SECOND );
		
		leftPaths = new ArrayList<>( );
		rightPaths = new ArrayList<>( );
		
		leftSpeeds = new ArrayList<>( );
		rightSpeeds = new ArrayList<>( );
	}
	
	final void placeParticle( Particle particle )
	{
		particle.position.x = GameConfig.random.nextInt( GameConfig.screenWidth - 4 ) + 2;
		// Rows of six stack 20 units apart above the top edge, with up to 19 units of jitter;
		// spawnIndex 13 gives row 2, so y is between screenHeight + 45 and screenHeight + 64.
		particle.position.y = GameConfig.screenHeight + 5f + spawnIndex / columns * 20f + GameConfig.random.nextInt( 20 );
		
		spawnIndex++;
		
		if ( spawnIndex >= 1024 )
		{
			spawnIndex = 0;
		}
	}
	
	public final void update( float delta )
	{
		// Each stats.level step adds 10% to the base 4.65, so level 3 gives 6.045. This runs
		// every frame, so the 465 set by startWarp or startCooldown lasts only until the next
		// update.
		speed = PlayerData.getFileData().stats.level * 0.10f * 4.65f + 4.65f;	
		
		currentPath.advance( delta );
		
		currentPath.posY -= speed * delta;
		
		float clipPrevY = currentPath.posY;
		float clipHeight = currentPath.clip.getKeyFrame( currentPath.stateTime ).getHeight( );
		
		nextPath.advance( delta );
		// Placing nextPath one frame height above currentPath makes the two clips tile without a
		// gap while they scroll.
		nextPath.posY = currentPath.posY + clipHeight;
		
		// True once currentPath has dropped more than its own frame height below zero, meaning it
		// is fully off the bottom.
		if ( clipPrevY < -clipHeight )
		{	
			// When linked, the clip leaving the screen takes on nextPath's clip before being moved
			// to the top, so that clip repeats; otherwise the two original clips keep alternating.
			if ( linked )
			{	
				currentPath.setClip( nextPath.clip );
			}
			
			// swap
			Animator temp = currentPath;
			currentPath = nextPath;
			nextPath = temp;
		}
		
		switch ( phase )
		{
		case COOLDOWN:
			countdown.update( delta );
			
			for( int i = 0; i < particleCount; i++ )
			{
				Particle p = particles.get( i );
				
				p.position.y -= p.fallSpeed * delta;
				
				// wobble acts as an extra margin, so a particle is recycled only after falling
				// that far past the bottom edge.
				if ( p.position.y + p.wobble < 0 )
				{
					particlePool.free( p );
				}	
			}
			
			if ( countdown.isFinished( ) )
			{
				progress = 1;
				phase = Phase.IDLE;
				speed = 4.65f;
			}
			break;
		
		case WARP:			
			countdown.update( delta );
			for( int i = 0; i < particleCount; i++ )
			{
				Particle p = particles.get( i );
				
				// Warp particles fall at 45% of their fallSpeed and are re-placed at the top when
				// they leave, so the field keeps looping until the phase changes.
				p.position.y -= p.fallSpeed * delta * 0.45f;
				
				if ( p.position.y + p.wobble < 0 )
				{
					p.reset( );
				}	
			}
			
			break;
		}
		
		for( int i = 0; i < leftPaths.size( ); i++ )
		{
			Animator a = leftPaths.get( i );
			a.advance( delta );			
			// Each side path moves by its own PlacedSprite velocity plus the shared scroll speed;
			// addLeftPaths fills leftPaths and leftSpeeds together, which keeps their indexes
			// aligned.
			a.posY -= leftSpeeds.get( i ) * delta;
			a.posY -= speed * delta;
		}
		
		for( int i = 0; i < rightPaths.size( ); i++ )
		{
			Animator a = rightPaths.get( i );
			a.advance( delta );
			a.posY -= rightSpeeds.get( i ) * delta;
			a.posY -= speed * delta;
		}
	}

	public final void addRightPaths( ArrayList<PlacedSprite> paths )
	{
		for( PlacedSprite s : paths )
		{
			Animator a = new Animator( s.name, false, s.scale );
			a.posX = s.x;
			a.posY = s.y;
			rightPaths.add( a );
			rightSpeeds.add( s.velocity );
		}
	}
	
	public final void addLeftPaths( ArrayList<PlacedSprite> paths )
	{
		for( PlacedSprite s : paths )
		{
			Animator a = new Animator( s.name, false, s.scale );
			a.posX = s.x;
			a.posY = s.y;
			leftPaths.add( a );
			leftSpeeds.add( s.velocity );
		}
	}
	
	public final void setPaths( String currentPathClip, String nextPathClip, boolean linked )
	{
		// The clip named hiperspace is replaced by 1blackpixel for both paths, whatever
		// nextPathClip was.
		if( currentPathClip.equals( "hiperspace" ) )
		{
			currentPathClip = "1blackpixel";
			nextPathClip = "1blackpixel";
		}
		
		Vector2 size = Pools.vectorPool.obtain( );
		size.x = 106.666664f;
		size.y = 66.666664f;
		
		this.linked = linked;
		
		currentPath = new Animator( currentPathClip, false );
		nextPath = new Animator( nextPathClip, false );
		currentPath.scale = 1f;
		nextPath.scale = 1f;
		currentPath.posX = 0;
		currentPath.posY = 0;
		
		nextPath.posX = 0;
		nextPath.posY = 0;
	}
	
	private void useDefaultColors( )
	{		
		assignColors( colors );
	}
	
	private void assignColors( Color[] palette )
	{
		for( int i = 0; i < particleCount; i++ )
		{
			Particle p = particles.get( i );

			placeParticle( p );
			
			p.color = palette[ spawnIndex % colorCount ];
		}
	}
	
	public final void reset( )
	{
		useDefaultColors( );
		
		leftPaths.clear( );
		leftSpeeds.clear( );
		
		rightPaths.clear( );
		rightSpeeds.clear( );
		
		phase = Phase.IDLE;
		
		if ( currentPath != null )
			currentPath.stateTime = 0;
		if ( nextPath != null )
			nextPath.stateTime = 0;
		
		progress = 0;
	}

	public final void startWarp( )
	{
		phase = Phase.WARP;
		countdown.reset( );
		speed = 465f;
		assignColors( dimColors );
	}
	
	public final void startCooldown( )
	{
		phase = Phase.COOLDOWN;
		countdown.reset( );
		speed = 465f;
		useDefaultColors( );
	}
}

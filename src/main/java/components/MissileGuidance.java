/*
 * Moves an active body a fixed step toward the point (106.67, 66.67) on each update and, after
 * shutdownDelay seconds of activity, deactivates it with a one-time effect on GameScreen's enemies
 * and projectiles. body must be assigned before active is set, since update uses it without
 * checks.
 */
package components;

import app.game.Animator;
import app.game.Assets;
import playerdata.PlayerData;

public final class MissileGuidance 
{
	private final GameScreen world;

	public Effect indicator;
	public Animator body;
	
	public float shutdownDelay = 2f;
	public float cooldown = 5f;
	/**
	 * age grows on every update whether or not the guidance is active, starting from the cooldown
	 * value.
	 */
	public float age = 5f;
	public String launchSound = "missile";
	public String shutdownSound = "shieldshutdown";
	public boolean active = false;
	public boolean disabled = false;
	public float steerFactor = 0.35f;
	public float elapsed = 0;
	
	public MissileGuidance( GameScreen world )
	{
		this.world = world;
		this.indicator = new Effect( "1whitepixel", 1, Effect.Mode.FIRST );
	}
	
	public final void update( float delta )
	{
		age += delta;

		if ( active )
		{	
			this.body.advance( delta );
			Animator animator = this.body;
			// position serves as a scratch direction: normalising it and scaling by steerFactor
			// gives a step of 0.35 units per update regardless of delta or distance.
			animator.position.x = 106.666664f - animator.posX;
			animator.position.y = 66.666664f - animator.posY;
			animator.position.nor( );
			animator.position.scl( steerFactor );
			animator.posX += animator.position.x;
			animator.posY += animator.position.y;
			elapsed += delta;
			
			// After shutdownDelay seconds this runs only once, because of disabled. It damages
			// enemies in the play area and removes enemy projectiles.
			if ( elapsed >= shutdownDelay && disabled == false )
			{					
				Assets.playSound( shutdownSound );
				active = false;
				disabled = true;				
				indicator.reset( );
				
				// damage enemies in the play area and clear enemy projectiles
				for( Ship enemy : world.enemies )
				{
					if ( enemy.inPlayArea )
					{
						enemy.takeDamage( PlayerData.getFileData().bombs.getDamage( ) );
					}
				}
				
				for( int i = 0; i < world.projectiles.size( ); i++ )
				{
					Projectile p = world.projectiles.get( i );
					
					if ( p.isPlayer == false )
					{
						world.removeProjectile( p, false );
						i--;
					}
				}
			}
		}
	}
}

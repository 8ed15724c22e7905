package components;

public final class ItemEffect 
{
	enum EffectKind { FIRE, FREEZE, IMMUNE }
	
	boolean expired;
	EffectKind effectType;
	float duration;
	float lifetime;
	
	/**
	 * FIRE and FREEZE last 8, IMMUNE 7. Any other type leaves effectType null.
	 */
	public ItemEffect( Item item )
	{
		switch( item.type )
		{
		case FIRE:
			this.effectType = EffectKind.FIRE;
			this.lifetime = 8;
			break;
			
		case FREEZE:
			this.effectType = EffectKind.FREEZE;
			this.lifetime = 8;
			break;
			
		case IMMUNE:
			this.effectType = EffectKind.IMMUNE;
			this.lifetime = 7;
			break;
		}
		// the values above are the durations; the age counts up from 0 towards them
		this.duration = this.lifetime;
		this.lifetime = 0;
	}
}

/*
 * Absorbs damage into a regenerating life pool. hit subtracts damage, returns the overflow past
 * zero as an int and restarts the regeneration delay. update refills life per unit of delta once
 * regenerationDelay has passed, capped at initialLife. The strings name the animations and sounds
 * to use.
 */
package components;

public class Shield {

    public float regenerationSpeed;
    public float regenerationDelay;
    public float initialLife;
    public float life;

    float elapsed;

    public String anmHit;
    public String anmAlive;
    public String anmProjectileHit;
    public String anmShutdown;
    public String sndHit;
    public String sndShutdown;

    public Shield(Shield shield) {

        regenerationSpeed = shield.regenerationSpeed;
        regenerationDelay = shield.regenerationDelay;
        initialLife = shield.initialLife;
        life = shield.life;
        anmHit = shield.anmHit;
        anmAlive = shield.anmAlive;
        anmProjectileHit = shield.anmProjectileHit;
        anmShutdown = shield.anmShutdown;
        sndHit = shield.sndHit;
        sndShutdown = shield.sndShutdown;

    }

    public void  update(float delta) {

        elapsed += delta;

        if ( elapsed >= regenerationDelay ) {
            life += regenerationSpeed * delta;
            life = Math.min(life, initialLife);
        }

    }

    /**
     * Life 3 hit by 5 goes to -2, so 2 is returned and life is set to 0; the cast truncates, so
     * life 3.5 hit by 5 returns 1.
     */
    public int hit(int damage) {

        life -= damage;

        int rest = 0;

        if ( life < 0 ) {
            rest = ( int ) - life;
            life = 0;
        }

        elapsed = 0;


        return rest;
    }
}

/*
 * Keeps a regenerating energy pool. use spends whole units only when enough life remains and
 * restarts the delay. update refills life at regenerationSpeed per unit of delta once
 * regenerationDelay has passed, capped at initialLife.
 */
package components;

public class Generator {

    public float regenerationSpeed;
    public float regenerationDelay;
    public float initialLife;
    public float life;

    float elapsed;



    /**
     * elapsed is not copied, so a copy starts its regeneration delay from zero.
     */
    public Generator(Generator generator) {
        this.regenerationSpeed = generator.regenerationSpeed;
        this.regenerationDelay = generator.regenerationDelay;
        this.initialLife = generator.initialLife;
        this.life = generator.life;

    }

    public void update(float delta) {

        elapsed += delta;

        if (elapsed >= regenerationDelay ) {
            life += regenerationSpeed * delta;
            life = Math.min(life, initialLife);
        }

    }

    public boolean use(int value) {

        if( value > life)
            return false;

        life -= value;
        elapsed = 0;
        return true;

    }

}

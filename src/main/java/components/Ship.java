/*
 * Models one ship, player or enemy. The constructor copies a ShipDef into fields, builds a dynamic
 * physics body through PhysicsWorld and looks up its animations in Assets. Each frame, update
 * advances timers, cloaking, projectile behaviors and item effects, queues any knockback as an
 * impulse and ticks the weapons, generator and shield; draw then renders the sprite and its
 * overlays from that state. takeDamage lets the shield absorb damage before life drops, and
 * weapons must be attached through the setters, which stamp owner, collision bits and damage buff
 * on them, before fireWeapon or tryFireAll use them.
 */
package components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;

import boss.ai.Pools;
import app.game.Animator;
import app.game.Assets;
import app.game.FrameAnimation;
import app.game.GameConfig;
import loaders.ShipDef;
import loaders.SpawnGroup;

public class Ship {

    public String behavior;
    public String name;
    public boolean isMothership2;
    public boolean player = false;
    public boolean boss;
    public boolean inPlayArea;
    public Body body;
    public int life;
    public int collisionDamage;
    public int maxLife;
    public float maxSpeed;
    public int score;
    public FrameAnimation aliveAnimation;
    String anmType;
    public FrameAnimation deathAnimation;
    public FrameAnimation damagedAnimation;
    public FrameAnimation damagedEffectAnimation;
    public int damagedPercentage;
    public int damagedLife;
    public FrameAnimation freezeAnimation;
    public FrameAnimation lightingAnimation;
    public FrameAnimation attackBuffAnimation;
    public FrameAnimation immuneAnimation;
    Weapon weapon1;
    public float offsetX;
    public float offsetY;

    public ArrayList<ItemEffect> effects;
    ArrayList<Animator> finishedEffects;
    ArrayList<Animator> activeEffects;
    public Generator generator;
    public Shield shield;
    public Animator shieldEffect;
    public FrameAnimation engineAnimation;
    public String deathSound;
    Item.TYPE dropType;
    int dropChance;
    public SpawnGroup shipSpawn;
    public String spawnRoute;
    public float cloakDuration;
    public float visibleDuration;
    public boolean rotationEnabled;
    public boolean isImmune;
    public String spawnOnDeath;
    public String spawnOnDeathRoute;
    public String spawnOnDeathBehavior;
    public boolean canCloak;
    public boolean solid = true;
    public float behaviorDuration = 1f;
    public boolean isMothership3;
    public boolean hidden;
    public boolean damaged;
    public boolean fireBoosted;
    public boolean invulnerable;
    public boolean marked;
    // "mothership1" marker set by LevelLoader, like isMothership2 and isMothership3 for mothership2 and 3
    public boolean isMothership1;
    // movement flags and timers the boss strategies set
    public float speedX;
    public float speedY;
    public float speedZ;
    public boolean speedLocked;
    public boolean pendingTurn;
    public float stateTime;
    float behaviorTime=0;
    float shakeOffset = 0;
    float immuneTime = 0;
    public float knockbackScale=1;
    Vector2 position;
    float hitFlashTimer;
    boolean hitFlash;
    float hitFlashDuration = 0.1f;
    float fireInterval = 0.2f;
    float fireTimer;
    public Vector2 knockback;
    public int shotCount=0;
    public int shotsPerBurst = 1;
    Weapon weapon2;
    Weapon weapon3;
    Weapon weapon4;
    Weapon weapon5;
    Weapon deathWeapon;
    Weapon specialWeapon;
    public float hitTimer;
    Animator hitEffect;
    public float cloakTimer;
    public boolean cloaked;
    public float cloakAlpha;
    Projectile.BEHAVIOR projectileBehavior;
    Color shieldTint;
    public Ship() {

    }

    public Ship(ShipDef def, Vector2 position, String spawnRoute) {
        short category;
        short mask;
        this.name = def.name;
        this.boss = name.contains("boss");
        this.player = def.isPlayer;
        if (player) this.inPlayArea = true;
        this.solid = def.isSolid;
        // Category and mask are collision bits. The player (1) meets bits 2 and 8, which are solid
        // enemies and enemy projectiles. An enemy (2 if solid, otherwise 32) meets bits 1 and 4,
        // which are the player and player projectiles, as set in attachWeapon.
        if (player) {
            category = 1;
            mask = 10;
        } else {
            category = (short) (solid ? 2 : 32);
            mask = 5;
        }
        this.body = PhysicsWorld.createBody(position.x, position.y, def.width, def.height, BodyDef.BodyType.DynamicBody, category, mask, this, def.rotationEnabled);
        this.offsetX = def.offsetx;
        this.offsetY = def.offsety;
        // A nonzero currentLife lets a ship start partly damaged. maxLife still comes from
        // def.life, so the damaged threshold and the shield brightness are measured against the
        // full value.
        if (def.currentLife != 0) {
            this.life = def.currentLife;
        } else {
            this.life = def.life;
        }
        this.collisionDamage = def.collisionDamage;
        this.maxLife = def.life;
        // Definition velocity is scaled by 0.3, so a velocity of 10 gives a maxSpeed of 3, which
        // is also the amplitude of the SHAKE sway.
        this.maxSpeed = def.velocity*.3f;
        this.score = def.score;
        this.aliveAnimation = Assets.animations.get(def.anmAlive);
        this.anmType = def.anmType;
        // When anmType is given, it must name a libGDX Animation.PlayMode constant, because
        // valueOf throws on any other string.
        if (anmType != null) {
            aliveAnimation.playMode = Animation.PlayMode.valueOf(anmType);
        }
        deathAnimation = Assets.animations.get(def.anmDeath);
        deathAnimation.playMode = Animation.PlayMode.NORMAL;
        damagedAnimation = Assets.animations.get(def.anmDamaged);
        damagedEffectAnimation = Assets.animations.get(def.anmDamagedEffect);
        damagedPercentage = def.damagedPercentage;
        // This uses integer arithmetic: maxLife 250 at 30 percent gives 75, and maxLife 33 at 30
        // gives 9 because 990/100 truncates. update switches to the damaged sprite once life falls
        // to this value.
        damagedLife = maxLife * damagedPercentage / 100;
        freezeAnimation = Assets.animations.get("buff_freeze");
        lightingAnimation = Assets.animations.get("buff_lighting");
        attackBuffAnimation = Assets.animations.get("buff_attack");
        immuneAnimation = Assets.animations.get("buff_immune");
        effects = new ArrayList<>();
        finishedEffects = new ArrayList<>();
        activeEffects = new ArrayList<>();
        if (def.generator != null) {
            generator = new Generator(def.generator);
        }
        if (def.shield != null) {
            shield = new Shield(def.shield);
            if (def.shield.anmAlive != null) {
                // The shield's idle animation is kept as a looping Animator. It is advanced in
                // update and drawn only while the shield has life.
                shieldEffect = new Animator(def.shield.anmAlive, false);
                shieldEffect.clip.playMode = Animation.PlayMode.LOOP;
            }
        }
        if (def.anmEngine != null) {
            engineAnimation = Assets.animations.get(def.anmEngine);
        }
        this.deathSound = def.sndDeath;
        this.dropType = def.dropType;
        this.dropChance = def.dropChance;
        this.shipSpawn = def.shipSpawn;
        this.spawnRoute = spawnRoute;
        this.cloakDuration = def.cloakDuration;
        this.visibleDuration = def.visibleDuration;
        this.rotationEnabled = def.rotationEnabled;
        this.isImmune = def.isImmune;
        this.spawnOnDeath = def.spawnOnDeath;
        this.spawnOnDeathRoute = def.spawnOnDeathRoute;
        this.spawnOnDeathBehavior = def.spawnOnDeathBehavior;
        this.canCloak = def.canCloak;
        // The tint Color is allocated only for shielded ships and is reused on each draw.
        if (shield != null) shieldTint = new Color();
    }

    public final void update(float delta) {
        // While hitTimer is positive, the rest of update is skipped. stateTime, timers, effects
        // and weapons all pause until the countdown reaches zero.
        if (hitTimer > 0) {
            hitTimer -= delta;
            return;
        } else {
            stateTime += delta;
        }
        if (!damaged) {
            // Crossing damagedLife takes effect once. The damaged flag makes drawSprites use
            // damagedAnimation, and a looping damaged-effect animator is added that follows the
            // body.
            if (life <= damagedLife) {
                damaged = true;
                if (damagedEffectAnimation != null) {
                    Animator anim = new Animator(damagedEffectAnimation);
                    anim.looping = true;
                    activeEffects.add(anim);
                }
            }
        }
        if (fireBoosted) {
            // When fire-boosted, the fire timer fills 1.7 times faster, so a 0.2 s interval is reached
            // after about 0.12 s.
            fireTimer += 1.7f * delta;
        } else {
            fireTimer += delta;
        }
        // hitFlash is set by takeDamage and stays on for 0.1 s of update time, during which draw
        // uses the hit shader.
        if (hitFlash) {
            hitFlashTimer += delta;
            if (hitFlashTimer >= hitFlashDuration) {
                hitFlashTimer = 0;
                hitFlash = false;
            }
        }
        // Cloaking alternates between two phases, cloaked for cloakDuration and then visible for
        // visibleDuration, and cloakTimer restarts at each switch. While cloaked, cloakAlpha rises
        // to 1 over the first second. While visible, it drops each frame by the growing
        // cloakTimer, clamped at 0. drawSprites draws with 1 - cloakAlpha as opacity.
        if (canCloak) {
            if (cloaked) {
                cloakTimer += delta;
                cloakAlpha = Math.min(cloakTimer / 1f, 1f);
                if (cloakTimer >= cloakDuration) {
                    cloakTimer = 0;
                    cloaked = false;
                }
            } else {
                cloakTimer += delta;
                cloakAlpha = Math.max(cloakAlpha - cloakTimer / 1f, 0f);
                if (cloakTimer >= visibleDuration) {
                    cloakTimer = 0;
                    cloaked = true;
                }
            }
        }
        // A projectile behavior lasts until behaviorTime reaches behaviorDuration, then it is
        // cleared. While it is set, it writes knockback each frame: FREEZE holds the ship with a
        // zero impulse and SHAKE sways it sideways.
        if (projectileBehavior != null) {
            behaviorTime += delta;
            if (behaviorTime >= behaviorDuration) {
                projectileBehavior = null;
            }
            if (knockback == null) knockback = Pools.vectorPool.obtain().set(0,0);
            if (projectileBehavior == Projectile.BEHAVIOR.FREEZE) {
                knockback.x = 0;
                knockback.y = 0;
            } else if (projectileBehavior == Projectile.BEHAVIOR.SHAKE) {
                // The sine argument grows by 4π per second, giving a 0.5 s period. With maxSpeed 3
                // and behaviorTime plus shakeOffset at 0.125, the sine is 1, so x is 3.
                knockback.x = maxSpeed * (float) Math.sin((behaviorTime + shakeOffset) * Math.PI * 4);
                knockback.y = 0;
            }
        }
        // Knockback is applied once. A pooled copy scaled by knockbackScale is queued on
        // PhysicsWorld against this body, and the field is cleared so the next frame does not
        // repeat it.
        if (knockback != null) {
            Vector2 impulse = Pools.vectorPool.obtain().set(knockback);
            impulse.scl(knockbackScale);
            PhysicsWorld.queueImpulse(impulse, body);
            knockback = null;
        }

        // After each remove, i-- keeps the element that slides into slot i from being skipped; the
        // two animator loops below do the same.
        for (int i = 0; i < effects.size(); i++) {
            ItemEffect effect = effects.get(i);
            effect.lifetime += delta;
            if (effect.lifetime >= effect.duration) effect.expired = true;
            // Each item type sets its flag from its own expiry, so on the expiring frame the flag
            // is written false before removal. FREEZE sets a shared enemies-frozen state through
            // ItemDropper, not a field of this ship. If two effects of one type are present, the
            // later one in the list decides the flag.
            switch (effect.effectType) {
                case FIRE:
                    fireBoosted = !effect.expired;
                    break;
                case FREEZE:
                    ItemDropper.setEnemiesFrozen(!effect.expired);
                    break;
                case IMMUNE:
                    invulnerable = !effect.expired;
                    immuneTime += delta;
                default:
                    break;
            }
            if (effect.expired) {
                effects.remove(i);
                i--; 
            }
        }
        // finishedEffects hold one-shot animators, such as the shield shutdown. They stay where
        // takeDamage placed them and are dropped once they finish.
        for (int i = 0; i < finishedEffects.size(); i++) {
            Animator anim = finishedEffects.get(i);
            anim.advance(delta);
            if (anim.isFinished()) {
                finishedEffects.remove(i);
                i--; 
            }
        }
        // Each frame, activeEffects are moved to the body position, multiplied by 100 into draw
        // coordinates, before they advance, so they follow the ship.
        for (int i = 0; i < activeEffects.size(); i++) {
            Animator anim = activeEffects.get(i);
            position = body.getPosition();
            anim.posX = position.x * 100;
            anim.posY = position.y * 100;
            anim.advance(delta);
            if (anim.isFinished()) {
                activeEffects.remove(i);
                i--;
            }
        }

        // The hit effect clears itself when its animation ends, and takeDamage replaces it on each
        // shield hit that leaves the shield standing.
        if (hitEffect != null) {
            hitEffect.advance(delta);
            if (hitEffect.isFinished()) hitEffect = null;
        }
        if (fireBoosted) {
            // Fire-boosted ships update their weapons at 1.5 times delta. The special weapon, generator
            // and shield below always run at normal rate.
            if (weapon1 != null) {
                weapon1.update(delta*1.5f);
            }
            if (weapon2 != null) {
                weapon2.update(delta*1.5f);
            }
            if (weapon3 != null) {
                weapon3.update(delta*1.5f);
            }
            if (weapon4 != null) {
                weapon4.update(delta*1.5f);
            }
            if (weapon5 != null) {
                weapon5.update(delta*1.5f);
            }
        } else {
            if (weapon1 != null)weapon1.update(delta);
            if (weapon2 != null) {
                weapon2.update(delta);
            }
            if (weapon3 != null) {
                weapon3.update(delta);
            }
            if (weapon4 != null) {
                weapon4.update(delta);
            }
            if (weapon5 != null) {
                weapon5.update(delta);
            }
        }
        if (specialWeapon != null) specialWeapon.update(delta);
        if (generator != null) generator.update(delta);
        // The shield animator advances even when shield life is zero, but drawSprites shows it
        // only while life remains.
        if (shield != null) {
            shield.update(delta);
            if (shieldEffect != null) shieldEffect.advance(delta);
        }
    }
    public final void draw(SpriteBatch batch) {
        float originX;
        float originY;

        float width = 0, height = 0;
        // Half the current alive frame's size is used to centre the sprite on the body. An atlas
        // sprite uses its region's original size. These sizes are ints, so a width of 65 gives a
        // half-width of 32.
        if (aliveAnimation.getKeyFrame(stateTime).getClass() == com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite.class) {
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite sprite = (com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite) aliveAnimation.getKeyFrame(stateTime);
            width = sprite.getAtlasRegion().originalWidth/2;
            height = sprite.getAtlasRegion().originalHeight/2;
        } else {
            width = aliveAnimation.getKeyFrame(stateTime).getWidth()/2;
            height = aliveAnimation.getKeyFrame(stateTime).getHeight()/2;
        }
        // Body position times 100 gives draw coordinates. With x at 3.2 and a half-width of 32,
        // the origin is 320 - 32 = 288, plus offsetX.
        originX = ((body.getPosition().x * 100)-width)+offsetX;
        originY = ((body.getPosition().y * 100)-height)+offsetY;

        // The hit shader wraps only this ship's sprites. It is then reset to null, which restores
        // the batch's default shader, so later draws in the same batch are not flashed.
        if (hitFlash) {
            batch.setShader(Assets.shaders.get("hit"));
            drawSprites(batch, originX, originY);
            batch.setShader(null);
        } else {
            drawSprites(batch, originX, originY);
        }


    }
    private void drawSprites(SpriteBatch batch, float originX, float originY) {

        // A dead ship draws nothing, including its effects and overlays.
        if (isDead()) {
            return;
        } else {
            float angleDegree = body.getAngle() * MathUtils.radiansToDegrees;
            Sprite frame;
            // The damaged frame is drawn at the origin that draw computed from the alive frame's
            // size.
            if (damaged) {
                frame = damagedAnimation.getKeyFrame(stateTime);
            } else {
                frame = aliveAnimation.getKeyFrame(stateTime);
            }
            if (rotationEnabled) frame.setRotation(angleDegree);
            // Opacity is 1 - cloakAlpha, so a fully cloaked body is drawn transparent. The engine
            // and the overlays below are drawn through SpriteRenderer.draw without that fade.
            SpriteRenderer.drawTinted(batch, frame, originX, originY, 1 - cloakAlpha);
            if (engineAnimation != null) {
                Sprite engineFrame = engineAnimation.getKeyFrame(stateTime);
                if (rotationEnabled) engineFrame.setRotation(angleDegree);
                SpriteRenderer.draw(batch, engineFrame, originX, originY);
            }
            // Layers draw in this order: body, engine, one-shot effects, following effects, hit
            // effect, behavior overlay, shield, then item buffs. Each later layer appears on top
            // of the earlier ones.
            for (int i = 0; i < finishedEffects.size(); i++) {
                Animator anim = finishedEffects.get(i);
                anim.draw(batch, null);
            }
            for (int i = 0; i < activeEffects.size(); i++) {
                Animator anim = activeEffects.get(i);
                anim.draw(batch, null);
            }
            // Unlike the sprite origin, the hit effect is placed at the body centre plus offset,
            // without subtracting half the frame size.
            if (hitEffect != null) {
                hitEffect.posX = (body.getPosition().x * 100)+offsetX;
                hitEffect.posY = (body.getPosition().y * 100)+offsetY;
                hitEffect.draw(batch, null);
            }
            if (projectileBehavior != null) {
                switch (projectileBehavior) {
                    case FREEZE:
                        SpriteRenderer.draw(batch, freezeAnimation.getKeyFrame(behaviorTime), originX, originY);
                        break;
                    case SHAKE:
                        SpriteRenderer.draw(batch, lightingAnimation.getKeyFrame(behaviorTime), originX, originY);
                        break;
                    default:
                        break;
                }
            }
            if (shieldEffect != null && shield != null & shield.life > 0) {
                shieldEffect.posX = originX;
                shieldEffect.posY = originY;
                // Brightness follows shield.life divided by the ship's maxLife, with a floor of
                // 0.25.
                float brightness = Math.max(0.25f, shield.life/maxLife);
                shieldTint.set(brightness, brightness, brightness, 1f);
                shieldEffect.draw(batch, shieldTint);
            }

            for (ItemEffect effect : effects) {
                boolean blink;
                // In its last 1.2 s an item overlay alternates every 0.2 s. A timeLeft of 0.5
                // falls in [0.4, 0.6) and shows, while 0.3 falls in [0.2, 0.4) and hides. Above
                // 1.2 s the overlay shows steadily.
                float timeLeft = effect.duration-effect.lifetime;
                if (timeLeft < 0.2f) {
                    blink = true;
                } else if (timeLeft < 0.4f) {
                    blink = false;
                } else if (timeLeft < 0.6f) {
                    blink = true;
                } else if (timeLeft < 0.8f) {
                    blink = false;
                } else if (timeLeft < 1f) {
                    blink = true;
                } else if (timeLeft < 1.2) {
                    blink = false;
                } else {
                    blink = true;
                }
                // Only FIRE and IMMUNE have overlays here; other effect types draw nothing.
                switch (effect.effectType) {
                    case FIRE:
                        if (blink) SpriteRenderer.draw(batch, attackBuffAnimation.getKeyFrame(effect.lifetime), originX, originY);
                        break;
                    case IMMUNE:
                        if (blink) SpriteRenderer.draw(batch, immuneAnimation.getKeyFrame(effect.lifetime), originX, originY);
                        break;
                    default:
                        break;
                }


            }
        }
    }

    public final boolean isDead() {
        return life <= 0;
    }

    /**
     * Invulnerable ships and GameConfig.immune ignore damage entirely, with no flash.
     */
    public final void takeDamage(int damage) {
        if (invulnerable) return;
        if (GameConfig.immune) return;
        // Any call that passes the immunity checks starts the hit flash, even when the shield
        // absorbs all of the damage.
        hitFlash = true;
        if (shield != null) {
            if (shield.life > 0) {
                // shield.hit returns the damage left over for the hull, and that value replaces
                // damage for the life check below.
                damage = shield.hit(damage);
                // A shield emptied by this hit spawns a one-shot shutdown animation at the body
                // and plays its shutdown sound. A shield that survives instead replaces hitEffect
                // with its hit animation, when it has one.
                if (shield.life <= 0) {
                    Animator anim = new Animator(shield.anmShutdown, true);
                    anim.clip.playMode = Animation.PlayMode.NORMAL;
                    anim.posX = body.getPosition().x * 100;
                    anim.posY = body.getPosition().y * 100;
                    finishedEffects.add(anim);
                    Assets.playSound(shield.sndShutdown);
                } else if (shield.anmHit != null) {
                    Animator anim = new Animator(shield.anmHit, true);
                    anim.clip.playMode = Animation.PlayMode.NORMAL;
                    anim.posX = body.getPosition().x * 100;
                    anim.posY = body.getPosition().y * 100;
                    hitEffect = anim;
                }
            } else {
                // An empty shield is still called with zero damage, and the full damage passes on
                // to life.
                shield.hit(0);
            }
        }
        // A negative damage value leaves life unchanged.
        if (damage >= 0) life -= damage;
    }

    public final void addEffect(ItemEffect effect) {
        effects.add(effect);
    }
    /**
     * Indexes 0 to 4 select weapon1 to weapon5 and index 9 selects the special weapon; any other
     * index returns false. The selected slot must already be set, and deathWeapon has no index
     * here.
     */
    public final boolean fireWeapon(int index) {
        switch (index) {
            case 0:
                return weapon1.tryfire();
            case 1:
                return weapon2.tryfire();
            case 2:
                return weapon3.tryfire();
            case 3:
                return weapon4.tryfire();
            case 4:
                return weapon5.tryfire();
            case 9:
                return specialWeapon.tryfire();
            default:
                return false;
        }
    }
    /**
     * Tries every fitted weapon together once fireTimer reaches the cooldown. weapon1 must be set;
     * the others are optional.
     */
    public final boolean tryFireAll(boolean burst) {

        boolean fired = false;
        float cooldown;
        // A burst adds 0.3 s to the interval, so the default 0.2 s becomes 0.5 s.
        if (burst) {
            cooldown = fireInterval+0.3f;
        } else {
            cooldown = fireInterval;
        }
        if (fireTimer >= cooldown) {
            // firedOne is computed before the OR, so every weapon is tried even after an earlier
            // one has fired.
            boolean firedOne = weapon1.tryfire();
            fired = fired || firedOne;
            if (weapon2 != null) {
                firedOne = weapon2.tryfire();
                fired = fired || firedOne;
            }
            if (weapon3 != null) {
                firedOne = weapon3.tryfire();
                fired = fired || firedOne;
            }
            if (weapon4 != null) {
                firedOne = weapon4.tryfire();
                fired = fired || firedOne;
            }
            if (weapon5 != null) {
                firedOne = weapon5.tryfire();
                fired = fired || firedOne;
            }
        }
        // shotCount counts calls in which some weapon fired. The timer resets only after
        // shotsPerBurst of them, so with 3 the ship fires on three successful calls before waiting
        // out the cooldown again.
        if (fired) {
            shotCount++;
            if (shotCount >= shotsPerBurst) {
                shotCount = 0;
                fireTimer = 0; // reset only after burst ends
            }
        }
        return fired;
    }
    public final void setSpecialWeapon(Weapon weapon, float dmgBuff) {
        specialWeapon = attachWeapon(weapon, dmgBuff);
    }
    /**
     * Stamps the weapon with its owner, collision bits and damage buff, and returns the same
     * instance. Player projectiles are category 4 and meet bits 2, 8, 16 and 32. Enemy projectiles
     * are category 8 and meet bits 1, 4 and 16. Bit 16 is not assigned as a category anywhere in
     * this file.
     */
    private Weapon attachWeapon(Weapon weapon, float dmgBuff) {
        weapon.ship = this;
        weapon.isPlayer = this.player;
        if (this.player) {
            weapon.category = 4;
            weapon.mask = 58;
        } else {
            weapon.category = 8;
            weapon.mask = 21;
        }
        weapon.damageBuff = dmgBuff;
        return weapon;
    }
    /**
     * The primary, numbered and death weapons get no damage buff; only setSpecialWeapon passes one
     * in.
     */
    public final void setPrimaryWeapon(Weapon weapon) {
        weapon1 = attachWeapon(weapon, 0);
    }
    public final void setWeapon2(Weapon weapon) {
        weapon2 = attachWeapon(weapon, 0);
    }
    public final void setWeapon3(Weapon weapon) {
        weapon3 = attachWeapon(weapon, 0);
    }
    public final void setWeapon4(Weapon weapon) {
        weapon4 = attachWeapon(weapon, 0);
    }
    public final void setWeapon5(Weapon weapon) {
        weapon5 = attachWeapon(weapon, 0);
    }
    public final void setDeathWeapon(Weapon weapon) {
        deathWeapon = attachWeapon(weapon, 0);
    }
}

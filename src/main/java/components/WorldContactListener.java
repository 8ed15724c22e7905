/*
 * Turns Box2D contacts into game events: projectiles hitting ships, projectiles breaking each
 * other, item pickups, ships entering or leaving the play area, and ships touching the side
 * borders. Each fixture is classified by its user data, either a Ship, Projectile or Item object
 * matched by exact class, or a string tag such as "in", "out", "l" or "r". Both beginContact and
 * endContact run their checks twice and swap the fixtures between passes, so a pair is recognised
 * whichever order Box2D reports it in. Results go into the objects themselves and into shared
 * static state on GameScreen, GameCounters and InputController. The inPlayArea flag set by the
 * "in" sensor decides whether projectiles can damage a ship at all.
 */
package components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;

import app.game.Assets;
import app.game.Tile;
import playerdata.PlayerData;
import playerdata.SaveData;

public final class WorldContactListener implements com.badlogic.gdx.physics.box2d.ContactListener
{
    GameScreen world;

    public WorldContactListener(GameScreen world)
    {
        this.world = world;
    }

    @Override
    public void beginContact(Contact contact)
    {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();

        // The two passes let every role test below (projectile, item, sensor, ship) see the pair
        // both ways round; a pair that matches in both orders, such as two projectiles, is handled
        // on both passes.
        for (int i=0; i<2; i++)
        {
            //_____________ Bodies collisions _____________

            Object dataA = fixtureA.getUserData();
            Object dataB = fixtureB.getUserData();
            // Controls whether the floating pickup text is visible; only the credit cases leave it
            // true.
            boolean show = true;

            if (isProjectile(dataA))  //is A projectile
            {
                if (isShip(dataB)) //is B ship
                {
                    Projectile projectile = (Projectile)dataA;
                    Ship ship = (Ship)dataB;

                    // A ship that has not entered through the "in" sensor, or has left it, takes
                    // no projectile damage and is not recorded by area projectiles.
                    if (ship.inPlayArea)
                    {
                        //____________ area projectile ____________
                        if (projectile.type == Projectile.TYPE.AREA)
                        {
                            // Area projectiles do no damage on contact; they create their
                            // ShipEntry list on first use and record the ship, and endContact
                            // removes that ship's entries when it leaves.
                            if (projectile.shipsInArea == null)
                            {
                                projectile.shipsInArea = new ArrayList<>();
                            }
                            projectile.shipsInArea.add(new ShipEntry(ship));
                        }
                        else //normal projectile
                        {
                            // Each ship hit uses one life; while some remains the hit is reported
                            // with false, and once it reaches 0 the two-argument call is used.
                            // Example: life 2 becomes 1 and is reported with false, and the next
                            // hit takes it to 0 and uses the two-argument call. Damage and effect
                            // are applied in both cases.
                            projectile.life--;
                            if (projectile.life > 0)
                            {
                                GameScreen.onProjectileHit(projectile, ship, false);
                            }
                            else //destroy & remove projectile
                            {
                                GameScreen.onProjectileHit(projectile, ship);
                            }

                            //damage ship
                            ship.takeDamage(projectile.damage);

                            //apply projectile effect to ship
                            projectile.applyEffect(ship);
                        }
                    }
                }
                else if (isProjectile(dataB)) //is B projectile
                {
                    Projectile projA = (Projectile)dataA;
                    Projectile projB = (Projectile)dataB;

                    // Nothing happens unless at least one of the two is breakable; each non-immune
                    // projectile is damaged by the other and removed with false once its life is 0
                    // or below.
                    if (projA.breakable || projB.breakable)
                    {
                        if (! projA.isImmune)
                        {
                            //damage projectile A
                            projA.hit(projB);

                            if (projA.life <= 0)
                            {
                                GameScreen.removeProjectile(projA, false);
                            }
                        }
                        else //is immune
                        {
                            // Only A is checked for a miss here; on the swapped pass an immune B
                            // is in the A role and is reported the same way.
                            GameScreen.onProjectileMiss(projA);
                        }

                        if (! projB.isImmune)
                        {
                            //damage projectile B
                            projB.hit(projA);

                            if (projB.life <= 0)
                            {
                                GameScreen.removeProjectile(projB, false);
                            }
                        }
                    }
                }
            }
            else if (dataA != null && dataA.getClass() == Item.class) //is A token
            {
                // Items are matched by exact class like ships and projectiles, so a subclass of
                // Item is not treated as one. Any Ship triggers the pickup, but every effect below
                // goes to GameScreen.playerShip.
                if (isShip(dataB)) //is B ship
                {
                    Item item = (Item)dataA;
                    ItemDropper dropper = GameScreen.itemDropper;

                    String text = "";
                    Color color = Color.GREEN;

                    // Box2D does not allow bodies to be destroyed during a contact callback, so
                    // removal is queued; the item is also taken out of the game's item list.
                    PhysicsWorld.queueRemoval(item.body);
                    dropper.game.items.remove(item);

                    Vector2 textPosition = item.body.getPosition();

                    // The save data gives the upgrade levels and world index that scale the shield
                    // and energy pickups, and it receives collected bombs.
                    SaveData data = PlayerData.getFileData();

                    switch (item.type)
                    {
                        case CREDIT1:
                        case CREDIT3:
                        // The three credit sizes share one branch, and item.getValue() gives both
                        // the amount added and the popup text.
                        case CREDIT5: GameCounters.credits += item.getValue();
                                      text += item.getValue();
                                      color = Color.valueOf("ffff00");
                                      break;

                        case FREEZE:  color = Color.WHITE;
                                      text = Assets.translate("enemies_freezed");
                                      // The pause length comes from the effect's duration, and
                                      // freezeElapsed is reset to 0.
                                      dropper.freezeDuration = new ItemEffect(item).duration;
                                      // Frozen state lives on the dropper, along with the elapsed
                                      // counter restarted below.
                                      dropper.enemiesFrozen = true;
                                      dropper.freezeElapsed = 0;
                                      show = false;
                                      break;

                        case FIRE:    text = Assets.translate("fire_speed");
                                      color = Color.valueOf("ff2147");
                                      GameScreen.playerShip.addEffect(new ItemEffect(item));
                                      show = false;
                                      break;

                        case IMMUNE:  color = Color.YELLOW;
                                      text = Assets.translate("immune");
                                      color = Color.valueOf("ece3d1");
                                      GameScreen.playerShip.addEffect(new ItemEffect(item));
                                      // The immune effect is added and the player's immuneTime
                                      // counter is restarted at 0.
                                      GameScreen.playerShip.immuneTime = 0;
                                      show = false;
                                      break;

                        case SHIELD:  color = Color.BLUE;
                                      text = Assets.translate("+shield");
                                      color = Color.valueOf("21f1ff");
                                      // Example: defenses.shieldLevel 2 in world index 1 gives 2*5*2 =
                                      // 20, plus 20 = 40 shield added before the cap.
                                      int shieldValue = data.defenses.shieldLevel * 5 * (data.currentWorld + 1);
                                      GameScreen.playerShip.shield.life += shieldValue + 20;
                                      // The cap at initialLife keeps a pickup from raising the
                                      // shield above its starting value.
                                      GameScreen.playerShip.shield.life = Math.min(GameScreen.playerShip.shield.life, GameScreen.playerShip.shield.initialLife);
                                      show = false;
                                      break;

                        case BOMB:    data.bombs.addBomb();
                                      color = Color.valueOf("f7e348");
                                      text = Assets.translate("+bomb");
                                      show = false;
                                      break;

                        // These items make no change and, because of the check below, get no text
                        // tile; they are still removed and play their sound.
                        case DEATH_ANIMATION: break;

                        case GENERATOR: color = Color.PURPLE;
                                        text = Assets.translate("+energy");
                                        color = Color.valueOf("ff21ff");
                                        // Example: rocketSlots 2 in world index 1 gives 2*25*2 =
                                        // 100, plus 100 = 200 energy, then capped at the
                                        // generator's initialLife.
                                        int energyValue = data.resources.rocketSlots * 25 * (data.currentWorld + 1);
                                        GameScreen.playerShip.generator.life += energyValue + 100;
                                        GameScreen.playerShip.generator.life = Math.min(GameScreen.playerShip.generator.life, GameScreen.playerShip.generator.initialLife);
                                        show = false;
                                        break;

                        // Any other item type has no effect and its text tile is added hidden.
                        default:      show = false;
                                      break;
                    }

                    // The text tile is placed 0.2 units above the pickup position and handed to
                    // the dropper.
                    if (item.type != Item.TYPE.DEATH_ANIMATION)
                    {
                        Tile coin = new Tile(text, color, textPosition.x, textPosition.y + 0.2f);
                        coin.visible = show;

                        dropper.addCoin(coin);
                    }

                    //play sound
                    Assets.playSound(item.category);
                }
            }
            else if (matchesTag(dataA, "in")) //"in" sensor
            {
                // Entering the "in" sensor sets the flag that lets projectiles damage this ship;
                // endContact clears it when the ship leaves.
                if (isShip(dataB)) //is B ship
                {
                    Ship ship = (Ship)dataB;
                    ship.inPlayArea = true;
                }
            }
            else if (isShip(dataA)) //is A ship
            {
                Ship ship = (Ship)dataA;

                if (isShip(dataB))
                {
                    Ship otherShip = (Ship)dataB;

                    // Ship-on-ship contact acts only when A is the player, and the swapped pass
                    // covers the player being B. The player always takes the other ship's
                    // collisionDamage, and a non-immune other ship also takes 9999999 damage.
                    if (ship.player)
                    {
                        if (! otherShip.isImmune)
                        {
                            ship.takeDamage(otherShip.collisionDamage);
                            otherShip.takeDamage(9999999);
                        }
                        else
                        {
                            ship.takeDamage(otherShip.collisionDamage);
                        }
                    }
                }
                else //hit something
                {
                    // Any fixture here that is not a ship is compared to the border tags "l" and
                    // "r".
                    // An untagged fixture, such as the top wall, is passed over as in endContact.
                    if (fixtureB.getUserData() != null)
                    {
                        // Touching a border flips the x part of the ship's velocity into the
                        // player's knockback and blocks input toward that side until endContact
                        // clears the flag. Example: velocity (-3, 1) at the left border gives
                        // knockback (3, 1).
                        if (fixtureB.getUserData().equals("l"))  //hit left borders
                        {
                            Vector2 direction = ship.body.getLinearVelocity();
                            direction.x *= -1;
                            GameScreen.playerShip.knockback = direction;

                            InputController.leftBlocked = true;
                        }
                        else if (fixtureB.getUserData().equals("r"))  //hit right borders
                        {
                            Vector2 direction = ship.body.getLinearVelocity();
                            direction.x *= -1;
                            GameScreen.playerShip.knockback = direction;

                            InputController.rightBlocked = true;
                        }
                    }
                }
            }

            //swap the fixtures for the second pass
            fixtureB = contact.getFixtureA();
            fixtureA = contact.getFixtureB();
        }
    }

    /**
     * Counterpart of beginContact: it undoes the area list entries, border blocks and "in" flag that
     * beginContact sets, using the same two-pass swap.
     */
    @Override
    public void endContact(Contact contact)
    {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();

        for (int i=0; i<2; i++)
        {
            Object dataA = fixtureA.getUserData();
            Object dataB = fixtureB.getUserData();

            if (isShip(dataA))
            {
                Ship ship = (Ship) dataA;

                if (isProjectile(dataB))
                {
                    Projectile projectile = (Projectile) dataB;

                    // Removes every entry for this ship from the area projectile's list.
                    if (projectile.type == Projectile.TYPE.AREA)
                    {
                        if (projectile.shipsInArea != null)
                        {
                            for (int a=0; a<projectile.shipsInArea.size(); a++)
                            {
                                if (projectile.shipsInArea.get(a).ship == ship)
                                {
                                    projectile.shipsInArea.remove(a);
                                    // Stepping back one index re-checks the slot that the next
                                    // entry shifted into, so adjacent duplicates are removed as
                                    // well.
                                    a--;
                                }
                            }
                        }
                    }
                }
                else if (fixtureB.getUserData() != null)
                {
                    // Leaving a border unblocks input toward that side; leaving "in" marks the
                    // ship as outside the play area.
                    if (fixtureB.getUserData().equals("l")) {
                        InputController.leftBlocked = false;
                    }
                    else if (fixtureB.getUserData().equals("r")) {
                        InputController.rightBlocked = false;
                    }

                    //"in" sensor
                    else if (fixtureB.getUserData().equals("in")) {
                        if (isShip(dataA))
                        {
                            ship.inPlayArea = false;
                        }
                    }
                }
            }
            else if (matchesTag(fixtureB.getUserData(), "out")) //"out" sensor
            {
                if (isProjectile(dataA)) //is A projectile
                {
                    Projectile projectile = (Projectile)dataA;
                    // A non-area projectile leaving the "out" sensor is removed with true; area
                    // projectiles are not removed on this sensor.
                    if (projectile.type != Projectile.TYPE.AREA) { //can't remove area projectiles on this sensor
                        GameScreen.removeProjectile(projectile, true);
                    }
                }
            }

            //swap the fixtures for the second pass
            fixtureB = contact.getFixtureA();
            fixtureA = contact.getFixtureB();
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold)
    {
        // Restores the default mixed friction of the two fixtures on every contact before it is
        // solved.
        contact.resetFriction();
    }

    /**
     * Nothing is done after solving; the interface requires the method.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse)
    {
    }

    private static boolean matchesTag(Object data, String tag)
    {
        // Null-safe comparison of fixture user data with a string tag.
        return (data != null && data.equals(tag));
    }

    private static boolean isProjectile(Object data)
    {
        // Exact class comparison, so subclasses of Projectile do not count.
        return (data != null && data.getClass() == Projectile.class);
    }

    private static boolean isShip(Object data)
    {
        // Exact class comparison, so subclasses of Ship do not count.
        return (data != null && data.getClass() == Ship.class);
    }
}

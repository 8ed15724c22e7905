/*
 * Decides what a destroyed enemy drops and keeps drop-related shared state: the static
 * enemy-freeze timer, the merging of collected coin values into a visible hit flash, and the
 * pulling of loose items toward the player. rollDrops combines a per-ship drop chance, an ad-bonus
 * or infinite-level adjustment, timed health and buff drops for bosses, and coin bursts from
 * spawnBurst. It then strips shields when the player has no shield level.
 */
package components;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import boss.ai.Pools;

import app.game.GameConfig;
import app.game.Tile;

import loaders.Factory;
import loaders.Level;

import playerdata.PlayerData;
import playerdata.SaveData;

public final class ItemDropper {

	public static boolean enemiesFrozen;
	public static float freezeElapsed, freezeDuration;

	static boolean merged = false;

	private int dropCount = 85;

	/**
	 * Timers for the boss timed drops. They start at 21, above their threshold of 5, so the first
	 * qualifying boss gets a health drop, and rollDrops resets each one to 0 when it uses it.
	 */
	float buffTimer = 21f;
	private float buffThreshold = 5f;
	private float healthTimer = 21f;
	private float healthThreshold = 5f;

	private int dropLimit = 60;

	GameScreen game;
	Vector2 leftTarget, rightTarget;

	public ItemDropper(GameScreen gameRef) {
		game = gameRef;
		// Both pull vectors point down by the factory's gravity value and sideways by 8; the same
		// two vectors are passed for every item.
		leftTarget = Pools.vectorPool.obtain();
		rightTarget = Pools.vectorPool.obtain();
		leftTarget.y = -Factory.gravity;
		rightTarget.y = -Factory.gravity;
		rightTarget.x = 8f;
		leftTarget.x = -8f;
	}

	public static void addCoin(Tile coin) {
		// A visible coin is merged into the first visible hit flash: the labels are parsed as
		// integers and summed, so "3" plus "5" gives "8", and the flash is made opaque, restarted
		// and moved to the coin, while the coin itself is not added. A label that is not an
		// integer throws NumberFormatException.
		if (coin.visible) {
			merged = false;
			for (Tile flash : GameScreen.hitFlashes) {
				if (flash.visible) {
					flash.label = String
							.valueOf(Integer.parseInt(flash.label) + Integer
									.parseInt(coin.label));
					flash.color.a = 1f;
					flash.age = 0;
					flash.x = coin.x;
					flash.y = coin.y;
					merged = true;
					break;
				}
			}
			if (!merged) {
				GameScreen.hitFlashes.add(coin);
			}
		} else {
			GameScreen.hitFlashes.add(coin);
		}
	}

	public static void resetFreeze() {
		enemiesFrozen = false;
		freezeElapsed = 0f;
	}

	final void pullItems() {
		Vector2 shipPos = GameScreen.playerShip.body.getPosition();
		for (Item item : game.items) {
			Vector2 itemPos = item.body.getPosition();
			// Items within 0.01 of the ship on x get no impulse; all others are pushed toward the
			// ship's side.
			if (shipPos.x > itemPos.x + 0.01f)
				PhysicsWorld.queueImpulse(rightTarget, item.body);
			else if (shipPos.x < itemPos.x - 0.01f)
				PhysicsWorld.queueImpulse(leftTarget, item.body);
		}
	}

	public static float freezeTimeLeft() {
		// Goes negative once freezeElapsed passes freezeDuration.
		return freezeDuration - freezeElapsed;
	}

	public static void setEnemiesFrozen(boolean state) {
		enemiesFrozen = state;
	}

	public final ArrayList<Item> rollDrops(Ship ship) {
		ArrayList<Item> drops = new ArrayList<Item>();
		int rand = GameConfig.random.nextInt(100);
		if (ship.player) {
			// Player ships return null rather than an empty list.
			return null;
		} else {
			// An ad bonus adds 10 to the roll, but infinite levels subtract 10 instead, even when
			// an ad bonus is present.
			int adBuff = PlayerData.getFileData().adBonusCount > 0 ? 10 : 0;
			if (GameScreen.level.type == Level.LevelType.INFINITE) {
				adBuff = -10;
			}

			boolean timedDropSpawned = false;
			// Timed drops apply only to bosses with a chance from 1 to 99. Health is checked
			// before buff, and item staying 0 means neither timer was ready, which relies on both
			// base ordinals being non-zero.
			if (ship.dropChance > 0 && ship.dropChance < 100 && ship.boss) {
				int item = 0;
				if (healthTimer > healthThreshold) {
					// This gives ordinal 7 or 8. The buff branch below gives 4, 5 or 6.
					item = Item.TYPE.SHIELD.ordinal() + GameConfig.random.nextInt(2);
					healthTimer = 0f;
				} else if (buffTimer > buffThreshold) {
					item = Item.TYPE.FIRE.ordinal()
							+ GameConfig.random.nextInt(3);
					buffTimer = 0f;
				}
				if (item != 0) {
					if (item == Item.TYPE.SHIELD.ordinal()) {
						// Without a shield level the shield becomes the next type, ordinal 8.
						if (PlayerData.getFileData().defenses.shieldLevel == 0)
							item++;
					}
					drops.add(Factory.create(Item.TYPE.values()[item],
							ship.body.getPosition()));
					timedDropSpawned = true;
					// The chance roll is drawn again, so it does not depend on the draws used
					// above.
					rand = GameConfig.random.nextInt(100);
				}
			}
			if (ship.dropChance >= 100) {
				if (ship.boss) {
					if (ship.dropType == Item.TYPE.DEATH_ANIMATION) {
						drops.addAll(spawnBurst(new Vector2().set(3f, 0.1f),
								ship.dropType, 0, false));
					} else {
						// Assigning the burst replaces drops, which is still empty here because
						// timed drops require dropChance below 100.
						drops = spawnBurst(ship.body.getPosition(), ship.dropType,
								PlayerData.getFileData().currentWorld, true);
					}
				} else
					drops = spawnBurst(
							ship.body.getPosition(),
							ship.dropType,
							ship.isMothership2 ? 1 : ship.isMothership3 ? 2 : 0,
							false);
			} else if (rand + adBuff >= 100 - ship.dropChance) {
				// Reached when rand + adBuff >= 100 - dropChance: with dropChance 20 that is a
				// rand of 80 or more, 20 in 100, or 70 or more with the ad bonus and 90 or more on
				// infinite levels.
				int drop = ship.dropType.ordinal();
				SaveData data = PlayerData.getFileData();
				if (data.currentWorld == 0 && data.currentLevel > 1) {
					// In world 0 after level 1, rolls of 86 to 99, 14 in 100, upgrade the drop to
					// the next type while it is below CREDIT10.
					if (GameConfig.random.nextInt(100) > 85 && drop < Item.TYPE.CREDIT10.ordinal())
						drop++;
				}
				if (timedDropSpawned) {
					Vector2 pos = ship.body.getPosition();
					// The offset keeps this item from spawning on exactly the same point as the
					// timed drop.
					pos.x += 0.03f;
					pos.y += 0.03f;
					drops.add(Factory.create(Item.TYPE.values()[drop], pos));
				} else
					drops.add(Factory.create(Item.TYPE.values()[drop],
							ship.body.getPosition()));
			}
		}
		// This final pass also removes shields that came from bursts or the chance drop; index
		// steps back after each removal so the next item is not skipped.
		if (PlayerData.getFileData().defenses.shieldLevel == 0) {
			for (int index = 0; index < drops.size(); index++) {
				Item item = drops.get(index);
				if (item.type == Item.TYPE.SHIELD) {
					drops.remove(item);
					index--;
				}
			}
		}
		return drops;
	}

	public static ArrayList<Item> spawnBurst(Vector2 pos, Item.TYPE dropType,
			int world, boolean boss) {
		ArrayList<Item> drops = new ArrayList<Item>();
		drops.add(Factory.create(dropType,
				pos));
		// every world adds two coins of each kind
		int dropCount;

		// The CREDIT1 count is 1 to 3 plus twice the world; the CREDIT3 and CREDIT5 counts are
		// each 0 or 1, plus 1 for a boss, plus twice the world. A world 2 boss gets 5 to 7 CREDIT1
		// and 5 or 6 each of CREDIT3 and CREDIT5, on top of the dropType item added first.
		dropCount = GameConfig.random.nextInt(3) + 1;
		dropCount += (world * 2);
		for (int i = 0; i < dropCount; i++)
			drops.add(Factory.create(Item.TYPE.CREDIT1, pos,
					true));

		dropCount = GameConfig.random.nextInt(2)
				+ (boss ? 1 : 0)
				+ (world * 2);
		for (int i = 0; i < dropCount; i++)
			drops.add(Factory.create(Item.TYPE.CREDIT3, pos,
					true));

		dropCount = GameConfig.random.nextInt(2)
				+ (boss ? 1 : 0)
				+ (world * 2);
		for (int i = 0; i < dropCount; i++)
			drops.add(Factory.create(Item.TYPE.CREDIT5, pos,
					true));

		return drops;
	}

}

/*
 * Builds a Level from a tmx file in the maps folder and fills the public enemies, bossEnemies and
 * routes lists for the caller. loadMap is the only public entry point: it reads the Properties
 * layer first, then registers every polyline of the Routes layer with BossManager, and only then
 * creates ships, because readEnemies looks routes up by name in BossManager.paths. INFINITE levels
 * ignore the Enemies and Images layers and generate their waves, background and planet from
 * GameCounters.killCount through spawnWaves, buildGroup and Factory.spawnWave. snakeCount lives on
 * the instance, so its cycle carries over between objects and between calls.
 */
package loaders;

import boss.ai.BossManager;
import boss.ai.Pools;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Vector2;

import components.GameCounters;
import components.Item;
import components.Ship;

import app.game.Assets;
import app.game.GameConfig;

import java.util.ArrayList;

/**
 * Loads levels made with .tmx from the maps folder.
 * A Level configures backgrounds, music, drops...
 * 
 * Each object of the Enemies layer refers to a Factory type.
 */

public final class LevelLoader {
	
	// generated or loaded by the map
	public Level level;
	/**
	 * Filled by readEnemies with ships whose player flag is false, and with every ship generated
	 * by spawnWaves; loadMap replaces the list on each call.
	 */
	public ArrayList<Ship> enemies;
	/**
	 * Ships whose player flag is true; only readEnemies adds to it.
	 */
	public ArrayList<Ship> bossEnemies;
	/**
	 * Holds only the routes read from the Routes layer; the per-ship clones made for
	 * differentRoutes are registered with BossManager but not added here.
	 */
	public ArrayList<Route> routes;
	
	/**
	 * Kept after loadMap returns; each call loads a new map into it.
	 */
	TiledMap map;
	
	/**
	 * Cycles 0, 1, 2 across every snake ship this loader creates; see readEnemies.
	 */
	int snakeCount;
	
	// Planet spawn positions
	int[] xPositions = {10, 440, 800, 1050, 1200};
	/**
	 * Planet x and y are each picked uniformly from these tables.
	 */
	int[] yPositions = {40, 80, 140, 170, 200, 250, 380, 450, 490, 520, 550, 600, 670, 720, 780, 850};
	/**
	 * Indexed by wave - 1 for the preferred letter, and walked from index 0 when that animation is
	 * missing.
	 */
	String[] planetLetters = {"a", "a", "b", "b", "c"};
	/**
	 * Horizontal velocity given to the planet sprite; one entry is zero, giving a still planet.
	 */
	float[] speeds = {-20f, 0f, 5f, 8f, 15f};
	String[] backgroundNames = {"bg0_0", "bg0_1", "bg0_2"};
	
	// wave config
	int cycleLength = 20;
	
	// Enemy spawn patterns
	float[] offsetXs = {-100f, -50f, 250f, 280f};
	/**
	 * The sign of the chosen offsetX also sets the group separation direction in buildGroup.
	 */
	float[] offsetYs = {70f, 100f, 120f, 150f};
	/**
	 * Base size of a ROUTE group; spawnWaves adds two ships per quarter of the cycle.
	 */
	int[] groupSizes = {6, 8, 10};
	/**
	 * Sizes of the occasional ZONED groups.
	 */
	int[] altCounts = {1, 2};
	
	// Wave names progression
	String[] waveNames = {"w1", "w2", "w3", "w4", "w5"};
	/**
	 * buildGroup picks one of these at random for every ROUTE group.
	 */
	String[] routeNames = {"rnormal1", "rnormal2", "rnormal3", "rnormal4", "rnormal5"};
	/**
	 * Not read by any method here.
	 */
	String[] fastRouteNames = {"rfast1", "rfast2", "rfast3", "rfast4"};
	/**
	 * buildGroup picks one of these at random as the behavior of every ZONED group.
	 */
	String[] zonedBehaviors = {"random_lines", "two_zones"};
	
	/**
	 * Everything read before is replaced, so one loader can load several maps in turn.
	 */
	public void loadMap(final String filename) {
		level = new Level();
		level.sprites = new ArrayList<PlacedSprite>();
		level.foregroundSprites = new ArrayList<PlacedSprite>();
		level.mapName = filename;
		// The filename is resolved relative to the maps folder.
		map = new TmxMapLoader().load("maps/" + filename);
		MapLayer properties = map.getLayers().get("Properties");
		MapLayer enemies = map.getLayers().get("Enemies");
		MapLayer routes = map.getLayers().get("Routes");
		MapLayer images = map.getLayers().get("Images");
		this.enemies = new ArrayList<Ship>();
		this.bossEnemies = new ArrayList<Ship>();
		this.routes = new ArrayList<Route>();
		// Must run before the type check below, since it is what sets level.type.
		readProperties(properties);
		// Registering first lets differentRoutes in readEnemies find the route it copies.
		if (routes != null) {
			readRoutes(routes);
			for (Route route : this.routes) {
				BossManager.registerPath(route.name, route);
			}
		}
		if (level.type == Level.LevelType.INFINITE) {
			spawnWaves();
			// Overrides whatever background the Properties layer gave.
			level.background = backgroundNames[GameConfig.random.nextInt(backgroundNames.length)];
			final int wave = (GameCounters.killCount % 5);
			// Example: killCount 11 gives wave 1 and quarter 2, so this holds; meteorites then
			// appear when nextInt(100) lands in 85 to 99, a 15 percent chance, while spawnRate is
			// set to 0.25 either way.
			if (((GameCounters.killCount % cycleLength) / 5) >= 2 && (wave == 1 || wave == 2 || wave == 3)) {
				if (GameConfig.random.nextInt(100) >= 85) {
					level.meteorites = true;
				}
				level.spawnRate = 0.25f;
			}
			spawnPlanet();
		} else {
			// Map-authored ships and images are read only for levels that are not INFINITE.
			if (enemies != null) {
				readEnemies(enemies);
			}
			if (images != null) {
				readImages(images);
			}
		}		
	}
	
	/**
	 * The planet name is built from the wave number and a letter, for example killCount 7 gives
	 * wave 2 and "planet12a". planetLetters has five entries, so wave must stay between 1 and 5.
	 * From killCount 25 on it starts again at 1.
	 */
	private void spawnPlanet() {
		final int wave = (GameCounters.killCount / 5) % 5 + 1;
		String planet = "planet1" + wave + planetLetters[wave - 1];
		int attempts = 0;
		// Tries the letters in table order until Assets has an animation for the name.
		while (Assets.animations.get(planet) == null) {
			planet = "planet1" + wave + planetLetters[attempts];
			++attempts;
		}
		float x = xPositions[GameConfig.random.nextInt(xPositions.length)];
		float y = yPositions[GameConfig.random.nextInt(yPositions.length)];
		final float velocity = speeds[GameConfig.random.nextInt(speeds.length)];
		level.sprites.add(new PlacedSprite(planet, x, y, 1, velocity));
	}
	
	/**
	 * ROUTE groups follow a named route, ZONED groups get one of the zoned behaviors, FIXED groups
	 * get neither.
	 */
	private enum SpawnKind { ROUTE, ZONED, FIXED }
	
	/**
	 * wave is the position within a group of five kills (0-4). quarter is the quarter of the 20-kill
	 * cycle (0-3). variant counts completed cycles and selects the row of the Factory type tables.
	 * For example, killCount 27 gives wave 2, quarter 1 and variant 1.
	 */
	private void spawnWaves() {
		final int wave = (GameCounters.killCount % 5);
		final int quarter = ((GameCounters.killCount % cycleLength) / 5);
		final int variant = GameCounters.killCount / cycleLength;
		if (quarter < 4) {
			// One pass per wave name up to the current one, so killCount 27 (wave 2) builds groups
			// for w1, w2 and w3, each naming the previous wave as its respawn.
			for (int i = 0; i <= wave; i++) {
				String name = waveNames[i];
				String previousWave = null;
				if (i > 0) {
					previousWave = waveNames[i - 1];
				}
				int amount = groupSizes[GameConfig.random.nextInt(groupSizes.length)];
				// Example: a drawn size of 8 in quarter 1 gives 8 + 2 = 10 ships.
				enemies.addAll(buildGroup(name, previousWave, SpawnKind.ROUTE, amount + (quarter * 2), variant));
				amount = groupSizes[GameConfig.random.nextInt(groupSizes.length)] + (quarter * 2);
				enemies.addAll(buildGroup(name, previousWave, SpawnKind.ROUTE, amount, variant));
				// Waves 3 and 4 get a third ROUTE group per pass.
				if (wave > 2) {
					amount = groupSizes[GameConfig.random.nextInt(groupSizes.length)] + (quarter * 2);
					enemies.addAll(buildGroup(name, previousWave, SpawnKind.ROUTE, amount, variant));
				}
				// The chance of an extra ZONED group is 15 percent times i: none on the first
				// pass, 30 percent on the third.
				if (GameConfig.random.nextInt(100) >= (100 - (i * 15))) {
					amount = altCounts[GameConfig.random.nextInt(altCounts.length)];
					enemies.addAll(buildGroup(name, previousWave, SpawnKind.ZONED, amount, variant));
				}
			}
		} else {
			enemies.addAll(buildGroup("boss", null, SpawnKind.FIXED, 1, variant));
		}
	}
	
	/**
	 * variant is the row of the Factory tables and must be within their bounds. FIXED groups
	 * get no behavior and no route.
	 */
	private ArrayList<Ship> buildGroup(final String name, final String previousWave, final SpawnKind kind, final int amount, final int variant) {
		// Offsets -100 and -50 give separation -30, while 250 and 280 give +30.
		final float offsetX = offsetXs[GameConfig.random.nextInt(offsetXs.length)];
		final float offsetY = offsetYs[GameConfig.random.nextInt(offsetYs.length)];
		SpawnGroup group = new SpawnGroup();
		group.startX = offsetX;
		group.startY = offsetY;
		group.separation = offsetX > 0 ? 30 : -30;
		group.count = amount;
		// FIXED falls through both switches' defaults for behavior, leaving behavior and route
		// null.
		switch (kind) {
			case ROUTE:
				group.behavior = "route";
				group.route = routeNames[GameConfig.random.nextInt(routeNames.length)];
				break;
			case ZONED:
				group.behavior = zonedBehaviors[GameConfig.random.nextInt(zonedBehaviors.length)];
				break;
			default:
				break;
		}
		group.wave = name;
		// The previous wave name, or null for the first wave and for FIXED groups.
		group.respawn = previousWave;
		switch (kind) {
			case ROUTE:
				// The Factory tables are indexed by variant first, then a random column within
				// that row.
				group.type = Factory.routeTypes[variant][GameConfig.random.nextInt(Factory.routeTypes[variant].length)];
				break;
			case ZONED:
				group.type = Factory.zonedTypes[variant][GameConfig.random.nextInt(Factory.zonedTypes[variant].length)];
				break;
			case FIXED:
				group.type = Factory.fixedTypes[variant][GameConfig.random.nextInt(Factory.fixedTypes[variant].length)];
				break;
			default:
				break;
		}
		return Factory.spawnWave(group);
	}
	
	/**
	 * Reads all the properties of the level.
	 * 
	 * @param properties the properties layer
	 */
	
	private void readProperties(MapLayer properties) {
		// All level properties come from the first object of the Properties layer, so the layer
		// must exist and hold at least one object.
		MapObjects objects = properties.getObjects();
		MapObject object = objects.get(0);
		// Properties are read as strings and parsed here; a missing key leaves the default.
		String background = object.getProperties().get("background", String.class);
		String background2 = object.getProperties().get("background2", String.class);
		if (background == null) {
			background = "background";
		}
		level.background = background;
		// Without background2 both background slots show the same image.
		if (background2 != null) {
			level.background2 = background2;
		} else {
			level.background2 = level.background;
		}
		// Any value at all, even "false", turns looping on.
		level.loop = object.getProperties().get("loop", String.class) != null ? true : false;
		level.nextMap = object.getProperties().get("nextMap", String.class);
		String type = object.getProperties().get("type", String.class);
		if (type != null) {
			// The string must match a LevelType constant exactly, and a COUNTDOWN level must also
			// give a duration.
			level.type = Level.LevelType.valueOf(type);
			if (level.type == Level.LevelType.COUNTDOWN) {
				String duration = object.getProperties().get("duration", String.class);
				level.duration = Float.parseFloat(duration);
			}
		} else {
			level.type = Level.LevelType.NORMAL;
		}
		String meteoriteRate = object.getProperties().get("meteorites", String.class);
		if (meteoriteRate != null) {
			level.meteorites = true;
			level.spawnRate = Float.parseFloat(meteoriteRate);
		}
		// Meteorites and rays share spawnRate, so when both are given the rays value wins because
		// it is read second.
		String rayRate = object.getProperties().get("rays", String.class);
		if (rayRate != null) {
			level.rays = true;
			level.spawnRate = Float.parseFloat(rayRate);
		}
		level.music = object.getProperties().get("music", String.class);
		String message = object.getProperties().get("message", String.class);
		// An empty message is skipped rather than translated.
		if (message != null && !message.equals("")) {
			level.introText = Assets.translate(message);
		}
		String drops = object.getProperties().get("drops", String.class);
		if (drops != null) {
			level.drops = new ArrayList<Item.TYPE>();
			// Names are split on commas without trimming, so each must match an Item.TYPE constant
			// exactly, with no spaces.
			String[] items = drops.split(",");
			for (String itemName : items) {
				level.drops.add(Item.TYPE.valueOf(itemName));
			}
		}		
	}
	
	/**
	 * Reads and adds all the objects of the layer named 'Enemies'.
	 * 
	 * @param layer the layer
	 */
	
	private void readEnemies(MapLayer layer) {
		MapObjects objects = layer.getObjects();
		boolean different;
		for (MapObject object : objects) {
			different = false;
			// Counts map objects, not ships, since one object can spawn several.
			level.objectCount++;
			String type = (String) object.getProperties().get("type");
			String wave = object.getName();
			float x = object.getProperties().get("x", Float.class);
			float y = object.getProperties().get("y", Float.class);
			// Every object in the Enemies layer must be a rectangle; its size bounds the random
			// placement below.
			RectangleMapObject rectangle = (RectangleMapObject) object;
			float width = rectangle.getRectangle().width;
			float height = rectangle.getRectangle().height;
			final float halfWidth = width / 2f;
			final float halfHeight = height / 2f;
			String amount = object.getProperties().get("quantity", String.class);
			int quantity = 1;
			if (amount != null) {
				quantity = Integer.parseInt(amount);
			}
			String behavior = object.getProperties().get("behavior", String.class);
			String route = object.getProperties().get("route", String.class);
			String separationStr = object.getProperties().get("separation", String.class);
			float separation = 0;
			if (separationStr != null) {
				separation = Float.parseFloat(separationStr);
			}
			String separationYStr = object.getProperties().get("separationy", String.class);
			float separationY = 0;
			if (separationYStr != null) {
				separationY = Float.parseFloat(separationYStr);
			}
			String repetitionsStr = object.getProperties().get("repetitions", String.class);
			// Kept as -1 when the map gives no repetitions, and passed on to BossManager.setRoute.
			int repetitions = -1;
			if (repetitionsStr != null) {
				repetitions = Integer.parseInt(repetitionsStr);
			}
			String spawnOnDeath = object.getProperties().get("spawnOnDeath", String.class);
			String startDelayStr = object.getProperties().get("delay", String.class);
			float startDelay = 0;
			if (startDelayStr != null) {
				startDelay = Float.parseFloat(startDelayStr);
			}
			// When the property is present, one copy of the route is registered per ship, named
			// with a suffix 'a', 'b' and so on, and ships use these copies only if the value
			// parses to true.
			String diff = object.getProperties().get("differentRoutes", String.class);
			if (diff != null) {
				different = Boolean.valueOf(diff);
				Route routeToCopy = BossManager.paths.get(route);
				float x1 = routeToCopy.points.get(0).x;
				float y1 = routeToCopy.points.get(0).y;
				float y2 = routeToCopy.points.get(1).y;
				// Example: quantity 4, first point y 2 and second point y 6 give difY 1; with
				// separation 50 the unit is 0.5, so copy i starts at (x1 + 0.5i, 2 + i) and then
				// follows the original's remaining points.
				float difY = (y2 - y1) / quantity;
				float unit = separation / 100f;
				for (int i = 0; i < quantity; i++) {
					Route pathClone = new Route(routeToCopy.name + (char)(i + 97));
					pathClone.points.add(Pools.vectorPool.obtain().set(x1 + (unit * i), y1 + (difY * i)));
					for (int j = 1; j < routeToCopy.points.size(); j++) {
						pathClone.points.add(Pools.vectorPool.obtain().set(routeToCopy.points.get(j).x, routeToCopy.points.get(j).y));
					}
					BossManager.registerPath(pathClone.name, pathClone);
				}
			}
			for (int j = 0; j < quantity; j++) {
				Vector2 point;
				// With no separation, ships land at random inside the rectangle; otherwise they
				// line up from (x, y), one separation step per ship.
				if (separation == 0 && separationY == 0) {
					point = Pools.randomOffset(x, y, halfWidth, halfHeight);
				} else {
					point = Pools.vectorPool.obtain().set(x + (separation * j), y + (separationY * j));
				}
				String name = "";
				// the changed type applies from the next ship on
				String nextType = type;
				// When Factory has no definition for the boss type, this ship and the rest are
				// built without "boss", and only this first ship keeps it in ship.name.
				if (type.contains("boss")) {
					if (Factory.findShipDef(type) == null) {
						nextType = type.replace("boss", "");
					}
				} else if (type.contains("snake")) {
					// The first two snake ships in each cycle of three use the type without
					// "snake"; the third uses the full type and resets the count.
					if (snakeCount < 2) {
						snakeCount++;
						name = type.replace("snake", "");
					} else {
						snakeCount = 0;
					}
				}
				if (name.equals("")) {
					name = nextType;
				}
				Ship ship = Factory.createShip(name, point, wave);
				// The name is set back to the map type, so the flags below follow the map and not
				// the definition used to build the ship.
				ship.name = type;
				ship.boss = ship.name.contains("boss");
				ship.isMothership1 = ship.name.contains("mothership1");
				ship.isMothership2 = ship.name.contains("mothership2");
				ship.isMothership3 = ship.name.contains("mothership3");
				ship.hitTimer = startDelay;
				ship.behavior = behavior;
				// A route is applied only when a behavior is set, and after the behavior pattern.
				if (behavior != null) {
					BossManager.setPatternFor(ship, behavior);
					if (route != null) {
						// The same 'a' + j suffix used when the route copies were named.
						final char letter = (char)(j + 97);
						String finalRoute = route;
						if (different) {
							finalRoute += Character.valueOf(letter).toString();
						}
						BossManager.setRoute(ship, finalRoute, repetitions);
					}
				}
				if (spawnOnDeath != null) {
					BossManager.setWaitEvent(ship, spawnOnDeath);
				}
				if (ship.player) {
					bossEnemies.add(ship);
				} else {
					enemies.add(ship);
				}
				type = nextType;
			}
		}
	}
	
	/**
	 * Reads and adds all the objects of the layer named 'Routes'.
	 * 
	 * @param layer routes the layer
	 */
	
	private void readRoutes(MapLayer layer) {
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {
			String name = object.getName();
			Polyline polyline = ((PolylineMapObject) object).getPolyline();
			float[] vertices = null;
			// Transformed vertices include the object's position and rotation, so the points are
			// in map space.
			vertices = polyline.getTransformedVertices();
			Route route = new Route(name);
			for (int i = 0; i < vertices.length; i += 2) {
				// Coordinates are divided by 100; a vertex at (250, 400) becomes (2.5, 4).
				final float x = vertices[i] / 100f;
				final float y = vertices[i+1] / 100f;
				route.points.add(Pools.vectorPool.obtain().set(x, y));
			}
			routes.add(route);
		}
	}
	
	/**
	 * Reads and adds image objects to the level.
	 * 
	 * @param layer image objects
	 */
	
	private void readImages(MapLayer layer) {
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {
			// The object name is used as the sprite's image name.
			final String image = object.getName();
			float x = object.getProperties().get("x", Float.class);
			float y = object.getProperties().get("y", Float.class);
			String scl = object.getProperties().get("scale", String.class);
			// Scale defaults to 1 and velocity to 0 when the properties are absent.
			float scale = 1.0f;
			if (scl != null) {
				scale = Float.parseFloat(scl);
			}
			String vel = object.getProperties().get("velocity", String.class);
			float velocity = 0.0f;
			if (vel != null) {
				velocity = Float.parseFloat(vel);
			}
			PlacedSprite sprite = new PlacedSprite(image, x, y, scale, velocity);
			String background = object.getProperties().get("background", String.class);
			// A missing value or "true" places the sprite in sprites, "false" places it in
			// foregroundSprites, and any other value drops it.
			if (background == null || background.equals("true")) {
				level.sprites.add(sprite);
			} else if (background.equals("false")) {
				level.foregroundSprites.add(sprite);
			}
		}
	}

}

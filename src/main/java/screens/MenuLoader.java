/*
 * Builds menu screens from Tiled map files. loadMenu reads a TMX map, turns each object of its
 * "images" layer into a positioned Animator and each object of its "buttons" layer into a
 * configured HudElement, all driven by string properties on the objects. Results go into the
 * static buttons and images lists, which each load replaces with new lists rather than clearing,
 * so a caller that kept the earlier lists still holds them intact. The static map field owns the
 * loaded TiledMap until the next load disposes it. findButton looks elements up by object name,
 * and the three-argument loadMenu appends a layout to the caller's own lists.
 */
package screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Rectangle;
import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import app.game.HudElement.Alignment;
import app.game.HudElement.ClipMode;

import java.util.ArrayList;

public final class MenuLoader {
	
	/**
	 * These defaults are read while buttons are built, so changing them affects only later loads.
	 * offsetBaseY and offsetBaseX start every text offset, and defaultScale and defaultImageScale
	 * are used when an object has no "scale" or "imageScale" property.
	 */
	public static float offsetBaseY = 10f;
	public static float defaultScale = 1f;
	public static float defaultImageScale = 4f;
	public static float offsetBaseX;
	
	// RESULTING BUTTONS AND IMAGES
	public static TiledMap map;
	/**
	 * Reassigned on every loadMenu and never cleared in place, so a reference taken after one load
	 * keeps that load's elements.
	 */
	public static ArrayList<HudElement> buttons;
	public static ArrayList<Animator> images;
	
	static {
		buttons = new ArrayList<>();
		images = new ArrayList<>();
	}

	/**
	 * Linear search that returns the first element with a matching name, or null if none matches.
	 * Every element's name must be non-null.
	 */
	public static HudElement findButton(ArrayList<HudElement> source, String id) {
		for(HudElement e : source) {
			if(e.name.equals(id)) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * The path is resolved under "menus/", so "menu/stages.tmx" loads "menus/menu/stages.tmx". The
	 * "images" layer is optional but the "buttons" layer must exist, since loadButtons iterates it
	 * unchecked. Images are built before buttons.
	 */
	public static void loadMenu(String mapPath) {
		mapPath = "menus/" + mapPath;
		// New lists are created instead of clearing the old ones, which callers may still hold as
		// their own element lists.
		buttons = new ArrayList<>();
		images = new ArrayList<>();
		// The previous layout's map is done with once its buttons and images are built.
		if(map != null) {
			map.dispose();
		}
		map = new TmxMapLoader().load(mapPath);
		MapLayer buttonLayer = map.getLayers().get("buttons");
		MapLayer imageLayer = map.getLayers().get("images");
		if(imageLayer != null) {
			loadImages(imageLayer);
		}
		loadButtons(buttonLayer);
	}
	
	/**
	 * Every object must be a RectangleMapObject because of the casts below, and objects without a
	 * name are skipped. The object name is passed to Animator as its image, and an Animator whose
	 * clip comes back null is dropped. The scale falls back to 1 here, not to defaultImageScale.
	 */
	private static void loadImages(MapLayer imageLayer) {
		for(MapObject e : imageLayer.getObjects()) {
			String image = e.getName();
			if(image != null && image != "") {
				// The "x" and "y" properties are read as Float and unboxed, so an object must
				// carry both.
				float x = e.getProperties().get("x", Float.class);
				float y = e.getProperties().get("y", Float.class);
				float width = ((RectangleMapObject)e).getRectangle().width;
				float height = ((RectangleMapObject)e).getRectangle().height;
				String propScale = e.getProperties().get("scale", String.class);
				float scale = 1f;
				if(propScale != null) {
					scale = Float.parseFloat(propScale);
				}
				Animator animator = new Animator(image, false, scale);
				if(animator.clip != null) {
					// Position is scaled to the screen but the size is not. For example, x = 100
					// with scaleX 1.5 gives posX 150, while width stays the raw width.
					animator.posX = x * GameConfig.scaleX;
					animator.posY = y * GameConfig.scaleY;
					animator.width = width;
					animator.height = height;
					animator.uniformScale = false;
					images.add(animator);
				}
			}
		}
	}
	
	/**
	 * Each object becomes one HudElement, named or not, and every object must be a
	 * RectangleMapObject. Missing properties take these defaults: stretchImage false, scale
	 * defaultScale, imageScale defaultImageScale, playMode LOOP, alignment LEFT, offsets 0,
	 * clickable true, the "normal" font and transition NONE.
	 */
	private static void loadButtons(MapLayer buttonLayer) {
		for(MapObject e : buttonLayer.getObjects()) {
			String id = e.getName();
			// An unnamed object gets an empty id, so lookups by id pass it over.
			id = id != null ? id:"";
			float x = e.getProperties().get("x", Float.class);
			float y = e.getProperties().get("y", Float.class);
			float width = ((RectangleMapObject)e).getRectangle().width;
			float height = ((RectangleMapObject)e).getRectangle().height;
			String propFill = e.getProperties().get("stretchImage", String.class);
			boolean fill = propFill != null && propFill.equals("true");
			String propScale = e.getProperties().get("scale", String.class);
			float scale = defaultScale;
			if(propScale != null) {
				scale = Float.parseFloat(propScale);
			}
			String propImageScale = e.getProperties().get("imageScale", String.class);
			float imageScale = defaultImageScale;
			if(propImageScale != null) {
				imageScale = Float.parseFloat(propImageScale);
			}
			String animation = e.getProperties().get("animation", String.class);
			// An empty animation, icon or text property is turned into null, so HudElement gets
			// the same value as when the property is absent.
			animation = animation != null && animation.equals("") ? null:animation;
			String icon = e.getProperties().get("icon", String.class);
			icon = icon != null && icon.equals("") ? null:icon;
			String propCenter = e.getProperties().get("centerOffset", String.class);
			boolean centered = propCenter != null && propCenter.equals("true");
			PlayMode mode = PlayMode.LOOP;
			String propMode = e.getProperties().get("playMode", String.class);
			if(propMode != null && !propMode.equals("")) {
				// PlayMode.valueOf and the other enum valueOf calls below throw
				// IllegalArgumentException unless the string matches a constant name exactly.
				mode = PlayMode.valueOf(propMode);
			}
			String propAlignment = e.getProperties().get("alignment", String.class);
			Alignment alignment = Alignment.LEFT;
			if(propAlignment != null) {
				alignment = Alignment.valueOf(propAlignment);
			}
			String propOffsetX = e.getProperties().get("offsetx", String.class);
			// A missing or empty property gives 0. For example, offsetx "5" with offsetBaseX 0
			// gives a textOffsetX of 5.
			float offsetX = propOffsetX != null && !propOffsetX.equals("") ? Float.parseFloat(propOffsetX) : 0f;
			String propOffsetY = e.getProperties().get("offsety", String.class);
			float offsetY = propOffsetY != null && !propOffsetY.equals("") ? Float.parseFloat(propOffsetY) : 0f;
			String propClickable = e.getProperties().get("clickable", String.class);
			// Only the exact string "false" disables the element. Any other value, such as "no",
			// leaves it clickable.
			boolean clickable = propClickable == null || !propClickable.equals("false");
			String text = e.getProperties().get("text", String.class);
			String propColor = e.getProperties().get("textColor", String.class);
			BitmapFont font = Assets.normalFont;
			String fontName = "normal";
			String propFont = e.getProperties().get("font", String.class);
			if(propFont != null) {
				font = Assets.getFont(propFont);
				fontName = propFont;
			}
			text = text != null && text.equals("") ? null:text;
			String propTransition = e.getProperties().get("transition", String.class);
			ClipMode transition = ClipMode.NONE;
			if(propTransition != null) {
				transition = ClipMode.valueOf(propTransition);
			}
			
			HudElement hudElem = null;
			// With a textColor property, Color.valueOf parses it and the constructor that takes a
			// color is used. Either way, a non-null text is passed through Assets.translate first.
			if(propColor != null) {
				Color color = Color.valueOf(propColor);
				String translatedText = text != null ? Assets.translate(text):null;
				hudElem = new HudElement(font, animation, x, y, width, height, translatedText, scale, icon, imageScale, color);
			} else {
				String translatedText = text != null ? Assets.translate(text):null;
				hudElem = new HudElement(font, animation, x, y, width, height, translatedText, scale, icon, imageScale);
			}
			hudElem.name = id;
			hudElem.alignment = alignment;
			// The x offset starts from offsetBaseX, which is 0 unless assigned. The y offset starts
			// from offsetBaseY (10 by default).
			hudElem.textOffsetX = offsetBaseX + offsetX;
			hudElem.textOffsetY = offsetBaseY + offsetY;
			hudElem.enabled = clickable;
			hudElem.clipMode = transition;
			// The centerOffset flag is stored in wrapText.
			hudElem.wrapText = centered;
			hudElem.fontName = fontName;
			
			// The play mode is applied only when the element ended up with an animation.
			if(hudElem.animation != null) {
				hudElem.animation.playMode = mode;
			}
			
			// A stretched element must have an animation, since its key frames are iterated
			// directly. Each frame is resized to the object's raw size, and bounds is rebuilt with
			// the position scaled by GameConfig and the size left raw.
			if(fill) {
				hudElem.fillSize = true;
				for(Sprite frame : hudElem.animation.keyFrames) {
					frame.setSize(width, height);
				}
				hudElem.bounds = new Rectangle(x * GameConfig.scaleX, y * GameConfig.scaleY, width, height);
			}
				
			
			buttons.add(hudElem);
		}
	}
	
	/**
	 * Appends the loaded layout to the given lists. This stays correct even when the caller passes
	 * the lists from an earlier load, because loadMenu first points the static fields at new
	 * lists.
	 */
	public static void loadMenu(String mapPath, ArrayList<HudElement> buttons, ArrayList<Animator> images) {
		loadMenu(mapPath);
		buttons.addAll(MenuLoader.buttons);
		images.addAll(MenuLoader.images);
	}
	
}

/*
 * Describes a collectible or effect item by its TYPE. The constructor picks an animation from
 * Assets and a category string for each type, and getValue gives the credit worth of money items.
 * A null type becomes CREDIT1, so every item has a type.
 */
package components;

import app.game.Assets;
import app.game.FrameAnimation;
import com.badlogic.gdx.physics.box2d.Body;

public class Item {
    public static enum TYPE{
        CREDIT1, CREDIT3, CREDIT5, CREDIT10, FIRE,FREEZE,IMMUNE,SHIELD,GENERATOR, BOMB , MOTHERSHIP, DEATH_ANIMATION

    }

    TYPE type;
    public Body body;
    public FrameAnimation animation;
    String category;
    public float age;
    float spawnTimer;
    boolean collected;

    /**
     * Only the four CREDIT types carry value (1, 3, 5, 10). BOMB and DEATH_ANIMATION share the
     * "money" category but are worth 0, so the category alone does not tell the value.
     */
    public final int getValue(){
        final int value;
        switch(type){

            case CREDIT1:
                value = 1;
                break;
            case CREDIT5:
                value =  5;
                break;
            case CREDIT3:
                value =  3;
                break;

            case CREDIT10:
                value =  10;
                break;

            default:
                value = 0;
        }

        return value;
    }

    public Item(TYPE type){
        // Types without a case below, such as MOTHERSHIP, leave both animation and category null.
        if ( type == null) type = TYPE.CREDIT1;
        this.type = type;

        switch (type){
            case CREDIT1:
                this.animation = Assets.animations.get("credit1");
                category = "money";
                break;
            case CREDIT5:
                this.animation = Assets.animations.get("credit5");
                category = "money";
                break;
            case CREDIT3:
                this.animation = Assets.animations.get("credit3");
                category = "money";
                break;
            case CREDIT10:
                this.animation = Assets.animations.get("credit10");
                category = "money";
                break;

            case FIRE:
                animation = Assets.animations.get("dropattack");
                category = "fire";
                break;
            case FREEZE:
                animation = Assets.animations.get("dropfreeze");
                category = "freeze";
                break;
            case IMMUNE:
                animation = Assets.animations.get("dropimmune");
                category = "immune";
                break;
            // SHIELD and GENERATOR share the "special" category, so the type is needed to tell
            // them apart.
            case SHIELD:
                animation = Assets.animations.get("dropshield");
                category = "special";
                break;
            case GENERATOR:
                animation = Assets.animations.get("dropenergy");
                category = "special";
                break;
            case BOMB:
                animation = Assets.animations.get("dropbomb");
                category = "money";
                break;
            case DEATH_ANIMATION:
            	animation = Assets.animations.get("asteroid1");
            	category = "money";
            	break;
        }
    }

}

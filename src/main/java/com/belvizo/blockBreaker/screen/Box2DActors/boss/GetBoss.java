/*
 * Fetches a named sprite from the skin of the world's screen, moves it to the given point and
 * returns that same sprite object.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;

public class GetBoss {
    public static Sprite getSprite(GameWorld world, float x, float y, String name) {
        Sprite sprite = world.getScreen().getSkin().getSprite(name);
        return locateAt(sprite, x, y);
    }

    public static Sprite locateAt(Sprite sprite, float x, float y) {
        sprite.setPosition(x, y);
        return sprite;
    }
}

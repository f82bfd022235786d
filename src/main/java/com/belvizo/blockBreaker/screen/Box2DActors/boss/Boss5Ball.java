/*
 * Provides a boss ball actor with a box-shaped physics body the size of its sprite and an atlas
 * animation looped on the world's playing-time clock. The constructor builds the sprite and the
 * frame list. The WorldActor base then calls createBody with that sprite, and drawSprite picks a
 * frame from the clock on each draw.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.RendingUtils;

public class Boss5Ball extends WorldActor {
    final Boss_5 parent;
    Animation<TextureRegion> animation;

    public Boss5Ball(Boss_5 parent, GameWorld gameWorld, float originX,
            float originY) {
        // The sprite starts from frame 0 at the given origin, so the actor and its body take that
        // frame's size.
        super(gameWorld, GetBoss.getSprite(gameWorld, originX, originY,
              "boos_5_ball_0"));
        this.parent = parent;
        TextureAtlas atlas = gameWorld.getScreen().getSkin().getAtlas();
        // Frames run 0 to 6 and back down to 1, so looping through them gives a smooth ping-pong.
        animation = new Animation<TextureRegion>(0.1f, atlas.findRegion("boos_5_ball_" + "0"),
                                  atlas.findRegion("boos_5_ball_" + "1"),
                                  atlas.findRegion("boos_5_ball_" + "2"),
                                  atlas.findRegion("boos_5_ball_" + "3"),
                                  atlas.findRegion("boos_5_ball_" + "4"),
                                  atlas.findRegion("boos_5_ball_" + "5"),
                                  atlas.findRegion("boos_5_ball_" + "6"),
                                  atlas.findRegion("boos_5_ball_" + "5"),
                                  atlas.findRegion("boos_5_ball_" + "4"),
                                  atlas.findRegion("boos_5_ball_" + "3"),
                                  atlas.findRegion("boos_5_ball_" + "2"),
                                  atlas.findRegion("boos_5_ball_" + "1"));
    }

    @Override
    protected Body createBody(GameWorld gameWorld, Sprite sprite) {
        float centerX = sprite.getX() + sprite.getWidth() / 2f;
        float centerY = sprite.getY() + sprite.getHeight() / 2f;
        // The body sits at the sprite center: a 40x40 sprite at (100, 200) puts it at (120, 220).
        Body body = Box2DElementFactory.createEmptyBody(gameWorld, centerX,
                                                        centerY);
        // Offsetting the rectangle by minus half its size centers it on the body, so in that
        // example it spans -20 to 20 on each axis.
        Box2DElementFactory.createRecFixture(body, -sprite.getWidth() / 2f, -sprite.getHeight() / 2f,
                                             sprite.getWidth(),
                                             sprite.getHeight());
        return body;
    }

    @Override
    protected void drawSprite(Batch batch, float parentAlpha) {
        float time = getWorld().getPlayingTC().getCurrentTime();
        // Passing looping true wraps the 12 frames of 0.1 s into a 1.2 s cycle; at time 1.25 the
        // index is (int)(12.5) % 12 = 0.
        TextureRegion region = animation.getKeyFrame(time, true);
        // The frame is drawn at the actor position and tint, with no rotation.
        RendingUtils.drawRegion(batch, region, getX(), getY(), getColor());
    }
}

/*
 * Builds one rotating arm of the boss: a dynamic body that pivots on the boss center and carries a
 * ring of arc fixtures plus a circular ball fixture. It is drawn as a looping line animation with
 * a ball animation on top. getSprite rotates the sprite and sets its pivot before the WorldActor
 * base calls createBody, so the body inherits that angle and anchor. A contact on the ball fixture
 * is reported to the parent through arcBallIsHit. invalidArcFix queues a one-shot action that
 * changes the arc fixtures' filter and stops the line from being drawn.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;

public class Boss5Line extends WorldActor {
    Fixture ballFix;
    Animation<TextureAtlas.AtlasRegion> lineAnim, ballAnim;
    final float ballWidth, ballHeight;
    final Boss_5 parent;
    final int index;
    Array<Fixture> arcFixArray;
    private WorldContactListener.ContactEventListener listener;
    /**
     * Pixel offset of the ball frame from the line sprite's lower-left corner, used both for the
     * ball fixture and for drawing the ball.
     */
    final int ballOffsetX = 57, ballOffsetY = -15;
    final float ballRadis = 13f;
    private boolean arcFilterAll = false;
    /**
     * Returns true after one act, so it runs once; scene2d then removes it and clears its actor,
     * which lets invalidArcFix add it again.
     */
    private Action action = new Action() {

        @Override
        public boolean act(float delta) {
            for (Fixture fix: arcFixArray) {
                Box2DUtils.setFixFiltAll(fix);
            }
            arcFilterAll = true;
            return true;
        }
    };

    public static Sprite getSprite(GameWorld gameWorld, float originX,
            float originY, int index) {
        Sprite sprite = GetBoss.getSprite(gameWorld, originX, originY,
                                          "boss_5_line_0");
        // Each index is 72 degrees apart, so indices 0 to 4 spread evenly over the full circle;
        // index 3 is at 216 degrees.
        sprite.setRotation(getAngleOffset(index));
        // The origin sits one circle radius below the sprite center, so rotation swings the sprite
        // around the boss center instead of its own middle.
        sprite.setOrigin(sprite.getWidth() / 2f, sprite.getHeight() / 2f -
                Boss_5.getCircleRadius());
        return sprite;
    }

    public Boss5Line(final Boss_5 parent, int index, GameWorld gameWorld,
            float originX, float originY) {
        super(gameWorld, getSprite(gameWorld, originX, originY, index));
        this.parent = parent;
        this.index = index;
        TextureAtlas atlas = gameWorld.getScreen().getSkin().getAtlas();
        lineAnim = new Animation<TextureAtlas.AtlasRegion>(0.1f, atlas.findRegion("boss_5_line_" + "0"),
                                 atlas.findRegion("boss_5_line_" + "1"),
                                 atlas.findRegion("boss_5_line_" + "2"),
                                 atlas.findRegion("boss_5_line_" + "3"),
                                 atlas.findRegion("boss_5_line_" + "4"),
                                 atlas.findRegion("boss_5_line_" + "5"),
                                 atlas.findRegion("boss_5_line_" + "6"));
        lineAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        ballAnim = new Animation<TextureAtlas.AtlasRegion>(0.1f, atlas.findRegion("boos_5_ball_" + "0"),
                                 atlas.findRegion("boos_5_ball_" + "1"),
                                 atlas.findRegion("boos_5_ball_" + "2"),
                                 atlas.findRegion("boos_5_ball_" + "3"),
                                 atlas.findRegion("boos_5_ball_" + "4"),
                                 atlas.findRegion("boos_5_ball_" + "5"),
                                 atlas.findRegion("boos_5_ball_" + "6"));
        ballAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        // Ball size is read once from frame 0 and reused for every ball frame drawn.
        ballWidth = RendingUtils.getWidth(ballAnim.getKeyFrame(0f));
        ballHeight = RendingUtils.getHeight(ballAnim.getKeyFrame(0f));
        listener = new WorldContactListener.ContactEventListener() {

            @Override
            public void beginContact(WorldContactListener.BeginContactEvent event) {
                Contact contact = event.getContact();
                // The first manifold point is converted from meters to pixels in place before the
                // particle is placed.
                Vector2 v = contact.getWorldManifold().getPoints()[0];
                Box2DElementFactory.mToP(v);
                ParticalEffectPutter parPutter = getWorld().getScreen().parPutter;
                // Only a hit on the ball fixture is reported to the parent; hits on the arc
                // fixtures just get the small particle.
                if (contact.getFixtureA() == ballFix ||
                    contact.getFixtureB() == ballFix) {
                    parPutter.putPartical(ParticalEffectPutter.hit_l, v.x, v.y);
                    parent.arcBallIsHit(Boss5Line.this);
                }
                else {
                    parPutter.putPartical(ParticalEffectPutter.hit_s, v.x, v.y);
                }
            }
        };
        addListener(listener);
    }

    @Override
    protected Body createBody(GameWorld gameWorld, Sprite sprite) {
        float radis = Boss_5.getCircleRadius();
        // Sprite position plus origin is the pivot, so the body position is the boss center rather
        // than the line itself.
        float anchorX = sprite.getX() + sprite.getOriginX();
        float anchorY = sprite.getY() + sprite.getOriginY();
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.x = Box2DElementFactory.pToM(anchorX);
        bodyDef.position.y = Box2DElementFactory.pToM(anchorY);
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // The rotation is copied so the fixtures below, which are defined in unrotated local
        // coordinates, turn with the sprite.
        bodyDef.angle = sprite.getRotation() * MathUtils.degreesToRadians;
        Body body = gameWorld.getBox2DWorld().createBody(bodyDef);
        // The arc is centered on the body origin, 4 beyond the circle radius; its 54 to 126 range
        // is 72 wide, the same step getAngleOffset puts between arms.
        arcFixArray = Box2DElementFactory.createArcFix(body, 0, 0,
                                                       radis + 4f, 54, 126, 4);
        // ball center sits 22 pixels inside the ball frame
        float centerX = sprite.getX() + ballOffsetX + 22f;
        // The ball center is computed in unrotated sprite space, 57 + 22 = 79 pixels right of and
        // -15 + 22 = 7 pixels above the sprite corner. It is then made relative to the pivot.
        float centerY = sprite.getY() + ballOffsetY + 22f;
        ballFix = Box2DElementFactory.createSolidCircleFix(body,
                centerX - anchorX, centerY - anchorY, ballRadis);
        // The center of mass is placed on the pivot, and the mass is set to 7.
        Box2DUtils.setGraCenter(body, 0, 0);
        Box2DUtils.setMass(body, 7);
        Log.l("lineMass:" + body.getMass());
        return body;
    }

    @Override
    public float getY() {
        // The body Y is the pivot, and the unrotated sprite center lies one radius above it, so
        // the bottom edge is pivot + radius - height / 2; pivot 400, radius 100 and height 40 give
        // 480.
        return getBodyY() + Boss_5.getCircleRadius() - getHeight() / 2f;
    }

    @Override
    protected void drawSprite(Batch batch, float parentAlpha) {
        float time = getWorld().getPlayingTC().getCurrentTime();
        // The pooled info is reset before use and freed at the end, so no field carries over
        // between draws.
        RendingUtils.RendingInfo para = Pools.obtain(RendingUtils.RendingInfo.class);
        para.reset();
        para.x = getX();
        para.y = getY();
        para.width = getWidth();
        para.height = getHeight();
        para.originX = para.width / 2f;
        // A negative origin Y puts the pivot below the sprite, parent.bossRadis away from its
        // center, matching the body's rotation point.
        para.originY = -(parent.bossRadis - para.height / 2f);
        para.rotation = getRotation();
        para.color = getColor().toFloatBits();
        // Once the filter action has run, only the ball is drawn.
        if (!arcFilterAll)
            RendingUtils.drawRegion(batch, lineAnim.getKeyFrame(time), para);
        // The ball moves by the offset while its origin moves the opposite way, so it still
        // rotates around the same pivot as the line.
        para.x += ballOffsetX;
        para.y += ballOffsetY;
        para.width = ballWidth;
        para.height = ballHeight;
        para.originX -= ballOffsetX;
        para.originY -= ballOffsetY;
        RendingUtils.drawRegion(batch, ballAnim.getKeyFrame(time), para);
        Pools.free(para);
    }

    public void invalidArcFix() {
        // The action's actor is set only while the action is queued, so a second call before it
        // has run throws.
        if (action.getActor() != null)
            throw new RuntimeException("action which invalid arcFix is " +
                    "executing.");
        addAction(action);
    }

    public boolean getArcFilterAll() {
        return arcFilterAll;
    }

    public static float getAngleOffset(int index) {
        return index * 72f;
    }
}

/*
 * Implements one ball of a chained boss that loops along the parent's fold-line path and links to
 * neighbouring balls through `last`/`next` and Box2D joints. A contact listener drives its life. A
 * hit from a `Ball` outside a one-second cooldown raises the hit count and either flashes the ball
 * or, on the third hit, kills it. On death it drops its joints, hides, turns block contact back on
 * for its neighbours and tells the parent. When two boss balls separate slowly, a `CreateJoint`
 * action is queued so the parent builds the joint later from `act` rather than inside the physics
 * callback. Each frame `act` advances the path movement, and chain heads set their speed from
 * their place in the parent's heads list.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActions.FoldLineMove;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.effect.PooledGroup;
import com.belvizo.blockBreaker.screen.effect.PooledLabel;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Boss_1Ball extends WorldActor implements Comparable<Boss_1Ball> {
    //自身的参数
    final int healthyLimit = 3;
    final Boss_1 parent;
    /**
     * Selects this ball's start position, sprite and minimum segment count from the `Boss_1`
     * arrays, and fixes its sort order in `compareTo`.
     */
    final int index;
    //链表结构的参数
    Boss_1Ball last;
    /**
     * Chain neighbours; a null `last` marks this ball as a chain head.
     */
    Boss_1Ball next;
    FoldLineMove foldLineMove;
    //全局参数
    static float lineMoveBaseVel = 0f;
    /**
     * Nothing here clears this flag, so once a speed change happens each later `act` pushes
     * `travelVel` through `setTravelVel`.
     */
    boolean lineMoveBaseChanged = false;
    //动画参数
    private Color[] hitColor = new Color[]{new Color(1f, 0.5f, 0.5f, 1f), new Color(1f, 0.1f, 0.1f, 1f),
            new Color(1f, 0f, 0f, 1f)};
    private float[] shineTimes = new float[]{0.25f, 0.15f, 0.1f};

    private int hitCount = 0;


    public Boss_1Ball(Boss_1 parent, GameWorld world, int index) {
        super(world, GetBoss.getSprite(world, Boss_1.pos[index].x, Boss_1.pos[index].y, Boss_1.spriteName[index]));
        this.index = index;
        this.parent = parent;
        foldLineMove = new FoldLineMove(this, parent.getPath());
        foldLineMove.isloop = true;
        // Only ball 0 starts moving; the others stay at 0 until `act` gives them a speed as a
        // head.
        foldLineMove.travelVel = index == 0 ? 30 : 0;
        foldLineMove.veticalLimit = 0.3f;
        foldLineMove.horizonVelDownTime = 0.2f;
        foldLineMove.init(Boss_1.startX, Boss_1.startY, Boss_1.minSegCount[index]);

        addListener(new WorldContactListener.ContactEventListener() {
            // Starts at -10 so the first contact falls outside the one-second cooldown.
            float lastHitTime = -10;

            @Override
            public void beginContact(WorldContactListener.BeginContactEvent event) {
                if (event.getAnotherActor() instanceof Ball) {

                    TimeCounter playingTC = getWorld().getPlayingTC();
                    if (playingTC.getCurrentTime(lastHitTime) < 1f) return;//无敌时间内不响应
                    lastHitTime = playingTC.getCurrentTime();

                    //死亡事件的响应
                    if (hitCountAdd() && !isAlive()) {
                        Box2DUtils.desJoint(Boss_1Ball.this);//解除所有关节

                        hideByAction();
                        // Neighbours lose their joint to this ball, so they are made to collide as
                        // blocks again.
                        if (last != null) last.setContactBlock(true);
                        if (next != null) next.setContactBlock(true);
                        parent.clickBallOut(Boss_1Ball.this);
                    } else {
                        addShineAction();
                    }
                }
            }

            @Override
            public void endContact(WorldContactListener.EndContactEvent event) {
                WorldActor anotherActor = event.getAnotherActor();

                if (anotherActor instanceof Boss_1Ball) {
                    Vector2 anotherVel = anotherActor.getVel();
                    Vector2 selfVel = getVel();

                    // Compares squared relative speed against 150² (22500) to avoid a square root;
                    // only gentle separations rejoin the balls.
                    if (anotherVel.sub(selfVel).len2() < 150f * 150) {
                        addCreateJointAction((Boss_1Ball) anotherActor);
                    }
                    Log.l("contact is happening.....");
                }
            }

        });
    }

    public void addCreateJointAction(Boss_1Ball ball) {
        // Deferred as an action because Box2D rejects joint creation while the world is stepping,
        // which is when contact callbacks run.
        CreateJoint action = Actions.action(CreateJoint.class);
        action.init(this, ball);
        addAction(action);
    }

    public static class CreateJoint extends Action {
        Boss_1Ball ball1;
        Boss_1Ball ball2;

        public void init(Boss_1Ball ball1, Boss_1Ball ball2) {
            this.ball1 = ball1;
            this.ball2 = ball2;
        }

        @Override
        public boolean act(float delta) {
            // Leaves harmlessly if `init` was never called on this pooled action.
            if (ball1 == null || ball2 == null) return true;
            GameWorld world = ball1.getWorld();

            // Returns true right after, so the action runs once and is removed.
            ball1.parent.createRevJoint(world, ball1, ball2);

            return true;
        }
    }

    @Override
    protected Body createBody(GameWorld world, Sprite sprite) {
        //body的创建
        float bx = sprite.getX() + sprite.getWidth() / 2;
        float by = sprite.getY() + sprite.getHeight() / 2;
        Body body = Box2DElementFactory.createEmptyBody(world, bx, by);
        //fixture的创建
        Fixture fix = Box2DElementFactory.createSolidCircleFix(body, sprite.getWidth() / 2);
        fix.setFriction(0f);
        fix.setRestitution(0f);
        //filter 以及质量的创建
        Box2DUtils.setFilterData(body, Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_WALL, Box2DElementFactory.CAT_BALL);
        Box2DUtils.setMass(body, 0.5f);


        return body;
    }

    /**
     * Returns false once dead, so further contacts can no longer trigger the death branch again.
     */
    private boolean hitCountAdd() {
        if (isAlive()) {
            hitCount++;
            parent.childrenHited();
            return true;
        }
        return false;

    }

    protected void addHitAnimation() {
        Label label = PooledLabel.getPooledLabel(getWorld().getScreen().getSkin(), "default", "hit +1");
        label.setColor(Color.GREEN);
        //添加新的组
        PooledGroup labelGroup = PooledGroup.getGroup(Actions.sequence(
                Actions.scaleTo(0, 0), Actions.moveTo(getBodyX(), getBodyY()), Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.swingOut)
                , Actions.fadeOut(0.3f)));
        labelGroup.setOrigin(label.getPrefWidth() / 2, label.getPrefHeight() / 2);
        labelGroup.addActor(label);
        getWorld().getScreen().getWorldAnimationPlayer1().addLogicAni(labelGroup);
    }

    public int getHitCount() {
        return hitCount;
    }

    public boolean isAlive() {
        return getHitCount() < healthyLimit;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        //true-》false 且go to the dead.
        if (!visible && !isAlive()) {
            for (JointEdge joint : getBody().getJointList()) {
                ((Boss_1Ball) joint.other.getUserData()).setContactBlock(false);
            }
        }
    }

    public void setContactBlock(boolean canContact) {
        if (canContact) {
            Box2DUtils.addFilterData(getBody(), Box2DElementFactory.CAT_BLOCK);
        } else {
            Box2DUtils.removeFilterData(getBody(), Box2DElementFactory.CAT_BLOCK);
        }
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        foldLineMove.update(deltaTime);

        //	只有链头才会根据自己在 heads 中的位置调整速度
        Array<Boss_1Ball> heads = parent.getHeads();
        if (isVisible() && isHead() && heads.size != 0) {
            // Scores +1 if this is not the first head and -1 if not the last. With three heads
            // that gives first -1 (15), middle 0 (30), last +1 (35); a lone head scores 0 (30).
            int res = (heads.get(0) != this ? 1 : 0) + (heads.get(heads.size - 1) != this ? -1 : 0);
            if (res > 0) foldLineMove.travelVel = 35 + lineMoveBaseVel;
            if (res == 0) foldLineMove.travelVel = 30 + lineMoveBaseVel;
            if (res < 0) foldLineMove.travelVel = 15 + lineMoveBaseVel;
            // The field is set directly every frame, and the setter is called only once a
            // base-speed change has been flagged.
            if (lineMoveBaseChanged) {
                foldLineMove.setTravelVel(foldLineMove.travelVel);
            }
        }
    }

    protected boolean isHead() {
        return last == null;
    }

    /**
     * Only heads act, because only heads compute their speed in `act`.
     */
    public void speedUp() {
        if (isHead()) {
            lineMoveBaseVel = 60f;
            lineMoveBaseChanged = true;
        }

    }

    public void speedUpOver() {
        if (isHead()) {
            lineMoveBaseVel = 0;
            lineMoveBaseChanged = true;
        }
    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public void worldStateChange(GameWorld.WorldState lastState, GameWorld.WorldState currentState) {
        foldLineMove.worldStateChange(lastState, currentState);
    }

    @Override
    public int compareTo(Boss_1Ball another) {
        // Ascending by index; the subtraction is fine because indices are small array positions.
        return this.index - another.index;
    }

    protected void addShineAction() {
        int hitIndex = getHitCount() - 1;
        // Skips the flash when there has been no hit or the count is past the colour tables.
        if (hitIndex < 0 || hitIndex >= shineTimes.length) return;

        float shineTime = shineTimes[hitIndex];
        Color color = hitColor[hitIndex];
        // Repeats enough flash cycles to fill about 1.5 s: 0.25 s gives 3 cycles and 0.1 s gives
        // 7.
        Action action = Actions.repeat((int) (1.5f / (2f * shineTime)), Actions.sequence(Actions.color(color, shineTime), Actions.color(Color.WHITE, shineTime)));
        this.addAction(action);
    }
}

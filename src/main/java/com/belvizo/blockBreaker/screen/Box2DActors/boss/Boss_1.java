/*
 * Runs the first boss as a chain of five balls linked by revolute joints. Each ball holds last and
 * next links, and the heads list holds the first ball of every chain. The level may be passed once
 * heads is empty, and the top label counts hits down from 15. A Ball contact restarts a 0.5
 * speed-up effect, which calls handleEscape(true) when it runs and handleEscape(false) when it
 * restores. getPath builds and caches the point path that draw(ShapeRenderer) renders.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.screen.Box2DActions.AutoRestoreAction;
import com.belvizo.blockBreaker.screen.Box2DActions.FoldLineMove;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Log;

public class Boss_1 extends Group implements GameWorldEventManager.PassLevelDecider, GameScreen.ShapeDrawable {
    public static final float radis = 80f;
    public static final float ANGLELIMIT = 50f;
    public static final Vector2[] pos = new Vector2[] {
        new Vector2(379f, 529f),
        new Vector2(368.49374f, 568.631f),
        new Vector2(339.73453f, 597.85266f),
        new Vector2(300.27612f, 608.98975f),
        new Vector2(260.48257f, 599.11694f),
    };
	public static final int[] minSegCount = new int[] { 20, 15, 15, 10, 10 };
	public static final String[] spriteName = new String[] {"boss_1_pink", "boss_1_yellow", "boss_1_green", "boss_1_blue", "boss_1_purple"};
    private float[] path;
    private RevoluteJointDef revDef = new RevoluteJointDef();
    public static final int num = 10;
    public static final float startX = 80f, startY = 600f;
    private int childrenHited = 0;
    Vector2 anchor = new Vector2();
    protected GameWorld gameWorld;
    private Array<Boss_1Ball> heads;
    private AutoRestoreAction speedUpEffect;

    public Boss_1(final GameWorld gameWorld) {
        this.gameWorld = gameWorld;
        Label label = gameWorld.getScreen().getGameScreenUI().getTopTime();
        // The counter text is set through an action on the world rather than directly on the
        // label.
        gameWorld.addAction(SetText.setText("15/15", label));
        for (int i = 0; i < 5; i++) {
            Boss_1Ball ball = new Boss_1Ball(this, gameWorld, i);
            addActor(ball);
        }
        SnapshotArray<Actor> children = getChildren();
        // Neighbors are joined in index order. heads is still null here, so createRevJoint skips
        // its heads update, and heads is then built with only the first ball.
        for (int i = 0; i < children.size - 1; i++) {
            Boss_1Ball ball1 = (Boss_1Ball) children.get(i);
            Boss_1Ball ball2 = (Boss_1Ball) children.get(i + 1);
            createRevJoint(gameWorld, ball1, ball2);
        }
        heads = new Array<Boss_1Ball>();
        heads.add((Boss_1Ball) children.get(0));
        heads.sort();
        addListener(new WorldContactListener.ContactEventListener() {

            @Override
            public void beginContact(WorldContactListener.BeginContactEvent event) {
                if (event.getAnotherActor() instanceof Ball) {
                    Vector2 v = event.getContact().getWorldManifold().getPoints()[0];
                    Box2DElementFactory.mToP(v);
                    gameWorld.getScreen().parPutter.putPartical(ParticalEffectPutter.hit_s, v.x, v.y);
                    // Every hit by a Ball restarts the same speed-up effect.
                    speedUpEffect.reStartEffect();
                }
            }
        });
        speedUpEffect = AutoRestoreAction.getAction(this,
                gameWorld.getPlayingTC(), new AutoRestoreAction.ProFun() {

                    @Override
                    public void restoreEffect(AutoRestoreAction action) {
                        handleEscape(false);
                    }

                    @Override
                    public void excuteEffect(AutoRestoreAction action) {
                        handleEscape(true);
                    }
                }, 0.5f);
        childrenHited = 0;
    }

    public void createRevJoint(GameWorld gameWorld, Boss_1Ball ball1,
                               Boss_1Ball ball2) {
        // The two are swapped so ball1 always has the lower index and becomes the predecessor.
        if (ball2.index < ball1.index) {
            Boss_1Ball tmp = ball1;
            ball1 = ball2;
            ball2 = tmp;
        }
        // A visible ball between the two indices means they are not neighbors, so no joint is
        // made.
        if (checkLoop(ball1.index, ball2.index)) {
            return;
        }
        float disY = ball1.getBodyY() - ball2.getBodyY();
        float disX = ball1.getBodyX() - ball2.getBodyX();
        // The angle points from ball2 to ball1 in degrees; ball1 at (100, 100) and ball2 at (60,
        // 100) give atan2(0, 40) = 0.
        float angle1 = MathUtils.atan2(disY, disX) * MathUtils.radDeg;
        if (canCreate(ball1, angle1)) {
            ball1.setRotation(angle1);
            // ball2 takes the new angle only if it ends a chain; otherwise it keeps the angle set
            // by its own link.
            if (ball2.next == null) {
                ball2.setRotation(angle1);
            }

            ball1.next = ball2;
            // setContactBlock(false) is called on each ball that now has both neighbors: ball1
            // here and ball2 below.
            if (ball1.last != null)
                ball1.setContactBlock(false);
            ball2.last = ball1;
            if (ball2.next != null)
                ball2.setContactBlock(false);

            // heads is null only during the constructor's joining loop.
            if (heads != null)
                heads.removeValue(ball2, true);
            if (angle1 != 0)
                Log.l("ball1Angle:" + angle1);
            anchor.set(ball2.getBody().getPosition());
            revDef.enableLimit = true;
            // Limits of ±0.87266463 rad equal ±50 degrees, the same as ANGLELIMIT.
            revDef.lowerAngle = -0.87266463f;
            revDef.upperAngle = 0.87266463f;
            // The joint connects ball1 to ball2 and is anchored at ball2's body position;
            // referenceAngle is then forced to 0, overriding the value initialize computed from
            // the bodies.
            revDef.initialize(ball1.getBody(), ball2.getBody(), anchor);
            revDef.referenceAngle = 0f;
            gameWorld.getBox2DWorld().createJoint(revDef);
        }
        else {
            Log.l("create revJoint failed.");
        }
    }

    private boolean canCreate(Boss_1Ball ball, float angle) {
        boolean isCreate = true;
        if (ball.last != null) {
            float lastAngle = ball.last.getBody().getAngle() *
                    MathUtils.radDeg;
            float angleDiff = angle - lastAngle;
            // The allowed turn is 3 degrees inside the joint limit: with the predecessor at 10
            // degrees, 56 passes (diff 46) but 57 does not (diff 47).
            float limit = ANGLELIMIT - 3f;
            isCreate = angleDiff > -limit && angleDiff < limit;
        }
        return isCreate;
    }

    private boolean checkLoop(int index1, int index2) {
        boolean result = false;
        // Only indices strictly between the two are checked, so adjacent indices never count as
        // blocked.
        for (int i = index1 + 1; i < index2; i++) {
            if (getChildren().get(i).isVisible()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public float[] getPath() {
        // The path is built once and cached, and the same array is returned on every call.
        if(path == null){
            // Points are stored as interleaved x, y pairs; the second half mirrors the first
            // half's Bezier control points about x = 2 * radis.
            float[] left = FoldLineMove.generateCirclePoints(radis, 0, 0, 0, 90, 5);
            float[] middle = FoldLineMove.generateBeziaPoints(new Vector2[]{
                    new Vector2(radis, -radis), new Vector2(radis*2, -radis),
                    new Vector2(radis*2, radis), new Vector2(radis*3, radis)}, 10);
            float[] right = FoldLineMove.generateCirclePoints(radis*3, 0, radis*3, radis, -90, 5);
            float[] path1 = FoldLineMove.catPoints(left, middle, right);

            left = FoldLineMove.generateCirclePoints(radis*3, 0, radis*4, 0, -90, 5);
            middle = FoldLineMove.generateBeziaPoints(new Vector2[]{
                    new Vector2(radis*3, -radis), new Vector2(radis*2, -radis),
                    new Vector2(radis*2, radis), new Vector2(radis, radis)}, 10);
            right = FoldLineMove.generateCirclePoints(radis, 0, radis, radis, 90, 5);
            float[] path2 = FoldLineMove.catPoints(left, middle, right);
            path = FoldLineMove.catPoints(path1, path2);

			// Odd indices are the y values, so this squashes the path vertically to three
			// quarters; a y of 80 becomes 60.
			for (int i = 1; i < path.length; i = i + 2){
				path[i] = path[i] * 0.75f;
			}
        }
        return path;
    }

    protected void handleEscape(boolean flag) {
        // Each child is cast to Boss_1Ball by getBall.
        for (int i = 0; i < getChildren().size; i++) {
            Boss_1Ball ball = getBall(i);
            if (flag)
                ball.speedUp();
            else
                ball.speedUpOver();
        }
    }

    public Boss_1Ball getBall(int i) {
        // Out-of-range indices return null instead of throwing.
        if (i < 0 || i >= getChildren().size)
            return null;
        return (Boss_1Ball)getChildren().get(i);
    }

    @Override
    public boolean volatileDecider() {
        return false;
    }

    @Override
    public boolean allowPassLevel() {
        // Passing is allowed only when no chain head is left.
        return heads.size == 0;
    }

    protected void childrenHited() {
        childrenHited++;
        Label label = gameWorld.getScreen().getGameScreenUI().getTopTime();
        // After the third hit, for example, the label reads 12/15.
        label.setText((15 - childrenHited) + "/15");
        TimeRemainTip.addShineAction(label, Color.GREEN);
    }

    public void clickBallOut(Boss_1Ball ball) {
        // For a middle ball, its next starts a new chain and becomes a head, and both sides drop
        // their links to it.
        if (ball.last != null) {
            if (ball.next != null) {
                heads.add(ball.next);
                ball.next.last = null;
                ball.last.next = null;
            }
            else
                ball.last.next = null;
        }
        else if (ball.next != null) {
            // For the head of a chain, its next takes its place in heads.
            heads.add(ball.next);
            heads.removeValue(ball, true);
            ball.next.last = null;
        }
        else
            heads.removeValue(ball, true);
        // The removed ball keeps no links, and heads is re-sorted after the change.
        ball.next = null;
        ball.last = null;
        heads.sort();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public void draw(ShapeRenderer shaperRender) {
        shaperRender.begin(ShapeRenderer.ShapeType.Line);
        float sx = 80, sy = 550;
        // getPath must have filled path before this runs. i stops at length - 4 so i + 3 stays in
        // range, and every point is offset by (80, 550).
        for (int i = 0; i < path.length - 3; i += 2) {
            shaperRender.line(path[i] + sx, path[i + 1] + sy, path[i + 2] + sx,
                              path[i + 3] + sy);
        }
        shaperRender.end();
    }

    public Array<Boss_1Ball> getHeads() {
        // The live list is returned, so callers share it with clickBallOut and createRevJoint.
        return heads;
    }
}

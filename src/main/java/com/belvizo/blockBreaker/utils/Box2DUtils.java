/*
 * Static helpers drive Box2D bodies and fixtures from scene2d actors: they resize box fixtures,
 * edit collision filter bits, set mass data, and move or rotate bodies through setTransform. The
 * position and size helpers convert pixels to meters with Box2DElementFactory, and the getters
 * convert back, while moveAlignY, setGraCenter and setVel take raw world values. Pooled scene2d
 * Actions (MoveActor, DestoryJoint, KinematicMove) defer the work until the actor's actions run,
 * and each is obtained through Actions.action and set up with an init call before it is added.
 * KinematicMove sets a velocity on its first act, then ends and fires its callback once the body
 * passes its destination.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;

public class Box2DUtils {
    /**
     * Only the first fixture is resized, and it must be a PolygonShape or this throws. setAsBox
     * takes half extents, so a 64 by 32 pixel request becomes half sizes of pToM(64)/2 by
     * pToM(32)/2 meters, centred on the body origin.
     */
    public static void setBodySize(Body body, float w, float h) {
        float _w = Box2DElementFactory.pToM(w);
        float _h = Box2DElementFactory.pToM(h);

        Fixture fix = body.getFixtureList().get(0);
        Shape shape = fix.getShape();
        if (shape instanceof PolygonShape) {
            PolygonShape ps = (PolygonShape) shape;
            ps.setAsBox(_w / 2f, _h / 2f);
        } else {
            throw new RuntimeException(
                "can not set size for this shape type:" + shape.getType());
        }
    }

    public static void destoryJoints(Body body) {
        // The joint list is fetched again on each pass because destroying a joint removes it from
        // the body, so index 0 is always the next one left and the loop stops once none remain.
        while (body.getJointList().size != 0) {
            JointEdge edge = body.getJointList().get(0);
            body.getWorld().destroyJoint(edge.joint);
        }
    }

    /**
     * Instead of destroying joints at the call site, this queues a pooled DestoryJoint on the
     * actor, so the joints go only when the actor's actions run.
     */
    static public void desJoint(WorldActor worldActor) {
        DestoryJoint destroyAction = Actions.action(DestoryJoint.class);
        destroyAction.init(worldActor.getBody());
        worldActor.addAction(destroyAction);
    }

    public static void removeFilterData(Body body, short removeFiltData) {
        for (Fixture fix : body.getFixtureList()) {
            removeFilterData(fix, removeFiltData);
        }
    }

    public static void removeFilterData(Fixture fix, short removeFiltData) {
        Filter filter = fix.getFilterData();
        // Clears only the given mask bits: a mask of 0x0007 with 0x0002 removed becomes 0x0005.
        // The filter must be written back through setFilterData for the fixture to pick up the
        // change.
        filter.maskBits &= ~removeFiltData;
        fix.setFilterData(filter);
    }

    public static void addFilterData(Body body, short addFiltData) {
        for (Fixture fix : body.getFixtureList()) {
            addFilterData(fix, addFiltData);
        }
    }

    public static void addFilterData(Fixture fix, short addMaskBits) {
        Filter filter = fix.getFilterData();
        // ORs the bits into the existing mask, so bits already set stay set.
        filter.maskBits |= addMaskBits;
        fix.setFilterData(filter);
    }

    /**
     * Every fixture gets the same category and a mask replaced by the OR of maskBits; with no
     * maskBits the mask becomes 0.
     */
    public static void setFilterData(Body body
        , short categoryBits, short... maskBits) {
        for (Fixture fix : body.getFixtureList()) {
            Box2DUtils.setFixFilterData(categoryBits, fix, maskBits);
        }
    }

    public static void setFixFilterData(Fixture fix
        , short... maskBits) {
        // Keeps the fixture's current category and replaces only its mask.
        Box2DUtils.setFixFilterData(fix.getFilterData().categoryBits, fix, maskBits);
    }

    public static void setFixFilterData(
        short categoryBits, Fixture fix, short... maskBits) {

        Filter filter = fix.getFilterData();
        filter.categoryBits = categoryBits;
        // The old mask is dropped before the OR, so passing 0x0002 and 0x0004 leaves exactly
        // 0x0006.
        filter.maskBits = 0;
        for (int i = 0; i < maskBits.length; i++) {
            filter.maskBits |= maskBits[i];
        }

        fix.setFilterData(filter);
    }


    public static void setSensor(Body body, boolean isSensor) {
        for (Fixture fix : body.getFixtureList()) {
            fix.setSensor(isSensor);
        }
    }

    /**
     * The centre is given in body-local world units, with no pixel conversion, and replaces only
     * the centre in the body's current mass data.
     */
    public static void setGraCenter(Body body, float x, float y) {
        MassData data = body.getMassData();
        data.center.set(x, y);
        body.setMassData(data);
    }

    /**
     * Only the mass changes, while the centre and rotational inertia from getMassData are written
     * back unchanged.
     */
    public static void setMass(Body body, float mass) {
        MassData massData = body.getMassData();
        massData.mass = mass;
        body.setMassData(massData);
    }

    /**
     * A null world is skipped. Joints are destroyed before bodies, so no joint in the collected
     * array has already been freed by destroying a body it was attached to.
     */
    public static void clearWorld(World world) {
        if (world != null) {
            world.clearForces();
            Array<Joint> joints = new Array<Joint>();
            world.getJoints(joints);
            for (Joint j : joints) {
                world.destroyJoint(j);
            }
            Array<Body> bodies = new Array<Body>();
            world.getBodies(bodies);
            for (Body body : bodies) {
                world.destroyBody(body);
            }
            // Detaching the filter and listener means no game callbacks stay bound to the emptied
            // world.
            world.setContactFilter(null);
            world.setContactListener(null);
        }
    }

    /**
     * Delta is added in world units with no pixel conversion, and x and the angle are kept.
     */
    public static void moveAlignY(Body body, float delta) {
        float x = body.getPosition().x;
        float y = body.getPosition().y;
        float angle = body.getAngle();
        y += delta;
        body.setTransform(x, y, angle);
    }

    public static void setVel(Body body, Vector2 velValue) {
        body.setLinearVelocity(velValue);
    }

    // angle is given in degrees
    public static void setAngle(Body body, float angle) {
        Vector2 pos = body.getPosition();
        // Degrees are turned into radians here, so 90 becomes about 1.5708, and the position is
        // kept.
        body.setTransform(pos, angle * com.badlogic.gdx.math.MathUtils.degreesToRadians);
    }

    public static void setPosition(Body body, float posX, float posY) {
        // Takes pixel coordinates, unlike moveAlignY, and keeps the current angle.
        posX = Box2DElementFactory.pToM(posX);
        posY = Box2DElementFactory.pToM(posY);
        float angle = body.getAngle();
        body.setTransform(posX, posY, angle);
    }

    public static float getBodyX(Body body) {
        // Returns pixels, so it pairs with setPosition rather than with raw body positions.
        float x = body.getPosition().x;
        return Box2DElementFactory.mToP(x);
    }

    public static float getBodyY(Body body) {
        float y = body.getPosition().y;
        return Box2DElementFactory.mToP(y);
    }

    // returns the angle in degrees
    public static float getBodyAngle(Body body) {
        float angle = body.getAngle();
        return angle * com.badlogic.gdx.math.MathUtils.radiansToDegrees;
    }


    public static void setFiltAll(Body body) {
        for (Fixture fix : body.getFixtureList()) {
            setFixFiltAll(fix);
        }
    }

    public static void setFixFiltAll(Fixture fixture){
        Filter filter = fixture.getFilterData();
        // A zero mask shares no bit with any category, so under Box2D's bit test this fixture
        // pairs with no other fixture.
        filter.maskBits = 0;
        fixture.setFilterData(filter);
    }

    public static void setFiltNone(Body body) {
        for (Fixture fix : body.getFixtureList()) {
            setFixFiltNone(fix);
        }
    }

    public static void setFixFiltNone(Fixture fixture){
        Filter filter = fixture.getFilterData();
        // As a short, -1 sets all sixteen mask bits (0xFFFF), so every category passes this
        // fixture's side of the test.
        filter.maskBits = -1;
        fixture.setFilterData(filter);
    }

    /**
     * A one-shot pooled action that teleports a body to pixel coordinates on its first act.
     */
    public static class MoveActor extends Action {
        WorldActor actor;
        float x;
        float y;

        public MoveActor() {
        }

        public void init(WorldActor actor, float x, float y) {
            this.actor = actor;
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean act(float delta) {
            Box2DUtils.setPosition(actor.getBody(), x, y);
            // Waking the body makes a sleeping body take part in the next step at its new spot.
            actor.getBody().setAwake(true);
            // Returning true ends the action after this single frame.
            return true;
        }

        @Override
        public void reset() {
            super.reset();
            // The actor reference is cleared so a pooled instance does not hold it once it is back
            // in the pool.
            actor = null;
            x = 0;
            y = 0;
        }
    }

    public static class DestoryJoint extends Action {
        Body body;

        public DestoryJoint() {
        }

        public void init(Body body) {
            this.body = body;
        }

        @Override
        public boolean act(float delta) {
            // A body that was never set is skipped, and the action always finishes in one act
            // call.
            if (body != null) {
                Box2DUtils.destoryJoints(body);
            }
            return true;
        }
    }

    /**
     * The action is only built and returned, so the caller still has to add it to an actor.
     */
    public static Action moveWorldActor(WorldActor actor, float x, float y) {
        MoveActor moveActor = Actions.action(MoveActor.class);
        moveActor.init(actor, x, y);
        return moveActor;
    }

    public interface KineMoveCallBack {
        void moveIsOver();
    }

    /**
     * Moves a kinematic body toward a destination at a fixed velocity. des holds the target in the
     * coordinates WorldActor reports, and terDire is the velocity turned 90 degrees, which gives
     * the line through des that counts as arrival.
     */
    public static class KinematicMove extends Action {
        Vector2 des = new Vector2();
        Vector2 terDire = new Vector2();
        WorldActor worldActor;
        float velX, velY;

        KineMoveCallBack callBack = null;

        boolean isActing;

        public void initVel(WorldActor actor, float desX, float desY
            , float vel) {

            // The direction runs from the current position to the target, normalized and scaled by
            // vel: from (0,0) to (30,40) at vel 10 it is (0.6,0.8) scaled to (6,8). A target equal
            // to the current position leaves a zero vector, which initData rejects.
            float velx = desX - actor.getBodyX();
            float vely = desY - actor.getBodyY();
            Vector2 temp = actor.getVel();
            temp.set(velx, vely).nor().scl(vel);
            initData(actor, desX, desY, temp.x, temp.y);
        }

        public void initTime(WorldActor actor, float desX, float desY
            , float time) {

            // Velocity is distance over time, so dx 100 with time 2 gives 50 per unit of time.
            float velx = (desX - actor.getBodyX()) / time;
            float vely = (desY - actor.getBodyY()) / time;
            initData(actor, desX, desY, velx, vely);
        }

        protected void initData(WorldActor actor, float desX, float desY, float vx, float vy) {
            // Once an actor is set, later init calls are ignored until reset clears it, so the
            // first init wins.
            if (worldActor != null) {
                return;
            }

            if (vx == 0 && vy == 0) {
                throw new RuntimeException(
                    "kinematicMove's velX or velY can not be ZERO");
            }

            // A non-kinematic body is logged and switched to kinematic so the set velocity is not
            // changed by gravity or collisions.
            if (actor.getBody().getType() != BodyDef.BodyType.KinematicBody) {
                Log.e("you are add KinematiceMove action to a non-Kinematic "
                    + "body, fix it to Kinematic already.");
                actor.getBody().setType(BodyDef.BodyType.KinematicBody);
            }

            worldActor = actor;
            velX = vx;
            velY = vy;

            // The actor is stopped here, and the real velocity is applied on the first act.
            worldActor.setVel(0, 0);
            // Vector2.rotate works in degrees, so a velocity of (6,8) gives a crossing direction
            // of (-8,6).
            terDire.set(velX, velY).rotate(90);
            des.set(desX, desY);
        }

        public void setCallBack(KineMoveCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void reset() {
            super.reset();
            des.set(0, 0);
            terDire.set(0, 0);
            worldActor = null;
            callBack = null;
            isActing = false;
            velX = 0;
            velY = 0;
        }

        @Override
        public boolean act(float delta) {
            // An action with no actor, never set up or already reset, finishes at once.
            if (worldActor != null) {
                boolean isOver = false;
                if (!isActing) {
                    worldActor.setVel(velX, velY);
                    isActing = true;
                }
                worldActor.refresh();
                float actorX = worldActor.getBodyX();
                float actorY = worldActor.getBodyY();

                // the move ends once the actor has crossed the line through des perpendicular to its direction
                if (!MathUtils.isLeft(actorX, actorY, des, terDire)) {
                    // On arrival the body is stopped and the callback fires once, because
                    // returning true ends the action.
                    worldActor.setVel(0, 0);
                    isOver = true;
                    if (callBack != null) {
                        callBack.moveIsOver();
                    }
                }
                return isOver;
            }

            return true;
        }
    }

    /**
     * Combines pooling, velocity setup and the callback. The caller must still add the returned
     * action to the actor.
     */
    public static KinematicMove KineMove(WorldActor actor, float desX, float desY
        , float velocity, KineMoveCallBack callback) {

        KinematicMove km = Actions.action(KinematicMove.class);
        km.initVel(actor, desX, desY, velocity);
        km.setCallBack(callback);
        return km;
    }
}

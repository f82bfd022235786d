/*
 * A Box2D sandbox screen with no gravity, inside a walled rectangle. It holds a draggable board
 * and a chain of five circles joined by angle-limited revolute joints, each held back by a
 * friction joint. The constructor builds the whole world. update steps the physics, and draw
 * renders it through a debug renderer and a camera in world units. Touch input uses an AABB query
 * to pick a dynamic body, then drags it with a mouse joint until release, and contacts are logged.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_1;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;

public class Box2DTestScreen extends XScreen implements InputProcessor, ContactListener {
	
	Body[] balls;
	private float boundLeft;
	private float boundRight;
	private float boundTop;
	private float boundBottom;
	
	public Box2DTestScreen(BlockBreaker game) 
	{
		super(game, new Skin());
		// The walls enclose x from 10 to 470 and y from 10 to 790, in the units passed to the wall
		// factory.
		boundLeft = 10;
		boundRight = 460 + boundLeft;
		boundBottom = 10;
		boundTop = boundBottom + 780;
		
		// The camera views the stage size converted by pToM and is centred on half of that, so
		// world origin sits at the bottom-left of the view.
		worldCam.viewportWidth = Box2DElementFactory.pToM(stage.getWidth());
		worldCam.viewportHeight = Box2DElementFactory.pToM(stage.getHeight());
		worldCam.position.x = worldCam.viewportWidth/ 2;
		worldCam.position.y = worldCam.viewportHeight/ 2;
		
		debugRender = new Box2DDebugRenderer();
		// Zero gravity suits a top-down view, and the second argument lets resting bodies sleep.
		world = new World(new Vector2(0 , 0), true);
		
		world.setContactListener(this);
		
		// The walls take the wall category and a mask of every other bit, so they collide with
		// other bodies but not with each other.
		short wallCategory = Box2DElementFactory.CAT_WALL;
		short wallMask = (short) ~Box2DElementFactory.CAT_WALL;
		
		// Walls run bottom, left, top and right, joining the four corners.
		groundBody = Box2DElementFactory.createThinWall(world, boundLeft, boundBottom, boundRight, boundBottom, 1);
		groundBody1 = Box2DElementFactory.createThinWall(world, boundLeft, boundBottom, boundLeft, boundTop, 1);
		groundBody2 = Box2DElementFactory.createThinWall(world, boundLeft, boundTop, boundRight, boundTop, 1);
		groundBody3 = Box2DElementFactory.createThinWall(world, boundRight, boundTop, boundRight, boundBottom, 1);
	
		Box2DUtils.setFilterData(groundBody, wallCategory, wallMask);
		Box2DUtils.setFilterData(groundBody1, wallCategory, wallMask);
		Box2DUtils.setFilterData(groundBody2, wallCategory, wallMask);
		Box2DUtils.setFilterData(groundBody3, wallCategory, wallMask);
		
		
		board = Box2DElementFactory.createBoard(world, 240,400,33,80,100,120,140,160);
		board.setType(BodyDef.BodyType.DynamicBody);
		board.setLinearDamping(0.5f);
		// Mask 0xffff accepts every category bit.
		Box2DUtils.setFilterData(board, (short)1, (short)0xffff);
		
		// This local shadows the balls field, which stays null; dispose() frees these bodies with
		// the world.
		Body[] balls = new Body[5];
		
		for(int i=0; i<balls.length; ++i)
		{
			// Boss_1.pos must hold at least five points, one for each circle.
			Vector2 center = Boss_1.pos[i];
			balls[i] = Box2DElementFactory.createEmptyBody(world, 
					center.x, center.y);
			// Radius 21, zero friction and restitution 1 make the circles bounce off each other
			// without losing speed.
			Fixture fix = Box2DElementFactory.createSolidCircleFix(balls[i],21);
			fix.setFriction(0f);
			fix.setRestitution(1.0f);
		}
		
		Box2DUtils.setAngle(balls[0], 45);
		
		RevoluteJointDef def = new RevoluteJointDef();
		// The ±45 degree limit is converted to radians, which Box2D expects.
		def.enableLimit = true;
		def.lowerAngle = -45 * MathUtils.degreesToRadians;
		def.upperAngle = +45 * MathUtils.degreesToRadians;
		
		// The first circle is made static, so it anchors the chain and cannot be dragged.
		balls[0].setType(BodyDef.BodyType.StaticBody);
		// Joins each circle to the next at the next one's centre, turning body1 to face away from
		// body2: body1 at (0,0) and body2 at (10,0) give delta (-10,0) and an angle of 180.
		for(int i=0; i<balls.length-1; ++i)
		{
			Body body1 = balls[i];
			Body body2 = balls[i+1];
			Vector2 delta = body1.getPosition().sub(body2.getPosition());
			float angle = MathUtils.atan2(delta.y, delta.x) * MathUtils.radiansToDegrees;
			Box2DUtils.setAngle(body1,angle);
			
			Vector2 point = com.belvizo.blockBreaker.utils.MathUtils.tmp.set(body2.getWorldCenter());
			def.initialize(body1, body2, point);
			// Set after initialize, so the limit applies to the raw difference between the two
			// bodies' angles.
			def.referenceAngle = 0;
			world.createJoint(def);
		}		
		
		// With no gravity, a friction joint to a static wall stands in for ground friction. One
		// def is reused because createJoint reads it at call time, and force and torque scale with
		// each body's mass and inertia.
		FrictionJointDef friDef = new FrictionJointDef();
		for(int i=0; i<balls.length; ++i)
		{
			Body body = balls[i];
			friDef.initialize(groundBody, body, body.getWorldCenter());
			friDef.maxForce = 200 * balls[i].getMass();
			friDef.maxTorque = balls[i].getInertia();
			world.createJoint(friDef);
		}
		
		// Takes the place of the screen itself as the world's contact listener; only beginContact
		// does anything here, logging the world normal and each contact point.
		world.setContactListener(new ContactListener() {
			
			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {

			}
			
			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}
			
			@Override
			public void endContact(Contact contact) {
			}
			
			@Override
			public void beginContact(Contact contact) {
				WorldManifold fold = contact.getWorldManifold();
				Log.l("********************************");
				Log.l("Normal:" + fold.getNormal());
				Log.l("getNumberOfContactPoints:" + fold.getNumberOfContactPoints());
				for(int i=0; i<fold.getNumberOfContactPoints();++i)
				{
					Log.l("Points["+i+"]" + fold.getPoints()[i]);
				}
			}
		});
	}
	
	Body groundBody, groundBody1, groundBody2, groundBody3, board;
	
	@Override
	public void update(float deltaTime) {
		// Six velocity iterations and three position iterations per step.
		world.step(deltaTime, 6, 3);
	}
	
	ShapeRenderer shapeRenderer = new ShapeRenderer();
	
	@Override
	public void draw(Batch batch) {
		super.draw(batch);
		
		Camera cam = stage.getCamera();
		cam.update();
		shapeRenderer.setProjectionMatrix(cam.combined);
		
		shapeRenderer.identity();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(Color.RED);
		shapeRenderer.end();

		
		// The debug view uses worldCam, so bodies draw in world units rather than stage pixels.
		worldCam.update();
		debugRender.render(world, worldCam.combined);
	}

	@Override
	public void dispose() {
		
		// Bodies are destroyed before world.dispose, and the base class is disposed last.
		debugRender.dispose();
		
		shapeRenderer.dispose();
		shapeRenderer = null;
		
		if(balls != null)
		{
			for(Body body : balls)
				world.destroyBody(body);
			balls = null;
		}
		
		
		// Only the bottom wall is destroyed here; disposing the world frees the other bodies.
		world.destroyBody(groundBody);
		groundBody = null;
		world.dispose();
		

		
		super.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	

	/**
	 * Non-null only from a touchDown on a dynamic body until touchUp.
	 */
	MouseJoint mouseJoint = null;
	Vector3 testPoint = new Vector3();
	
	Body hitBody = null;
	/**
	 * Returning false ends the query at the first fixture that truly contains the point; true
	 * keeps looking at other overlapping fixtures.
	 */
	QueryCallback callback = new QueryCallback() {
		@Override
		public boolean reportFixture(Fixture fixture) {
			// Walls are skipped and the query goes on, so a body touching a wall can still be picked.
			if(fixture.getBody() == groundBody 
					|| fixture.getBody() == groundBody1 
					|| fixture.getBody() == groundBody2
					|| fixture.getBody() == groundBody3)
				return true;
			if(fixture.testPoint(testPoint.x, testPoint.y))
			{
				hitBody = fixture.getBody();
				return false;
			}
			else
			{
				return true;
			}
		}
	};
	
	Vector2 target = new Vector2();
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Screen coordinates are unprojected into world units before the query.
		testPoint.set(x, y, 0);
		worldCam.unproject(testPoint);
		hitBody = null;
		// Queries a 0.2-unit square around the touch, then testPoint in the callback checks for an
		// exact hit.
		world.QueryAABB(callback, testPoint.x - 0.1f, testPoint.y - 0.1f,
				testPoint.x + 0.1f, testPoint.y + 0.1f);
		
		// Static bodies, such as the walls and the anchored first circle, are never dragged.
		if(hitBody != null && hitBody.getType() == BodyDef.BodyType.DynamicBody)
		{
			MouseJointDef def = new MouseJointDef();
			def.bodyA = groundBody;
			def.bodyB = hitBody;
			def.collideConnected = true;
			def.target.set(testPoint.x, testPoint.y);
			// The force limit scales with mass, so heavy and light bodies follow the finger alike.
			def.maxForce = 10000.0f * hitBody.getMass();
			mouseJoint = (MouseJoint) world.createJoint(def);
			// Wakes the body, which may be asleep, so it responds to the joint at once.
			hitBody.setAwake(true);
		}
		
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if(mouseJoint != null)
		{
			world.destroyJoint(mouseJoint);
			mouseJoint = null;
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		
		if(mouseJoint != null)
		{
			// testPoint and target are reused, so dragging allocates nothing; each input handler
			// returns false, leaving the event for other processors.
			worldCam.unproject(testPoint.set(x,y, 0));
			mouseJoint.setTarget(target.set(testPoint.x,testPoint.y));
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	/**
	 * Field initialisers run before the constructor body, so worldCam and shapeRenderer already
	 * exist when the constructor and draw use them.
	 */
	Camera worldCam = new OrthographicCamera();
	Box2DDebugRenderer debugRender;
	World world;
	
	@Override
	public void beginContact(Contact contact) {
		Log.l("beginContact");
	}
	@Override
	public void endContact(Contact contact) {
		Log.l("endContact");
	}
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		Log.l("preSolve");
	}
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		Log.l("postSolve");
	}


}

/*
 * A spinning boss made of a kinematic core, whose nine fixtures are leaves, ringed by five line
 * bodies. The constructor order matters. createBody tags each core fixture with its index, and
 * constructLeaves swaps those tags for BossLeaf objects. The lines are built and jointed into a
 * closed ring before each is motor-jointed to the core center. A ball contact on a leaf raises its
 * hit count. After four hits the leaf breaks and the counter drops, and once all nine are broken
 * the core fades out and hides, which allowPassLevel reads. arcBallIsHit lets a line hide itself
 * and its neighbours.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.RendingUtils;

/**
 * 转动，切出去
 */
public class Boss_5 extends WorldActor implements GameWorldEventManager.PassLevelDecider{
	/**
	 * The angular velocity set on the core in createBody; attachLinesToCore drives its motors at
	 * twice this.
	 */
	public static final float BOSSOMEGA = 2.0943952f;
	private Array<Boss5Line> lines;
	final BossLeaf[] leaves = new BossLeaf[9];
	public final float bossRadis;
	private final Boss5Move bossMove;
	
	public Boss_5(GameWorld world, float bodyX, float bodyY) {
		super(world, GetBoss.getSprite(world, bodyX, bodyY, "boss_5_core"));
		world.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				Label topTime = world.getScreen().getGameScreenUI().getTopTime();
				topTime.setText(leaves.length +"/" + leaves.length);
				return true;
			}
		});
		constructLeaves(world.getScreen().getSkin());
		//组装boss图
		
		bossRadis =  getCircleRadius();
		constructLines(world, bodyX, bodyY);
		attachLinesToCore();
		bossMove = new Boss5Move(this);
		//监听boss叶的碰撞,破碎后让boss消失
		addListener(new WorldContactListener.ContactEventListener() {
			@Override
			public void beginContact(WorldContactListener.BeginContactEvent event) {
				bossBeginContact(event);
			}
		});
		BossLeaf.deadCount  = 0;
	}

	/** 获取boss的叶片 */
	private void constructLeaves(Skin skin) {
		TextureAtlas atlas = skin.getAtlas();
		// A template for region names: index 7 holds the level digit and index 9 the leaf digit,
		// so leaf 2 at j = 1 looks up leaf_lv3_2.
		StringBuilder leafName = new StringBuilder("leaf_lv1_0");
		for (int i = 0; i < leaves.length; i++) {
			BossLeaf bossLeaf = new BossLeaf();
			int rLength = bossLeaf.regions.length;//hitCount的最大值
			for (int j = 0; j < rLength; j++) {
				// The level counts down from rLength, so regions[0] is lv4 and regions[3] is lv1,
				// and the unhit image is lv4. Single-digit chars cover the nine leaves and four
				// levels used here.
				leafName.setCharAt(7, (char)(rLength-j+'0'));
				leafName.setCharAt(9, (char)(i+'0'));
				bossLeaf.regions[j] = atlas.findRegion(leafName.toString());
			}
			leaves[i] = bossLeaf;
		}
		for (Fixture fix : getBody().getFixtureList()) {
			// Relies on the Integer indices set in createBody. Replacing them with the BossLeaf
			// lets bossBeginContact find the leaf from a fixture.
			Integer leafIndex = (Integer)fix.getUserData();
			fix.setUserData(leaves[leafIndex]);
			leaves[leafIndex].fix = fix;
		}
	}

	private void constructLines(GameWorld world, float x, float y) {
		float bodyX = x + -6;
		float bodyY = y + 83;
		RevoluteJointDef jointDef = new RevoluteJointDef();
		lines = new Array<Boss5Line>();
		for (int i = 0; i < 5; i++) {
			Boss5Line line = new Boss5Line(this, i, world, bodyX, bodyY);
			lines.add(line);
		}
		//组装boss5,把所有子弹连接起来
		for (int i = 0; i < 5; i++) {
			int left = i;
			int right = (i + 1)%5;
			jointDef.initialize(lines.get(left).getBody(), lines.get(right).getBody(), 
					lines.get(right).getBody().getWorldCenter());
			world.getBox2DWorld().createJoint(jointDef);
		}
	}
	
	private void attachLinesToCore(){
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.enableLimit = false;
		jointDef.enableMotor = true;
		jointDef.motorSpeed = BOSSOMEGA * 2;
		jointDef.maxMotorTorque = 1000;
		for (Boss5Line line : lines) {
			// Replaces the 1000 set above, per line, with 70 times the line's inertia times
			// BOSSOMEGA.
			jointDef.maxMotorTorque = 70 * Math.abs(line.getBody().getInertia()* BOSSOMEGA);
			jointDef.initialize(line.getBody(), getBody(), getBody().getWorldCenter());
			getWorld().getBox2DWorld().createJoint(jointDef);
		}
	}
	
	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		for (Boss5Line line : lines) {
			line.act(deltaTime);
		}
		bossMove.update(deltaTime);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		for (Boss5Line line : lines) {
			line.draw(batch, parentAlpha);
		}
	}

	@Override
	protected void drawSprite(Batch batch, float parentAlpha) {
		//boss叶子的碰撞和绘制
		for (int i = 0; i < leaves.length; i++) {
			BossLeaf leaf = leaves[i];
			// The hit count selects the image. A leaf with four hits has no matching region and is
			// not drawn.
			int index = leaf.hitCount;
			if(index >= 0 && index < leaf.regions.length){
				TextureRegion region = leaf.regions[index];
				// A RendingInfo is taken from the pool for each leaf and freed right after
				// drawing, rather than created every frame.
				RendingUtils.RendingInfo info = Pools.obtain(RendingUtils.RendingInfo.class);
				info.fillInfo(region, getX(), getY());
				info.rotation = getSprite().getRotation() ;
				RendingUtils.drawRegion(batch, region, info);
				Pools.free(info);
			}
		}
		//boss核心绘制
		super.drawSprite(batch, parentAlpha);
	}

	private void bossBeginContact(WorldContactListener.BeginContactEvent event) {
		ParticalEffectPutter putter = getWorld().getScreen().parPutter;
		Vector2 v = event.getContact().getWorldManifold().getPoints()[0];
		// The manifold's point vector is converted in place.
		Box2DElementFactory.mToP(v);
		BossLeaf leaf = null;
		Object userDataA = event.getContact().getFixtureA().getUserData();
		Object userDataB = event.getContact().getFixtureB().getUserData();
		// Either fixture may be the leaf. One of the two must carry a BossLeaf, because leaf is
		// dereferenced below.
		if(userDataA instanceof BossLeaf) {
			leaf = (BossLeaf) userDataA;
		}
		if(userDataB instanceof BossLeaf) {
			leaf = (BossLeaf) userDataB;
		}
		// Only a breaking hit changes the counter and plays hit_s; other hits play hit_l.
		if(leaf.increaceHitCount()){
			BossLeaf.deadCount ++;
			if(BossLeaf.deadCount >= leaves.length){
				//test code
				addAction(Actions.sequence(Actions.fadeOut(1), Actions.hide()));
			}
			putter.putPartical(ParticalEffectPutter.hit_s, v.x, v.y);
			//UI 变化
			Label topTime = getWorld().getScreen().getGameScreenUI().getTopTime();
			topTime.setText((leaves.length - BossLeaf.deadCount) +"/" + leaves.length);
			TimeRemainTip.addShineAction(topTime, Color.GREEN);
		}else {
			putter.putPartical(ParticalEffectPutter.hit_l, v.x, v.y);
		}
	}

	/** 通过通道之后, 孔道自毁 */
	public void arcBallIsHit(Boss5Line curentLine){
		int indexL = (curentLine.index + 1 + lines.size)%lines.size ;
		int indexN = (curentLine.index - 1 + lines.size)%lines.size;
		int indexNN = (indexN - 1 + lines.size)%lines.size;
		Boss5Line lastLine = lines.get(indexL); 
		Boss5Line nextLine = lines.get(indexN); 
		Boss5Line next2Line = lines.get(indexNN); 
		curentLine.hideByAction();
		// If the line two back is still visible, the previous line only loses its arc fixture;
		// otherwise it is hidden too.
		if(next2Line.isVisible()){
			nextLine.invalidArcFix();
		}else {
			nextLine.hideByAction();
		}
		if(lastLine.getArcFilterAll() && lastLine.isVisible()){
			lastLine.hideByAction();
		}
	}
	
	public static float getCircleRadius(){
		// Integer arithmetic: 6400 / 100 = 64, returned as 64.0.
		return 50 * 128 / 100;
	}

	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		Body body = Box2DElementFactory.createEmptyBody(gameWorld, BodyDef.BodyType.KinematicBody
				, sprite.getX() + sprite.getWidth()/2, sprite.getY() + sprite.getHeight()/2);
		Array<Fixture> fixArray = Box2DElementFactory.createCircleTriFix(body, 0, 4, 30, -110, 250, 9);
		for (int i = 0; i < fixArray.size; i++) {
			// These index tags are replaced with the matching BossLeaf by constructLeaves.
			fixArray.get(i).setUserData(i);
		}
		body.setAngularVelocity(BOSSOMEGA);
		Box2DUtils.setMass(body, 15);
		Box2DUtils.setGraCenter(body, 0, 0);
		return body;
	}
	
	private static class BossLeaf{
		/**
		 * Static, so it is shared by every Boss_5; each constructor resets it to 0.
		 */
		public static int deadCount = 0;
		private int hitCount;
		TextureRegion[] regions = new TextureRegion[4];
		Fixture fix;
		/** 如果叶片碎了，return true*/
		public boolean increaceHitCount(){
			// Calling this on a leaf that already has four hits throws.
			if(hitCount >= regions.length){
				throw new RuntimeException("increaseHitCount invoke invalid.");
			}
			hitCount++;
			boolean isdead;
			if(hitCount == regions.length){
				isdead = true;
				// The fourth hit breaks the leaf and passes its fixture to setFixFiltAll.
				Box2DUtils.setFixFiltAll(fix);
			}else {
				isdead = false;
			}
			return isdead;
		}
	}

	@Override
	public boolean volatileDecider() {
		return false;
	}

	@Override
	public boolean allowPassLevel() {
		// Becomes true after the fade-out and hide that are queued when the last leaf breaks.
		return !isVisible();
	}

}

/*
 * A boss with a spinning rune background and two breakable bricks, one above and one below its
 * circular body. While either brick stands, it follows a random fold-line path. A ball contact
 * above the body center breaks the top brick, and one below it breaks the bottom brick. Once both
 * are gone, the path stops, setFiltAll is applied to the body and a two-second delayed hide is
 * queued. act then starts flyOutAction, which pushes the body upward, and refreshes the
 * "released/4" counter over every boss in the boss group. Level passing is allowed once the actor
 * is hidden.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.screen.Box2DActions.FoldLineMove;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;

public class Boss_3 extends WorldActor implements GameWorldEventManager.PassLevelDecider{
	/** 轨迹运动 */
	FoldLineMove randomMove;
	/**
	 * The active path. Null means both bricks are broken, and act treats that as the signal to
	 * stop path updates and start flying out.
	 */
	FoldLineMove currentMove;
	/** 没血出去的加速度 */
	Vector2 outForce = new Vector2();
	/** 被打后飞走的action */
	private Action flyOutAction = new Action() {
		@Override
		public boolean act(float delta) {
			boolean isreturn = false;
			if(!allowPassLevel()){
				// The direction from the body to (240, 1500) is normalized and scaled by mass*60.
				// With the mass of 10 set in createBody, that is a push of 600 along that line
				// every frame, whatever the distance.
				outForce.set(240, 1500).sub(getBodyX(),getBodyY());
				outForce.nor().scl(getBody().getMass() * 60);
				getBody().applyForceToCenter(outForce, true);
			}else {
				// Returning true ends the action once allowPassLevel sees the actor hidden.
				isreturn = true;
			}
			return isreturn;
		}
	};

	Sprite backGround;
	Sprite brickDown;
	Sprite brickUp;
	Animation<TextureRegion> bossSlowAni;
	Animation<TextureRegion> bossFastAni;
	/** boss节点触碰体力 */
	private int topHitCount;
	private int botHitCount;
	private WorldContactListener.ContactEventListener listener;

	public Boss_3(GameWorld world, float x, float y) {
		super(world, GetBoss.getSprite(world, x, y, "boss_3_0"));
		// Runs only once, on the world's next act, because it returns true; it sets the counter to
		// 0/4.
		world.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				world.getScreen().getGameScreenUI().getTopTime().setText("0/4");
				return true;
			}
		});
		Skin skin = world.getScreen().getSkin();
		backGround = skin.getSprite("boss_3_rune");
		brickDown = skin.getSprite("boss_3_brick_down");
		brickUp = skin.getSprite("boss_3_brick_top");
		TextureAtlas atlas = skin.getAtlas();
		//构造boss贴图
		bossSlowAni = getBossAnimation(atlas, 1/48f);
		bossFastAni = getBossAnimation(atlas, 1/96f);
		//boss随机移动的完全体形式
		topHitCount = 0;
		botHitCount = 0;
		randomMove = FoldLineMove.getRandomFoldLine(this, 4, 22, 2);
		randomMove.init();
		currentMove = randomMove;
		//碰撞监听
		constructWorldContactListener();
	}

	/** 碰撞监听 */
	private void constructWorldContactListener() {
		listener = new WorldContactListener.ContactEventListener() {
			Vector2 tmp = new Vector2();
			@Override
			public void beginContact(WorldContactListener.BeginContactEvent event) {
				WorldActor actor = event.getAnotherActor();
				if(actor != null && actor instanceof Ball){
					WorldManifold wm = event.getContact().getWorldManifold();
					// The contact point is converted with mToP so it can be compared with getBodyY
					// and used as the particle position.
					Box2DElementFactory.mToP(tmp.set(wm.getPoints()[0]));
					//破碎动画
					putShatterAnimation(tmp.x, tmp.y);
					//清除边框线
					float contactY = tmp.y - getBodyY();
					Log.l(" " +contactY + "  ");
					// A hit below the body center counts for the bottom brick, and one at or above
					// it counts for the top. Later hits on a broken brick still raise its count
					// but change nothing else.
					if(contactY < 0){botHitCount++;}
					else {topHitCount++;}
					// With both bricks broken, clearing currentMove stops path updates and makes
					// act start the fly-out.
					if(!topIsAlive() && !botIsAlive() ){
						currentMove = null;
						Box2DUtils.setFiltAll(getBody());
						//目前测试是隐藏
						addAction(Actions.delay(2, Actions.hide()));
					}
				}
			}
		} ;
		addListener(listener);
	}

	private Animation<TextureRegion> getBossAnimation(TextureAtlas atlas, float FrameDuration) {
		Animation<TextureRegion> bossAni = new Animation<TextureRegion>(FrameDuration, 
				atlas.findRegion("boss_3_0"), atlas.findRegion("boss_3_1"), 
				atlas.findRegion("boss_3_2"), atlas.findRegion("boss_3_3"), 
				atlas.findRegion("boss_3_4"), atlas.findRegion("boss_3_5"), 
				atlas.findRegion("boss_3_6"), atlas.findRegion("boss_3_7") );
		//循环播放
		bossAni.setPlayMode(Animation.PlayMode.LOOP);
		return bossAni;
	}

	@Override
	protected Body createBody(GameWorld world, Sprite sprite) {
		//指定body位置,body与sprite共中心点
		//body coor
		float bodyX = sprite.getX() + sprite.getWidth()/2;
		float bodyY = sprite.getY() + sprite.getHeight()/2;
		Body body = Box2DElementFactory.createEmptyBody(world, bodyX, bodyY);
		body.setFixedRotation(true);
		Box2DElementFactory.createSolidCircleFix(body, 20);
		Box2DUtils.setFilterData(body, Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_BALL, Box2DElementFactory.CAT_WALL);
		Box2DUtils.setMass(body, 10);
		return body;
	}
	
	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		// At -72 degrees per second, the rune makes one full turn every five seconds.
		backGround.rotate(-72 * deltaTime);
		if(currentMove != null){
			currentMove.update(deltaTime);
		}else if(flyOutAction.getActor() == null){
			addAction(Actions.sequence(Actions.delay(1), flyOutAction));
			SnapshotArray<Actor> bosses = getWorld().getBossGroup().getChildren();
			int releaseCount = 0;
			for (int i = 0; i < bosses.size; i++) {
				// Every child of the boss group is cast, so the group must hold only Boss_3
				// actors. A boss counts as released once both of its bricks are broken.
				Boss_3 boss_3 = (Boss_3)bosses.get(i);
				if(!boss_3.isStuck()){
					releaseCount++;
				}
			}
			getWorld().getScreen().getGameScreenUI().getTopTime().setText(releaseCount + "/4");
		}
	}

	@Override
	protected void drawSprite(Batch batch, float parentAlpha) {
		backGround.setPosition(getX() + 23 - 1, getY() - 12);
		backGround.draw(batch, parentAlpha);
		//boss foreGround
		Animation<TextureRegion> ani = isStuck() ? bossSlowAni : bossFastAni;  
		// The frame time comes from the world's playing clock, so every Boss_3 animates in the
		// same phase.
		float timeStamp = getWorld().getPlayingTC().getCurrentTime();
		TextureRegion faceRgn = ani.getKeyFrame(timeStamp);
		RendingUtils.drawRegion(batch, faceRgn, getX(), getY(),getColor());
		if(botIsAlive()){
			brickDown.setPosition(getX() + 30 - 1, getY() - 7 - 2);
			brickDown.draw(batch, parentAlpha);
		}
		if(topIsAlive()){
			brickUp.setPosition(getX() + 32 - 1, getY() + 22 - 2);
			brickUp.draw(batch, parentAlpha);
		}
		
	}

	private void putShatterAnimation(float x, float y){
		getWorld().getScreen().parPutter.putPartical(ParticalEffectPutter.hit_s, x, y);
	}

	private boolean botIsAlive() {
		return  botHitCount < 1;
	}

	private boolean topIsAlive() {
		return topHitCount < 1;
	}
	
	/**
	 * True while at least one brick is still intact.
	 */
	private boolean isStuck(){
		return botIsAlive() || topIsAlive();
	}

	@Override
	public void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState) {
		if(currentMove != null){
			// Forwarded only while a path is active.
			currentMove.worldStateChange(oldState, newState);
		}
	}

	@Override
	public boolean volatileDecider() {
		return false;
	}

	@Override
	public boolean allowPassLevel() {
		// Becomes true after the delayed hide that is queued when the second brick breaks.
		return !isVisible();
	}
}

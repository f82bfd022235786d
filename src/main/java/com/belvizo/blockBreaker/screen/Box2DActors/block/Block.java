/*
 * Implements a breakable block actor with hit feedback, chain explosions and drops. Contact events
 * reach blockBeginContact and blockEndContact through the listener field, and a ball or bullet
 * starts a shake that ripples once into neighbouring blocks found by an AABB query. When hidden,
 * the block notifies the world if it is explosive, plays a particle effect, and schedules a prop
 * drop, coins and a crash sound. Explosions from other blocks arrive through handleBlockBoom,
 * which checks distance and then either delays its own detonation or calls the boomedByBlock hook.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.belvizo.blockBreaker.screen.Box2DActions.OffsetToAction;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.Bullet;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.GetBoss;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Block extends WorldActor implements GameWorldEventManager.PassLevelDecider {

	public Block(GameWorld world, float x, float y, Sprite sprite) {
		initalActor(world, GetBoss.locateAt(sprite, x, y));
	}

	public Block() {

	};
	private boolean isBoomBlock = false;//是否为爆炸块
	private boolean isPropBlock = false;//是否为掉落物块
	/**
	 * Scratch vector reused by every shake: it holds first the contact point and then the scaled
	 * offset.
	 */
	private Vector2 contactPoint = new Vector2();
	/**
	 * A value of -1 puts the end of the first throttle window at -0.4.
	 */
	private float lastShakeTime = -1;
	private boolean genShake = true;
	public static final int CATEGORY = 0x0004;
	private WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {
		@Override
		public void beginContact(WorldContactListener.BeginContactEvent contact) {
			WorldActor actor = contact.getAnotherActor();
			blockBeginContact(actor, contact);
		}

		public void endContact(WorldContactListener.EndContactEvent contact) {
			WorldActor actor = contact.getAnotherActor();
			blockEndContact(actor);

		};
	};

	/**
	 * Resets all per-block state so a reinitialised instance starts fresh. The identity check
	 * (contains with true) keeps the listener from being added twice.
	 */
	@Override
	protected void initalActor(GameWorld world, Sprite sprite) {
		super.initalActor(world, sprite);
		isBoomBlock = false;
		isPropBlock = false;
		contactPoint.set(0, 0);
		lastShakeTime = -1;
		genShake = true;
		if (! getListeners().contains(listener, true)) {
			addListener(listener);
		}

	}

	@Override
	protected Body createBody(GameWorld world, Sprite sprite) {
		float x = sprite.getX();
		float y = sprite.getY();
		float width = sprite.getWidth();
		float height = sprite.getHeight();
		Body body;
		// A new body is built when there is none or when the current one belongs to another Box2D
		// world.
		if(getBody() == null || getBody().getWorld() != world.getBox2DWorld()){
			World box2dWorld = world.getBox2DWorld();
			body = Box2DElementFactory.createBlock(box2dWorld, x, y, width, height);
		}else{
			//本质就是setPosition 与 setBodySize, 不释放与创建新的box2d元素
			this.setPosition(x, y);
			Box2DUtils.setBodySize(getBody(), width, height);
			body = getBody();
		}
		return body;
	}

	public void hideByAction() {
		super.hideByAction();
		if (isBoomBlock) {
			getWorld().notifyBoom(this);
		}
		putDisappearAnimation();

		//碰撞块的一些额外行为
		blockDisappearing();

	}

	/**
	 * 当有其他 {@link WorldActor} 接触到当前方块时会触发的事件
	 **/
	protected void blockBeginContact(WorldActor actor, WorldContactListener.BeginContactEvent contact) {
		if (actor instanceof Ball) {
			
			// Only the first world-manifold point is used as the impact location; it passes
			// through mToP before it becomes the shake origin.
			Vector2 contactP = contact.getContact().getWorldManifold().getPoints()[0];
			Box2DElementFactory.mToP(contactP);
			genShakeAction(contactP.x, contactP.y, 1);
		}
		if (actor instanceof Bullet) {
			hitByBullet((Bullet) actor);
			// Bullets shake from the block's bottom centre rather than from the real contact
			// point.
			genShakeAction(getX() + getWidth() / 2, getY(), 1);
		}
	}
	
	/*运行震动动作*/
	protected void genShakeAction(float contactX, float contactY, int level){
		if(isGenShake()){
			TimeCounter timeCounter = getWorld().getPlayingTC();
			// At most one shake starts per 0.6 s, which matches the total length of the offset
			// sequence (0.075 + 3 × 0.15 + 0.075).
			if (! timeCounter.isFuture(lastShakeTime + 0.6f)) {
				lastShakeTime = timeCounter.getCurrentTime();
				contactPoint.set(contactX, contactY);
				// The offset points from the contact toward the body centre, so the block is
				// pushed away from the impact. A contact exactly at the centre gives a zero
				// vector, which nor leaves at zero.
				float dx = getBodyX() - contactPoint.x;
				float dy = getBodyY() - contactPoint.y;
				// This is integer division: level 1 gives 3 and level 2 gives 1 (3/2), so rippled
				// neighbours move a third as far.
				float scl = 3 / level;
				contactPoint.set(dx, dy);
				contactPoint.nor().scl(scl);
				addAction(Actions.sequence(
					OffsetToAction.offsetTo(contactPoint.x, contactPoint.y, 0.075f),
					OffsetToAction.offsetTo(-contactPoint.x, -contactPoint.y, 0.15f),
					OffsetToAction.offsetTo(contactPoint.x / 2, contactPoint.y / 2, 0.15f),
					OffsetToAction.offsetTo(- contactPoint.x / 2, - contactPoint.y / 2, 0.15f),
					OffsetToAction.offsetTo(0, 0, 0.075f)));
				// Starts the ripple at level 2. The neighbours' own calls pass level 3, which is
				// rejected, so the ripple spreads one ring only.
				latertGenShakeAction(contactX, contactY, dx, dy, level + 1);
			}
		}
	}
	
	/*二级波动*/
	private QueryNearBlock queryNearBlock = new QueryNearBlock();
	private void latertGenShakeAction(float contactX, float contactY, float dx, float dy, int level) {
		if(level <= 2){
			// The search box is this block's rectangle shifted 10 units away from the contact on
			// each axis; for example, a hit from the left (dx > 0) shifts it right. Here x, y
			// become the lower corner and w, h the upper corner, all passed through pToM.
			float x = getX() + (dx > 0 ? 10 : -10);
			float y = getY() + (dy > 0 ? 10 : -10);
			float w = x + getWidth();
			float h = y + getHeight();
			x = Box2DElementFactory.pToM(x);
			y = Box2DElementFactory.pToM(y);
			w = Box2DElementFactory.pToM(w);
			h = Box2DElementFactory.pToM(h);
			queryNearBlock.init(contactX, contactY, level);
			getWorld().getBox2DWorld().QueryAABB(queryNearBlock, x, y, w, h);
		}
	}

	private class QueryNearBlock implements QueryCallback{
		float contactX;
		float contactY;
		int level;
		public void init(float contactX, float contactY, int level){
			this.contactX = contactX;
			this.contactY = contactY;
			this.level = level;
		}
		@Override
		public boolean reportFixture (Fixture fixture) {
			Object actor = fixture.getBody().getUserData();
			if(actor != Block.this && actor != null && actor instanceof Block){
				Block block = (Block) actor;
				block.genShakeAction(contactX, contactY, level);
			}
			return true;
		}
	}
	/**
	 * 当有其他 {@link WorldActor} 与当前方块结束接触时
	 **/
	protected void blockEndContact(WorldActor actor) {
		// A ball hit is counted when contact ends; the start of contact only shakes the block.
		if (actor instanceof Ball) {
			hitByBall((Ball) actor);
		}
	}

	protected void hitByBall(Ball actor) {
		putHitAnimation();
	}

	protected void hitByBullet(Bullet bullet) {
	}

	protected void putDisappearAnimation() {
		// Picks which particle effect plays: boom for exploding blocks, hit_l for ordinary ones.
		int ordinal = isBoomBlock ? ParticalEffectPutter.boom : ParticalEffectPutter.hit_l;
		putParEffect(getWorld().getScreen().parPutter, ordinal);
	}

	protected void putHitAnimation() {

	}

	@Override
	public boolean volatileDecider() {
		return false;
	}

	@Override
	public boolean allowPassLevel() {
		return true;
	}

	/**
	 * 碰撞块的一些额外行为
	 */
	protected void blockDisappearing() {
		//掉落物件
		Prop.AbsPropGen gen = getWorld().blockDropProp(this);
		// The drop is scheduled on the parent, so the parent must be non-null here; a null
		// generator yields an action that does nothing.
		this.getParent().addAction(getDropAction(gen, this));
		//掉落金币
		dropCoins();
		//播放音效
		blockCrash();
	}

	/**
	 * 掉落金币
	 */
	private int dropCoins(){
		return getWorld().getDropCoins(this);
	}

	/**
	 * 方块损坏音效
	 */
	private void blockCrash(){
		SoundPlayer.blockCrash(getWorld());
	}

	/**处理其他方块的爆炸，爆炸块延迟引爆*/
	public void handleBlockBoom(Block fromBlock){
		// An explosive block detonates 0.1 s later through handleBoom. While handleBoom is still
		// attached (getActor non-null), further booms are ignored, so only the first source
		// counts.
		if(inBoomRange(fromBlock)){
			if(isBoomBlock){
				//延迟0.1秒再处理
				if(handleBoom.getActor() == null){
					handleBoom.init(fromBlock);
					addAction(Actions.sequence(Actions.delay(0.1f), handleBoom));
				}
			}else{
				//模拟触发被破坏的效果
				boomedByBlock(fromBlock);
				putHitAnimation();
			}
		}
	}

	private HandleBoomAction handleBoom = new HandleBoomAction();
	private class HandleBoomAction extends Action {
		private Block block;
		public void init(Block fromBlock){
			block = fromBlock;
		}
		/**
		 * Clearing block makes any later run a no-op until init is called again.
		 */
		public boolean act (float delta) {
			if(block != null){
				boomedByBlock(block);
				putHitAnimation();
				block = null;
			}
			return true;
		}
	}

	/**被其他爆炸块破坏时候调用*/
	protected void boomedByBlock(Block fromBlock) {

	}


	/***被连锁爆炸物品引爆的范围*/
	public final static float boomRange = 110f;
	public final static float boomRange2 = boomRange * boomRange;
	
	private boolean inBoomRange(Block fromBlock){
		// Rejects early when either axis exceeds 110, then requires the squared distance to be
		// strictly below 12100. For example, offsets of 80 and 80 pass both axis checks but give
		// 12800, which is out of range; offsets of 60 and 80 give 10000, which is in range.
		float xDis = Math.abs(getBodyX() - fromBlock.getBodyX());
		
		if (xDis > boomRange) return false;
		
		float yDis = Math.abs(getBodyY() - fromBlock.getBodyY());
		
		if (yDis > boomRange) return false;
		
		return xDis * xDis + yDis * yDis < boomRange2 ? true: false;
	}
	
	public void setBlockDropProp(){
		isPropBlock = true;
	}
	
	public boolean isPropBlock() {
		return isPropBlock;
	}

	public void setBlockAsBoom() {
		this.isBoomBlock = true;
	}
	
	public boolean getIsBoomBlock(){
		return isBoomBlock;
	}

	public boolean isGenShake() {
		return genShake;
	}

	public void setGenShake(boolean genShake) {
		this.genShake = genShake;
	}

	/**生成掉落物品的动作*/
	private static Action getDropAction(Prop.AbsPropGen gen, Block block) {
		DropAction action = Actions.action(DropAction.class);
		action.init(gen, block);
		return action;
	}

	/**
	 * Captures the block's x and y at init, so the prop spawns where the block was even if the
	 * block changes later. reset clears the fields for the Actions pool.
	 */
	public static class DropAction extends Action {
		Prop.AbsPropGen gen;
		Block block;
		float x;
		float y;
		public void init(Prop.AbsPropGen gen, Block block){
			this.gen = gen;
			this.block = block;
			x = block.getX();
			y = block.getY();
		}
		@Override
		public boolean act(float delta) {
			if(gen != null && block != null)
				gen.getProp(block.getWorld(), x, y, block);
			return true;
		}
		@Override
		public void reset() {
			super.reset();
			gen = null;
			block = null;
			x = 0;
			y = 0;
		}
	}

}

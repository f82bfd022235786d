/*
 * A pooled bullet actor. Once set up with a world, a board and a sprite, it moves up at speed 600.
 * On its first contact it hides itself and puts a hit particle effect. Becoming invisible flags it
 * for removal. reset clears the hit flag, the board and the damage so that a pooled instance can
 * be set up again.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;

public class Bullet extends WorldActor implements Pool.Poolable {
	public static final int CATEGORY = 1 << 7;
	static int bulletId = 0;
	
	boolean hitted = false;
	Board board = null;
	int damageValue = 1;
	public final int id;
	private WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {
		@Override
		public void beginContact(WorldContactListener.BeginContactEvent event) {
			Bullet.this.beginContact(event.getAnotherActor());
		}
	};
	
	public Bullet(){
		super();
		// Ids come from a static counter, so each construction gets a new id, but reuse from the
		// pool does not.
		id = bulletId++;
	}
	
	@Override
	public void reset() {
		hitted = false;
		board = null;
		this.damageValue = 1;
	}
	
	protected void initalActor(GameWorld gameWorld, Board board, Sprite sprite){
		super.initalActor(gameWorld, sprite);
		addListener(listener);
		this.board = board;
		
		this.setVel(0, 600);
	}
	
	private void beginContact(Actor anotherActor){
		// The flag makes every later contact do nothing until reset clears it.
		if(hitted == false){
			hitted = true;
			hideByAction();
			putHitAnimation();
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(!visible && this.shouldRemove == false)
			shouldRemove = true;
	}
	
	public int getDamageValue(){
		return damageValue;
	}
	
	protected void putHitAnimation(){
		if(this.isVisible()){
			ParticalEffectPutter parPutter = this.getWorld().getScreen().parPutter;
	        putParEffect(parPutter, ParticalEffectPutter.hit_s);
		}
	}
	
	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		float x = sprite.getX();
		float y = sprite.getY();
		float width = sprite.getWidth();
		float height = sprite.getHeight();
		Body body = null;
		
		// The existing body is kept only if it exists and belongs to this world's Box2D world. It
		// is then moved and resized to match the sprite; otherwise a new body is made.
		if(this.getBody() != null && this.getBody().getWorld() == this.gameWorld.getBox2DWorld()){
			//using old body
			this.setPosition(x, y);
			Box2DUtils.setBodySize(this.getBody(), width, height);
			
			body = this.getBody();
		}else{
			//create new body
			World world = this.gameWorld.getBox2DWorld();
			body = Box2DElementFactory.createBullet(world, sprite);
			
		}
		
		return body;
	}
}

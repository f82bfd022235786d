/*
 * Spawns bullets in pairs from a board. add2Bullet places two pooled bullets at the board's body x
 * minus and plus (half the board width - 20), centred by half the sprite width, 20 above the
 * board's y. PutBulletAction is attached to a board and calls add2Bullet whenever the board allows
 * shooting and its looping 0.4 clock alarms.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.utils.Clock;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class BulletGroup extends ActorPool{
	
	public void add2Bullet(Board board){
		// For example, a board 200 wide gives deltaX 80, so the two bullets are centred 80 left
		// and 80 right of the board's body x.
		float deltaX = board.getBoardWidth()/ 2 - 20;
		Sprite bulletSprite = board.getWorld().getScreen().getSkin().getSprite("bullet");
		
		Bullet b1 = Pools.obtain(Bullet.class);
		float b1_X = board.getBodyX() - deltaX - bulletSprite.getWidth()/2;
		bulletSprite.setPosition(b1_X, board.getY() + 20);
		
		b1.initalActor(board.getWorld(), board, bulletSprite);
		this.addActor(b1);
		
		Bullet b2 = Pools.obtain(Bullet.class);
		float b2_X = board.getBodyX() + deltaX - bulletSprite.getWidth()/2;
		// The same skin sprite is repositioned for the second bullet, so b1 must be initialized
		// before this line moves it.
		bulletSprite.setPosition(b2_X, board.getY() + 20);
		
		b2.initalActor(board.getWorld(), board, bulletSprite);
		this.addActor(b2);
	}
	
	public static class PutBulletAction extends Action{
		Clock fireClock;
		BulletGroup group;
		
		public void init(BulletGroup group, TimeCounter counter){
			this.group = group;
			fireClock = Clock.getLoopClock(counter, 0.4f);
		}
		
		@Override
		public boolean act(float delta) {
			Board board = (Board)this.getActor();
			if(board.allowShot() && fireClock.checkAlarm()){
				group.add2Bullet(board);
			}
			
			// Returning false means the action never finishes, so it keeps firing for as long as
			// it stays attached to the board.
			return false;
		}
		
		@Override
		public void reset() {
			this.fireClock = null;
			this.group = null;
		}
	}
}

/*
 * A boss that paces a looping zigzag path and has to be struck by the ball ten times. Ball
 * contacts are counted when they end, at most one per second. Each counted hit flashes the actor
 * red and white, updates the remaining/total counter and sets a drop stamp. act then turns that
 * stamp into one random prop drawn from five kinds. Level passing is allowed once ten hits are
 * counted.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.screen.Box2DActions.FoldLineMove;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Boss_4 extends WorldActor implements GameWorldEventManager.PassLevelDecider{
	FoldLineMove lineMove;
	int hitCount;
	/**
	 * The playing time of the last counted hit; -1 means no prop drop is pending.
	 */
	float dropPropTimeStamp;
	final Prop.AbsPropGen[] gens;

	public Boss_4(GameWorld world, float bodyX, float bodyY) {
		super(world, GetBoss.getSprite(world, bodyX, bodyY, "boss_4"));
		hitCount = 0;
		dropPropTimeStamp = -1;
		world.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Runs only once, on the world's next act, and shows 10/10.
				world.getScreen().getGameScreenUI().getTopTime().setText(HITCOUNT + "/" + HITCOUNT);
				return true;
			}
		});
		constructFoldLine();
		gens = new Prop.AbsPropGen[]{
				Prop.propGens[Prop.SHORT],
				Prop.propGens[Prop.INVERT],
				Prop.propGens[Prop.CHAOS],
				Prop.propGens[Prop.KILLER],
				Prop.propGens[Prop.SLOWBOARD]
		};
		addListener(new WorldContactListener.ContactEventListener() {
			float lastHitTime = -1;
			@Override
			public void endContact(WorldContactListener.EndContactEvent event) {
				WorldActor actor = event.getAnotherActor();
				if(actor != null && actor instanceof Ball){
					TimeCounter playingTC = getWorld().getPlayingTC();
					// A one-second cooldown. lastHitTime starts at -1, so the first hit counts
					// once the clock passes 0. After a hit counted at 3.2, contacts count again
					// only after 4.2.
					if(playingTC.isPast(lastHitTime+1)){
						// This is set before increaseHitCount checks isAlive, so a prop is still
						// scheduled for hits after the tenth.
						dropPropTimeStamp = playingTC.getCurrentTime();
						increaseHitCount();
						lastHitTime = playingTC.getCurrentTime();
					}
				}
			}
		});
	}
	
	private void constructFoldLine(){
		// sideLen is 250 and xPart is 25. The first ten points step out at x = 25..250 and the
		// next ten step back over 225..0, each with a random y in [-5, 5], for 40 floats in total.
		// isloop repeats this out-and-back path.
		float sideLen = 550/2.2f;
		int parts = 10;
		int points = parts * 2;
		float back = 5;
		float[] foldPoints = new float[points * 2];
		int index = 0;
		float xPart = sideLen/parts;
		for (int i = 0; i < foldPoints.length/2; i++) {
			float x = i < parts ? xPart*(i+1) : sideLen - xPart * (i - parts + 1);
			float y = MathUtils.rangeRandom(-back, back);
			foldPoints[index++] = x;
			foldPoints[index++] = y;
		}
		lineMove = new FoldLineMove(this, foldPoints);
		lineMove.isloop = true;
		lineMove.travelVel = 5;
		lineMove.horizonVelDownTime = 1.5f;
		lineMove.backlimit = 20;
		lineMove.veticalLimit = 3;
		
		lineMove.init();
	}
	
	
	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		float bodyX = sprite.getX() + sprite.getWidth()/2;
		float bodyY = sprite.getY() + sprite.getHeight()/2;
		Body body = Box2DElementFactory.createEmptyBody(gameWorld, bodyX, bodyY);
		// For example, a 60-wide sprite gives w = 12 - 30 = -18 and width 36. abs keeps the sizes
		// positive while w and h are passed as computed.
		float w = 12 - sprite.getWidth()/2;
		float h = 10 - sprite.getHeight()/2;
		float width = Math.abs(2 * w);
		float height = Math.abs(2 * h);
		//img坐标系的w，h对应b2d坐标系的w，h。 所以这里使用上面的标准转化
		Box2DElementFactory.createRecFixture(body, w, h, width, height);
		Box2DUtils.setFilterData(body, Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_BLOCK,
				Box2DElementFactory.CAT_BALL, Box2DElementFactory.CAT_WALL);
		body.setFixedRotation(true);
		Box2DUtils.setMass(body, 1);
		return body;
	}
	
	protected void increaseHitCount(){
		if(isAlive()){
			//test code hit shine
			float sTime = 0.15f;
			// Four red-white cycles of 0.3 s each give 1.2 s of flashing.
			Action shineAction = Actions.repeat(4, 
					Actions.sequence(Actions.color(Color.RED, sTime), Actions.color(Color.WHITE, sTime))
			);
			addAction(shineAction);
			//increase hit count
			hitCount ++;
			Label topTime = getWorld().getScreen().getGameScreenUI().getTopTime();
			// The integer subtraction runs before the string join, so after three hits the label
			// reads 7/10.
			topTime.setText(HITCOUNT - hitCount + "/" + HITCOUNT);
			TimeRemainTip.addShineAction(topTime, Color.GREEN);
		}
	}
	
	private static final int HITCOUNT = 10;
	public boolean isAlive(){
		return hitCount < HITCOUNT;
	}
	
	
	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		lineMove.update(deltaTime);
		TimeCounter tc = getWorld().getPlayingTC();
		// Fires on the first frame after the stamp is passed, then clears it, so each stamp drops
		// only one prop.
		if(dropPropTimeStamp > 0 && tc.isPast(dropPropTimeStamp)){
			MathUtils.randomChoose(gens).getProp(getWorld(), getX(), getY(), null);
			dropPropTimeStamp = -1;
		}
	}


	@Override
	public void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState) {
		lineMove.worldStateChange(oldState, newState);
	}


	@Override
	public boolean volatileDecider() {
		return false;
	}


	@Override
	public boolean allowPassLevel() {
		return !isAlive();
	}

}

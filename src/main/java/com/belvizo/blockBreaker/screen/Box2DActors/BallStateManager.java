/*
 * Tracks which of six ball modes is active and swaps the ball's look and physics when the mode
 * changes. The manager holds one state object per index constant, and every state is bound to the
 * same Ball. toState runs the old state's exitState, then the new state's enterState, then tells
 * the ball through stateChangeCallBack. The base enterState sets the sprite and any tail built
 * earlier by setTailAnimation. Subclasses add physics changes on enter and undo them on exit, and
 * Slow reuses the normal sprite.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Log;

public class BallStateManager {
	/**
	 * These constants are indexes into avaliableStates, so their order must match the array built
	 * in the constructor.
	 */
	public static final int NORMAL =0;
	public static final int BIG    =1;
	public static final int FIRE   =2;
	public static final int HEAVY  =3;
	public static final int THUNDER=4;
	public static final int SLOW   =5;

	public int stateIndex=NORMAL;

	BallState[] avaliableStates;
	public BallStateManager(Ball ball,Sprite normalBall,Sprite bigBall,Sprite fireBall,Sprite heavyBall,Sprite thunderBall)
	{
		avaliableStates=new BallState[]{
			new NormalBallState(ball,normalBall),
			new BigBallState(ball,bigBall),
			new FireBallState(ball,fireBall),
			new HeavyBallState(ball,heavyBall),
			new ThunderBallState(ball,thunderBall),
			new SlowBallState(ball,normalBall)
		};
		stateIndex=NORMAL;
	}

	private boolean stateIndexIsValid(int state)
	{
		return state>=0&&state<avaliableStates.length;
	}

	public BallState getCurrentState()
	{
		return avaliableStates[stateIndex];
	}

	public void toState(int state)
	{
		// Out-of-range values such as -1 or 6 are logged and dropped, and the current state stays
		// as it was.
		if(!stateIndexIsValid(state)){
			Log.e("invalid ballState : "+state+". Ignore it already!!!!!!!!");
			return ;
		}

		// Re-entering the active state is skipped, so enter effects such as a speed change are
		// never applied twice in a row.
		if(stateIndex==state) return ; //No need!

		final int oldState=stateIndex;
		final int newState=state;
		// The index moves before exit and enter run, so getCurrentState already returns the new
		// state during those calls.
		stateIndex=newState;
		avaliableStates[oldState].exitState();
		avaliableStates[newState].enterState();
		// All six states hold the same ball, so the ball in slot 0 is the one to notify.
		avaliableStates[0].ball.stateChangeCallBack();
	}

	public void setTailAnimation(float animationDuration)
	{
		// Builds a tail for all six states at once; a state entered before this call keeps
		// whatever tail the ball already had.
		for(BallState st:avaliableStates) st.genTailAnimation(animationDuration);
	}

	public static class BallState{
		final Sprite sprite;
		Animation tailAnimation;
		/**
		 * Stays -1 for Normal and Slow; Big, Fire, Heavy and Thunder overwrite it with a
		 * ParticalEffectPutter index.
		 */
		int parIndex  =-1;
		float timeSpan= 1;
		final Ball ball;
		public BallState(Ball ball,Sprite spr)
		{
			this.ball=ball;
			sprite=spr;
		}

		public void enterState()
		{
			ball.setSprite(sprite);

			if(tailAnimation!=null)
				ball.setTailAnimation(tailAnimation);
		}

		public void exitState()
		{
		}

		public void genTailAnimation(float animationDuration)
		{
			tailAnimation=new Animation(
				animationDuration,
				sprite
			);
		}
	}

	public static class NormalBallState extends BallState
	{
		public NormalBallState(Ball ball, Sprite spr){super(ball,spr);}
		public void enterState()
		{
			super.enterState();
			// Resets both the velocity factor and the force degree to 1, which undoes Heavy,
			// Thunder and Slow even if their exit were skipped.
			ball.changeVel(1);
			ball.setForceDegree(1);
		}
	}

	public static class BigBallState extends BallState
	{
		public BigBallState(Ball ball,Sprite spr)
		{
			super(ball,spr);
			parIndex=ParticalEffectPutter.ball_big;
		}
		public void enterState()
		{
			super.enterState();
			ball.setBigCircleInUse();
		}
		public void exitState()
		{
			ball.setSmallCircleInUse();
			super.exitState();
		}
	}

	public static class FireBallState extends BallState
	{
		public FireBallState(Ball ball,Sprite spr)
		{
			super(ball,spr);
			parIndex=ParticalEffectPutter.ball_fire;
		}
		public void enterState()
		{
			super.enterState();
			ball.setThroughBlock();
		}
		public void exitState()
		{
			ball.askStopThroughBlock();
			super.exitState();
		}
	}

	public static class HeavyBallState extends BallState
	{
		public HeavyBallState(Ball ball,Sprite spr)
		{
			super(ball,spr);
			parIndex=ParticalEffectPutter.ball_heavy;
		}
		public void enterState()
		{
			super.enterState();
			// Heavy raises the force degree from 1 to 100 and sets it back to 1 on exit.
			ball.setForceDegree(100);
		}
		public void exitState()
		{
			ball.setForceDegree(1);
			super.exitState();
		}
	}

	public static class ThunderBallState extends BallState
	{
		public ThunderBallState(Ball ball,Sprite spr)
		{
			super(ball,spr);
			parIndex=ParticalEffectPutter.ball_thunder;
		}
		public void enterState()
		{
			super.enterState();
			// Speeds the ball up by about 1.69 times and turns on Box2D bullet mode, which gives
			// the faster body continuous collision checks; exit undoes both.
			ball.changeVel(1.6899998f);
			ball.getBody().setBullet(true);
		}
		public void exitState()
		{
			ball.getBody().setBullet(false);
			ball.changeVel(1f);
			super.exitState();
		}
	}

	public static class SlowBallState extends BallState
	{
		public SlowBallState(Ball ball,Sprite spr){super(ball,spr);}
		public void enterState()
		{
			super.enterState();
			// Slow runs at a quarter of normal speed until exit restores the factor to 1.
			ball.changeVel(0.25f);
		}
		public void exitState()
		{
			ball.changeVel(1f);
			super.exitState();
		}
	}

}

/*
 * Applies a timed effect to an actor and undoes it once a shared TimeCounter passes an end stamp.
 * reStartEffect calls the ProFun's excuteEffect and attaches this action to the actor, or only
 * moves the end stamp forward if the action is already attached. Each act then checks the counter
 * and, once the end is past, calls restoreEffect and finishes. After the end, restoreTime acts as
 * a cooldown during which restarting is refused.
 */
package com.belvizo.blockBreaker.screen.Box2DActions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class AutoRestoreAction extends Action {
	public interface ProFun {
		public void excuteEffect(AutoRestoreAction action);
		public void restoreEffect(AutoRestoreAction action);
	}
	
	/**
	 * Counter time at which the effect ends; zero until the first start, so getRemainTime is
	 * meaningless before then.
	 */
	private float overTimeStamp = 0;
	public float restoreTime = 0;
	private final TimeCounter tc;
	private final ProFun fun;
	private final Actor actor;
	private final float effectTime;
	public static final int NORMALSTATE = 0; // 正常状态
	public static final int FORBIDSTATE = 1; // 禁止状态
	public static final int RESTARTSTATE = 2; // 重启状态
	
	public AutoRestoreAction(Actor actor, TimeCounter tc, ProFun proFun, float effectTime) {
		this.tc = tc;
		this.fun = proFun;
		this.actor = actor;
		this.effectTime = effectTime;
	}

	public float getTotalTime() {
		return effectTime + restoreTime;
	}
	
	public int reStartEffect() {
		return reStartEffect(effectTime);
	}
	
	public int reStartEffect(float effectTime) {
		// Refused only inside the cooldown window: with the end at 5 and restoreTime 2, a restart
		// at time 6 gives FORBIDSTATE, while one at 8 or during the effect goes through.
		if(tc.isPast(overTimeStamp) && !tc.isPast(overTimeStamp+restoreTime)) {
			return FORBIDSTATE;
		} else {
			overTimeStamp = tc.getCurrentTime()+effectTime;
			// A null getActor means the action is not attached, so the effect is applied again;
			// when attached, only the end stamp moves and the effect is not applied twice.
			if(getActor() == null) {
				fun.excuteEffect(AutoRestoreAction.this);
				actor.addAction(AutoRestoreAction.this);
				return NORMALSTATE;
			} else {
				return RESTARTSTATE;
			}
		}
	}
	
	public float getRemainPercent() {
		// Relative to the constructor's effectTime, so 5 left of 10 gives 0.5; a longer restart
		// can exceed 1, and it turns negative once the end passes.
		return getRemainTime() / effectTime;
	}
	
	public float getRemainTime() {
		return overTimeStamp - tc.getCurrentTime();
	}
	
	public void forceEndIt() {
		Actor myActor = getActor();
		if(myActor != null) {
			overTimeStamp = tc.getCurrentTime();
			fun.restoreEffect(AutoRestoreAction.this);
			myActor.removeAction(AutoRestoreAction.this);
		}
	}

	@Override
	public boolean act(float delta) {
		// Returning true makes the actor drop this action, which clears getActor for the next
		// restart.
		if(tc.isPast(overTimeStamp)){
			fun.restoreEffect(AutoRestoreAction.this);
			return true;
		} else {
			return false;
		}
	}
	
	public ProFun getProFun() {
		return fun;
	}

	public static AutoRestoreAction getAction(Actor actor, TimeCounter tc, ProFun fun, float time) {
		return new AutoRestoreAction(actor, tc, fun, time);
	}
	
	public static AutoRestoreAction getPlayingAction(WorldActor actor, ProFun fun, float time) {
		TimeCounter tc = actor.getWorld().getPlayingTC();
		return new AutoRestoreAction(actor, tc, fun, time);
	}
	
	public static AutoRestoreAction getPlayingAction(WorldActor actor, float time) {
		if(actor instanceof ProFun) {
			ProFun fun = (ProFun)actor;
			TimeCounter tc = actor.getWorld().getPlayingTC();
			return new AutoRestoreAction(actor, tc, fun, time);
		} else {
			return null;
		}
	}
}

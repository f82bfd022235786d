/*
 * Decides when a level counts as passed and relays world events to listeners. A level is set up by
 * calling addBegin, then addAndDecider for each group or object, then addEnd; after that,
 * checkAllowPassLevel is polled. A once-decider, when set, replaces the whole decider list. The
 * two EventHandlers hold listeners for state changes and ball resets. clearManager resets the
 * listeners, the deciders and the pass timestamp together.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.BlockFactory;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Light;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_1;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_2;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_3;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_4;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_5;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class GameWorldEventManager {
	
	public final EventHandler<StateChangeEvent> stateChangeEventHandler = new EventHandler<StateChangeEvent>();
	public final EventHandler<BallResetEvent> ballResetEventHandler = new EventHandler<BallResetEvent>();
	
	final GameWorld gameWorld;
	/**
	 * When non-null, this single decider alone decides passing, and andDeciders is ignored.
	 */
	PassLevelDecider onceDecider = null;
	Array<PassLevelDecider> andDeciders = new Array<PassLevelDecider>();
	/**
	 * Game time at which the level counts as passed; -1 means not yet scheduled.
	 * checkAllowPassLevel sets it once, and only clearManager resets it.
	 */
	float passLevelTimeStamp = -1f;
	

	public GameWorldEventManager(GameWorld gameWorld) {
		this.gameWorld = gameWorld;
	}
	
	public void clearManager(Object who){
		stateChangeEventHandler.clearListeners(who);
		ballResetEventHandler.clearListeners(who);
		
		andDeciders.clear();
		onceDecider = null;
		
		passLevelTimeStamp = -1f;
	}
	
	void addBegin(){
		clearDeciders();
	}
	
	/**
	 * Only direct children of the group are checked; nested groups are not searched.
	 */
	void addAndDecider(Group group) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof PassLevelDecider) {
				addAndDecider((PassLevelDecider) actor);
			}
		}
	}
	
	/**
	 * Narrows the list by priority: bosses, else blocks matching isSenceBlock, else light blocks,
	 * else all are kept. For example, two light blocks, one plain block and a boss end as just the
	 * boss. Loops run backwards so removeIndex does not skip the next element.
	 */
	void addEnd(){
		BlockFactory blockFactory = gameWorld.getBlockFactory();
		boolean containLight = false;
		boolean containSence = false;
		boolean containBoss = false;
		for(PassLevelDecider pld : andDeciders){
			if(pld instanceof Block){
				Block b = (Block) pld;
				if(b instanceof Block_Light)containLight = true;
				if(blockFactory.isSenceBlock(b))containSence = true;
			}else if(isBoss(pld)){
				containBoss = true;
			}
		}
		
		if(containBoss){
			for(int i = andDeciders.size-1;i>=0;i--){
				if(!isBoss(andDeciders.get(i)))andDeciders.removeIndex(i);
			}
		}else if(containSence){
			for(int i = andDeciders.size-1;i>=0;i--){
				if(!blockFactory.isSenceBlock(andDeciders.get(i)))andDeciders.removeIndex(i);
			}
		}else if(containLight){
			for(int i = andDeciders.size-1;i>=0;i--){
				if(!(andDeciders.get(i) instanceof Block_Light))andDeciders.removeIndex(i);
			}
		}
	}
	
	private boolean isBoss(PassLevelDecider d){
		return d instanceof Boss_1 || d instanceof Boss_2 || d instanceof Boss_3 || d instanceof Boss_4 || d instanceof Boss_5;
	}
	
	/**
	 * A non-volatile decider that already allows passing is not added, since it could never block
	 * the level. Duplicates are detected by identity.
	 */
	void addAndDecider(PassLevelDecider decider){
		if(decider == null)return;
		if(!decider.volatileDecider() && decider.allowPassLevel())return;
		if(!andDeciders.contains(decider,true)){
			andDeciders.add(decider);
		}
	}
	
    void removeDecider(PassLevelDecider decider) {
    	andDeciders.removeValue(decider, true);
	}
	
	private void clearDeciders(){
		andDeciders.clear();
		setOnceDecider(null);
	}
	
	/**
	 * A non-null decider empties the list; null only drops the override.
	 */
	void setOnceDecider(PassLevelDecider decider){
		onceDecider = decider;
		
		if(onceDecider != null){
			andDeciders.clear();
		}
	}
	
	/**
	 * In list mode, the scan stops at the first decider that refuses. Deciders that allow and are
	 * non-volatile are removed, since they stay satisfied, while volatile ones are kept to be
	 * asked again. An empty list counts as allowing.
	 */
	boolean checkAllowPassLevel(){
		if(onceDecider == null){
			boolean allowPassLevel = true;
			for(int i = andDeciders.size-1;i>=0;i--){
				PassLevelDecider pld = andDeciders.get(i);
				if(!pld.allowPassLevel()){
					allowPassLevel = false;
					break;
				}else if(!pld.volatileDecider()){
					andDeciders.removeIndex(i);
				}
			}
			
			// The first time all deciders allow, passing is scheduled one time unit later: at
			// current time 10 the stamp becomes 11, and true is returned once tc.isPast(11). The
			// stamp is not cleared if a decider later refuses.
			TimeCounter tc = gameWorld.getPlayingTC();
			if(allowPassLevel && passLevelTimeStamp < 0){
				passLevelTimeStamp = tc.getCurrentTime() + 1;
			}
			
			return passLevelTimeStamp > 0 && tc.isPast(passLevelTimeStamp);
			
		}else{
			return onceDecider.allowPassLevel();
		}
	}
	
	/**
	 * True from the moment the pass delay is scheduled until clearManager.
	 */
	public boolean waitingForVectory(){
		return passLevelTimeStamp > 0;
	}
	
	void addTimePassLevelDecider(TimeCounter tc,float dur){
		setOnceDecider(new TimePassLevelLimit(tc, dur));
	}
	
	/**
	 * Allows passing once the counter passes creation time plus dur, and stays allowed afterwards,
	 * so it reports non-volatile.
	 */
	private static class TimePassLevelLimit implements PassLevelDecider{

		private float passLevelTimeStamp = 0;
		private TimeCounter timeCounter = null;
		
		
		public TimePassLevelLimit(TimeCounter timeCounter,float dur) {
			this.timeCounter = timeCounter;
			this.passLevelTimeStamp = timeCounter.getCurrentTime() +dur;
		}


		@Override
		public boolean volatileDecider() {
			return false;
		}


		@Override
		public boolean allowPassLevel() {
			return timeCounter.isPast(passLevelTimeStamp);
		}
		
	}
	
	
	
	/**
	 * volatileDecider true means allowPassLevel may return to false, so the decider is kept and
	 * asked again; false means it is dropped once it allows.
	 */
	public interface PassLevelDecider{
		public boolean volatileDecider();
		public boolean allowPassLevel();
	}
	
	/**
	 * Clearing and firing are ignored unless who is a GameWorld.
	 */
	public static class EventHandler<ABSTRACTEVENT extends Event>{
		private Array<StateChangeListener<ABSTRACTEVENT>> listeners = new Array<StateChangeListener<ABSTRACTEVENT>>();
		
		private void clearListeners(Object who){
			if(who instanceof GameWorld)listeners.clear();
		}
		
		public void addAListener(StateChangeListener<ABSTRACTEVENT> listener){
			listeners.add(listener);
		}
		
		public void removeListener(StateChangeListener<ABSTRACTEVENT> listener){
			listeners.removeValue(listener, true);
		}
		
		public void fireEvent_StateChange(Object who,ABSTRACTEVENT event) {
			if(who instanceof GameWorld){
				for(StateChangeListener<ABSTRACTEVENT> listener : listeners){
					listener.handle(event);
				}
			}
		}
	}
	
	public interface StateChangeListener<ABSTRACTEVENT extends Event>{
		public void handle(ABSTRACTEVENT event);
	}
	

	public static class StateChangeEvent extends Event{
		public GameWorld.WorldState oldState;
		public GameWorld.WorldState newState;
	}
	
	public static class BallResetEvent extends Event{
		
	}
}

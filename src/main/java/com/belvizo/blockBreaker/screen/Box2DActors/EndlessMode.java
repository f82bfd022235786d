/*
 * Endless-mode action that refills the block group whenever it is cleared and rewards the player.
 * init builds the first layout in place. On each act it checks the block count. At zero it counts
 * a round, plays the victory sound and shows a round banner. It then builds the next layout 800
 * units up, slides every block down 800 over 3.5 seconds, and adds bonus time and 100 score. With
 * one to three blocks left it queues boomAction after a 2 second delay to blow up the rest. As a
 * BlockFactory.BlockNameChanger it maps other block types to standard names, but only while its
 * own layouts are built.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.block.BlockFactory;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;

public class EndlessMode extends Action implements GameWorldEventManager.PassLevelDecider , BlockFactory.BlockNameChanger{
	private int clearCount = 0;
	
	GameWorld gameWorld;
	public void init(GameWorld gameWorld){
		this.gameWorld = gameWorld;
		clearCount = 0;
		genNewBlocks(0);
	}
	
	@Override
	public boolean act(float delta) {
		Group blockGroup = gameWorld.getBlockGroup();
		int blockNum = blockGroup.getChildren().size;
		if(blockNum <= 3){
			if(blockNum == 0){
				clearCount++;
				
				//put tip animation
				gameWorld.addSound0("Vectory.ogg");
				putTipAnimation();
				
				//generate new blocks
				genNewBlocks(800f);
				moveBlockDown();
				
				//give player reward
				int rewardTime = 0;
				// Rounds 1 to 30 give 15 seconds, because the second check overrides the first.
				// Rounds 31 to 60 give 5 seconds, and later rounds give no time.
				if(this.clearCount <= 60)
					rewardTime = 5;
				if(this.clearCount <= 30)
					rewardTime = 15;
				
				if(rewardTime != 0)
					gameWorld.addTimeRemain(rewardTime);
				gameWorld.addScore(100);
				
				// From round 10 on, drops are switched off again on every clear.
				if(clearCount >= 10)
					gameWorld.setDropGood(false);
			}else{
				// A non-null actor means boomAction is still inside a queued sequence, so this
				// stops it from being queued twice.
				if(boomAction.getActor() == null){
					gameWorld.addAction(
							Actions.sequence(Actions.delay(2), boomAction, Actions.delay(1)));
				}
			}
		}
		
		return false;
	}
	
	private void putTipAnimation(){
		GameScreen screen = gameWorld.getScreen();
		String bgName = "level_logo";
		if (screen.getGame().gameInfo.getSkin() == GameInfo.COLORFULL) {
			bgName = "level_logo_skin";
		}
		screen.addImageAni(
				bgName, 
				Actions.sequence(Actions.alpha(0f),
						Actions.moveTo(0f, 607f),
						Actions.fadeIn(1f),
						Actions.fadeOut(1f)));
		String str = "ROUND  " + clearCount + " COMPLETED";
		String styleName = "labelImpack32";
		float labelWidth = screen.getLabelWidth(str, styleName);
		screen.addTextAni(
				str, 
				styleName,
				Actions.sequence(Actions.alpha(0f),
						Actions.moveTo((480 - labelWidth) / 2, 611f),
						Actions.fadeIn(1f),
						Actions.fadeOut(1f)));
		
	}
	
	/**
	 * Checks the count again when its turn comes, since the player may clear more blocks during
	 * the 2 second delay. It finishes in a single frame.
	 */
	private Action boomAction = new Action() {
		@Override
		public boolean act(float delta) {
			if(gameWorld.getBlockGroup().getChildren().size <= 3)
				boomBlocks();
			return true;
		}
	};
	
	private void boomBlocks(){
		// Live multi-hit blocks are marked as boom blocks and killed; any other child is removed
		// and logged as an error.
		for(Actor a : this.gameWorld.getBlockGroup().getChildren()){
			if(a instanceof Block_MutiHit){
				Block_MutiHit block = (Block_MutiHit)a;
				if(block.isAlive()){
					block.setBlockAsBoom();
					block.makeDeath();
				}
			}else{
				//cement block
				a.remove();
				Log.e("endless mode, must not appear block which is not Block_Muti");
			}
		}
	}
	
	private void genNewBlocks(float offsetY){
		int levelId = gameWorld.getScreen().getGame().gameInfo.getEndlessLevelId(clearCount);
		
		Group group = gameWorld.getBlockGroup();
		BlockFactory blockFactory = gameWorld.getBlockFactory();
		
		// The name changer is set only for this one fill, so other users of the factory get
		// unchanged names.
		blockFactory.setNameChanger(this);
		blockFactory.fillBlockToGroup(group, null, levelId);
		blockFactory.setNameChanger(null);
		
		for(Actor a : group.getChildren()){
			// Every child is shifted. At init the offset is 0. After a clear, the new layout
			// starts 800 above its planned place, and moveBlockDown brings it back down.
			a.setPosition(a.getX(), a.getY() + offsetY);
		}
	}
	
	private void moveBlockDown(){
		Group group = gameWorld.getBlockGroup();
		for(Actor a : group.getChildren()){
			Box2DUtils.KinematicMove action = Actions.action(Box2DUtils.KinematicMove.class);
			WorldActor worldActor = (WorldActor)a;
			// The 800 drop over 3.5 seconds matches the 800 offset passed to genNewBlocks after a
			// clear.
			action.initTime(worldActor, worldActor.getBodyX(), worldActor.getBodyY() - 800f, 3.5f);
			a.addAction(action);
		}
	}

	public int logScoreAndRound(){
		GameInfo gameInfo = gameWorld.screen.getGame().gameInfo;
		Group scoreGroup = gameWorld.screen.getGameScreenUI().getScoreGroup();
		return gameInfo.updateHighScore(gameWorld.getLevelScore(), clearCount, scoreGroup);
	}
	
	
	//////PassLevelDecider//////
	@Override
	public boolean volatileDecider() {
		return false;
	}

	@Override
	public boolean allowPassLevel() {
		return false;
	}
	
	public void blockDisappear(Block_MutiHit block){
		if(MathUtils.nextBoolean(1.1f))
			return;
		
		// The bonus time equals the block's full heal degree. The label shows it truncated, so 2.7
		// appears as +2s.
		float time = block.getFullHealDegree();
		
		gameWorld.addTimeRemain(time);
		
		float desX = gameWorld.screen.getGameScreenUI().getFlyDesX();
		float desY = gameWorld.screen.getGameScreenUI().getFlyDesY();
		// The label fades in at the block's position, flies to the UI's fly target over one second
		// and then fades out.
		gameWorld.getScreen().addTextAni("+" + (int)time + "s", "greenLabel", 
				Actions.sequence(
						Actions.alpha(0), Actions.delay(0f), 
						Actions.moveTo(block.getX(), block.getY()),
						Actions.alpha(1),
						Actions.moveTo(desX, desY, 1, Interpolation.pow3Out),
						Actions.fadeOut(0.3f)
					));
	}
	
	@Override
	public String changeName(String genBlockName) {
		BlockFactory f = gameWorld.getBlockFactory();
		// A SENCE block becomes 4040 cement level 1, and LIGHT and DOOR blocks become 4040 gold
		// level 4. Any type not listed keeps its name.
		int type = f.getBlockType(genBlockName);
		// STANDARD, BOOM and ITEM blocks keep their name; a RIGID block keeps its first 10
		// characters, the size prefix such as "brick_4040", and becomes gold level 4.
		if(type == BlockFactory.STANDARD || type == BlockFactory.BOOM || type == BlockFactory.ITEM);
		else if(type == BlockFactory.SENCE)
			genBlockName = "brick_4040_cement_lv_1";
		else if(type == BlockFactory.RIGID)
			genBlockName = genBlockName.substring(0, 10) + "_gold_lv_4";
		else if(type == BlockFactory.LIGHT)
			genBlockName = "brick_4040_gold_lv_4";
		else if(type == BlockFactory.DOOR){
			genBlockName = "brick_4040_gold_lv_4";
		}
		return genBlockName;
	}
}

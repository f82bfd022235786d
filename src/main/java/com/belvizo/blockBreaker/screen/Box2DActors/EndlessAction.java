/*
 * Runs endless mode over the world's block group. It builds a list of block names, and it has
 * routines that spawn a row of random blocks at the top of the world and slide every block down.
 * It detects game over with a horizontal Box2D ray cast. init must run before act or any check;
 * getEndlessAction does this. handlePreCrashToPlaying marks every block as a boom block, starts a
 * BoomAction that kills them, and clears the reach-bottom latch.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.MathUtils;

public class EndlessAction extends Action implements GameWorldEventManager.PassLevelDecider{
	private Group blockGroup;
	private String blockNames[];
	
	private GameWorld world;
	private int genCount;
	
	private final float blockMoveTime = 1f;
	private float blockMoveDis = -20f;
	
	//check lose game
	private boolean reachBottom = false;
	/**
	 * Returning 0 ends the cast at the first live Block_MutiHit and sets the latch. Returning -1
	 * makes Box2D ignore that fixture and continue along the ray.
	 */
	RayCastCallback callBack = new RayCastCallback() {
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point,
				Vector2 normal, float fraction) {
			Object o = fixture.getBody().getUserData();
			if(o instanceof Block_MutiHit && ((Block_MutiHit)o).isAlive()){
				reachBottom = true;
				return 0;
			}
			
			return -1;
		}
	};
	
	private Vector2 rayCastP1 = new Vector2();
	private Vector2 rayCastP2 = new Vector2();
	
	private final String preFix[] = 
		{"brick_2020", "brick_2040", "brick_2060", "brick_4020", "brick_4040"};
	private final String colorSuffix[] = 
		{"_p", "_g", "_y", "_r", "_b"};
	private final String materialSuffix[] = 
		{"_gold_lv_4", "_gold_lv_3", "_gold_lv_2", "_gold_lv_1", "_silver_lv_3",
			"_silver_lv_2", "_silver_lv_1", "_copper_lv_2", "_copper_lv_1", "_cement_lv_1", "_item"};
			
	private EndlessAction(){
	}
	
	public void init(GameWorld world){
		this.world = world;
		blockGroup = world.getBlockGroup();
		
		constructBlockNames(false);
		filleRayCastPoint();
		this.genCount = 0;
		reachBottom = false;
	}
	
	private void constructBlockNames(boolean useColor){
		String[] suffix;
		if(useColor)
			suffix = this.colorSuffix;
		else
			suffix = this.materialSuffix;
		
		// The size is the prefix count times the suffix count, plus one slot for boom_brick. With
		// material suffixes that is 5 * 11 + 1 = 56 names, such as brick_2020_gold_lv_4; with
		// color suffixes it is 26.
		this.blockNames = new String[preFix.length * suffix.length + 1];
		int index = 0;
		for(int i = 0; i < preFix.length; i++){
			for(int j = 0; j < suffix.length; j++){
				blockNames[index++] = preFix[i] + suffix[j];
			}
		}
		
		blockNames[index++] = "boom_brick";
	}
	
	/**
	 * The ray runs along y 145, from x 0 to x 480, with each value passed through pToM before it
	 * is used in the Box2D world.
	 */
	private void filleRayCastPoint(){
		float x = Box2DElementFactory.pToM(0);
		float y = Box2DElementFactory.pToM(145);
		rayCastP1.set(x, y);
		
		x = Box2DElementFactory.pToM(480);
		rayCastP2.set(x, y);
	}
	
	@Override
	public boolean act(float delta) {
		if(shouldGenBlock()){
			genNewBlocks();
			moveBlockDown();
			genCount++;
		}
		
		return false;
	}
	
	private boolean shouldGenBlock(){
		return false;
	}
	
	private void genNewBlocks(){
		float maxBlockHeight = 0;
		
		// The offset cycles 0, 20, 40, 60, 80 as genCount grows, so rows are staggered and the
		// sixth row starts at offset 0 again.
		float offset = (genCount % 5) * 20;
		//generate new blocks
		float genX = world.getWorldOffsetX();
		float genEndX = genX + world.getWorldWidth() - 60f;
		float genY = world.getWorldOffsetY() + world.getWorldHeight();
		genX += offset;
		// Blocks are placed every 100 units while genX stays below the world's left edge + width -
		// 60. With width 480 and offset 0 the relative x values are 0 to 400, which gives 5
		// blocks; with offset 40 only 4 fit.
		for(;genX < genEndX;genX += 100){
			String blockName = MathUtils.randomChoose(this.blockNames);
			
			Block block = world.getBlockFactory().getBlock(genX, genY, blockName);
			blockGroup.addActor(block);
			// The tallest block in the new row sets blockMoveDis, so all blocks shift down by that
			// height.
			if(maxBlockHeight < block.getHeight())
				maxBlockHeight = block.getHeight();
		}
		
		//calc move distance
		blockMoveDis = - maxBlockHeight;
	}
	
	private void moveBlockDown(){
		//move all blocks down
		SnapshotArray<Actor> children = blockGroup.getChildren();
		// Each child gets a pooled KinematicMove to its current body position shifted by
		// blockMoveDis over one second. The cast assumes every child is a Block.
		for(Actor a : children){
			Box2DUtils.KinematicMove move = Actions.action(Box2DUtils.KinematicMove.class);
			Block block = (Block)a;
			float desX = block.getBodyX();
			float desY = block.getBodyY() + blockMoveDis;
			move.initTime(block, desX, desY, blockMoveTime);
			block.addAction(move);
		}
	}

	public boolean checkGameOver() {
		return checkReackBottom();
	}

	/**
	 * No check runs during the first second of the current state. Once reachBottom is set, it
	 * stays true and the ray is not cast again until handlePreCrashToPlaying clears it.
	 */
	private boolean checkReackBottom(){
		//need let blocks fall down after time start
		if(this.world.getCurrentState().getStateTime() < 1f)
			return false;
		
		//already reach bottom
		if(reachBottom)
			return true;
		
		//check reach bottom
		World box2DWorld = this.world.getBox2DWorld();
		box2DWorld.rayCast(callBack, rayCastP1, rayCastP2);
		
		return reachBottom;
	}
	
	public void handlePreCrashToPlaying(){
		SnapshotArray<Actor> children = blockGroup.getChildren();
		for(int i = 0;i < children.size; i++){
			// This throws on the first child that is not a Block; any earlier children are already
			// marked as boom blocks.
			if(!(children.get(i) instanceof Block))
				throw new RuntimeException("actor in blockGroup should be block type.");
			Block block = (Block)children.get(i);
			
			block.setBlockAsBoom();
		}
		
		// BoomAction keeps the group's own children array, not a copy, so it sees blocks added or
		// removed later.
		BoomAction boomAction = Actions.action(BoomAction.class);
		boomAction.init(children);
		world.addAction(boomAction);
		
		reachBottom = false;
	}
	
	@Override
	public boolean volatileDecider() {
		return false;
	}

	@Override
	public boolean allowPassLevel() {
		return false;
	}
	
	public static EndlessAction getEndlessAction(GameWorld world){
		EndlessAction action =  new EndlessAction();
		action.init(world);
		
		return action;
	}
	
	/**
	 * Kills live boom blocks below a limit line that rises from y 200 to y 900 over swapTime,
	 * which is 4 seconds.
	 */
	public static class BoomAction extends Action{
		SnapshotArray<Actor> blockGroup;
		
		float startTime;
		
		final float swapTime = 4f;
		
		public BoomAction(){
		}
		public void init(SnapshotArray<Actor> blockGroup){
			this.blockGroup = blockGroup;
			this.startTime = 0;
		}
		@Override
		public boolean act(float delta) {
			boolean finished = true;
			
			// The empty branch reports finished when there is no array or after 4 seconds;
			// otherwise the action advances its time and returns false.
			if(blockGroup == null || startTime > swapTime);
			else{
				//set block death
				startTime += delta;
				// For example, after 2 seconds the limit is 200 + 0.5 * 700 = 550, so live boom
				// blocks whose body y is below 550 die.
				float currentLimitLine = 200 + (startTime / swapTime) * 700; 
				
				for(int i = 0; i < blockGroup.size; i++){
					Actor a = blockGroup.get(i);
					
					if(a instanceof Block_MutiHit){
						Block_MutiHit block = (Block_MutiHit)a;
						if(block.isAlive() && block.getBodyY() < currentLimitLine
								&& block.getIsBoomBlock()){
							block.makeDeath();
						}
					}
				}
				
				finished = false;
			}

			return finished;
		}
		
		@Override
		public void reset() {
			this.blockGroup = null;
			// After reset startTime is -1; init sets it back to 0.
			this.startTime = -1;
		}
	}
}

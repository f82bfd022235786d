/*
 * Turns level map files into Box2D block actors inside scene2d groups. A block name first passes
 * the optional BlockNameChanger and then BlockTransform for the current skin. It is then tested
 * against the patterns array in index order, and the first full match picks the BlockGen at the
 * same index, which builds the block; the block is then named and returned. fillBlockToGroup reads
 * a map through FileContentResolver, centres each block on its recorded point and keeps only
 * blocks that overlap the world rectangle. The analyze methods reuse the same patterns to classify
 * levels and log summaries, while BlockMovingAction and makeSinMoving give a block a sinusoidal
 * kinematic motion.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.FileContentResolver;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;

import java.util.regex.Pattern;

public class BlockFactory {
	/**
	 * Type ids double as indices into patterns and blockGens, so they must stay distinct and
	 * small; both arrays are sized from the largest id plus one, which is 7 here.
	 */
	public static final int BOOM=0;
	public static final int DOOR=1;
	public static final int ITEM=2;
	public static final int LIGHT=3;
	public static final int SENCE=4;
	public static final int STANDARD=5;
	public static final int RIGID=6;
	
	/**
	 * string->block的方法
	 */
	private GameWorld gameWorld;
	/**
	 * Indexed by type id; getBlockType and getBlock test these from index 0 upward and stop at the
	 * first full match, so if two patterns ever matched one name the lower id would win.
	 */
	private Pattern[] patterns;
	/**
	 * Parallel to patterns: blockGens[i] builds the block for a name matched by patterns[i].
	 */
	private BlockGen[] blockGens;
	FileContentResolver resolver=new FileContentResolver();
	
	/**
	 * 炸弹砖块
	 */
		public BlockGen boomBlockGen=new BlockGen(){
	
			@Override
			public Block getBlock(BlockFactory factory,float x, float y,
					String spriteName) {
				// Built as a one-hit multi-hit block and then switched to boom behaviour; the item
				// generator below takes the same route but enables prop dropping instead.
				Block_MutiHit result=Block_MutiHit.getOnceBlock(
						factory,x, y, spriteName);
				result.setBlockAsBoom();
				return result;
		}
	};
	
	/**
	 * 传送门砖块
	 */
	public BlockGen doorBlockGen=new BlockGen(){

		@Override
		public Block getBlock(BlockFactory factory, float x, float y,
				String spriteName) {
			return Block_Door.getDoorBlock
					(factory, x, y, spriteName);
		}
	};
	
	/**
	 * 道具砖块
	 */
	private BlockGen itemBlockGen=new BlockGen(){

		@Override
		public Block getBlock(BlockFactory factory, float x, float y,
				String spriteName) {
			Block_MutiHit result=Block_MutiHit.getOnceBlock(
					factory,x, y, spriteName);
			result.setBlockDropProp();
			return result;
		}
	};
	
	/**
	 * 普通砖块
	 */
	private BlockGen mutiBlockGen=new BlockGen(){

		@Override
		public Block getBlock(BlockFactory factory, float x, float y,
				String spriteName) {
			// Uses the enclosing factory rather than the factory argument; getBlock always passes
			// BlockFactory.this, so the two are the same there.
			return Block_MutiHit.getBlock(
					BlockFactory.this,x, y, spriteName);
		}
	};
	
	/**
	 * 光源砖块
	 */
	private BlockGen lightBlockGen=new BlockGen(){

		@Override
		public Block getBlock(BlockFactory factory, float x, float y,
				String spriteName) {	
			return Block_Light.getBlock(factory, x, y, spriteName);
		}	
	};
	
	/**
	 * 天空砖块
	 */
	private BlockGen senceBlockGen=new BlockGen(){

		@Override
		public Block getBlock(BlockFactory factory, float x, float y,
				String spriteName) {
			return Block_MutiHit.getSenceBlock(factory, x, y, spriteName);
		}	
	};
	
	private BlockGen rigidBlockGen=new BlockGen(){

		@Override
		public Block getBlock(BlockFactory factory, float x, float y,
				String spriteName) {
			// The only generator that builds a plain Block straight from the skin sprite instead
			// of calling a Block subclass's static builder.
			Skin skin=getGameWorld().getScreen().getSkin();
			Block block=new Block(getGameWorld(),
					x,y,skin.getSprite(spriteName));
			block.setGenShake(false);
			return block;
		}
	};
	
	public BlockFactory(GameWorld gameWorld){
		this.gameWorld=gameWorld;
		
		//生成Pattern
		patterns=new Pattern[MathUtils.Max(BOOM, DOOR, ITEM,
				LIGHT, SENCE, STANDARD, RIGID)+1];
		blockGens=new BlockGen[patterns.length];
		
		// Each pattern must match the whole name: STANDARD accepts brick_4020_p and
		// brick_2060_gold_lv_3, while ITEM accepts brick_4020_b or brick_4020_item. Both the
		// colour and the material spellings are listed, so a name matches whichever skin produced
		// it.
		patterns[BOOM]=Pattern.compile("(boom_brick)|(boom_brick_skin)");
		patterns[DOOR]=Pattern.compile("(door_brick)|(door_brick_skin)");
		patterns[ITEM]=Pattern.compile("(brick_[246]0[246]0_b)|(brick_[246]0[246]0_item)");
		patterns[LIGHT]=Pattern.compile("light_\\w*");
		patterns[SENCE]=Pattern.compile("scene_brick_\\w*");
		patterns[STANDARD]=Pattern.compile("(brick_[246]0[246]0_[pgyr])|(brick_[246]0[246]0_(cement|copper|gold|silver)_lv_[1234])");
		patterns[RIGID]=Pattern.compile("(brick_[246]0[246]0_m)|(brick_[246]0[246]0_firm)");
	
		//生成BlockGen
		blockGens[BOOM]=boomBlockGen;
		blockGens[DOOR]=doorBlockGen;
		blockGens[ITEM]=itemBlockGen;
		blockGens[LIGHT]=lightBlockGen;
		blockGens[SENCE]=senceBlockGen;
		blockGens[STANDARD]=mutiBlockGen;
		blockGens[RIGID]=rigidBlockGen;
	}
	
	/**
	 * Returns the id of the first pattern that fully matches the raw name, or -1 when none does;
	 * unlike getBlock, it applies neither the name changer nor the skin transform.
	 */
	public int getBlockType(String spriteName){
		for(int i=0;i<patterns.length;i++){
			if(patterns[i]!=null&&
					patterns[i].matcher(spriteName).matches()){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 由于有些关卡需要两份数据,因此有需要backUp这个group填充backup数据的情况
	 * @param target
	 * @param backUp
	 * @param levelId
	 */
	public void fillBlockToGroup(Group target,Group backUp,int levelId){
		// Levels come in themes of 30: levelId 31 gives theme 2, subLevel 1, and levelId 30 gives
		// theme 1, subLevel 30. A door-less level 31 therefore loads
		// levelData/level2/level_2_1.map.
		int theme=(levelId-1)/30+1;
		int subLevel=(levelId-1)%30+1;
		
		boolean hasDoor=gameWorld.getScreen().getGame().gameInfo.levelHasDoor(levelId);
		String fileName;
		// Door levels carry two maps, _1 for the target group and _2 for backUp; the second is
		// loaded only when a backUp group is given.
		if(hasDoor){
			//非常不智能的命名方式
			fileName="levelData/level"+theme+"/level_"+theme+"_"+subLevel+"_1"+".map";
			fillBlockToGroup(target, fileName);
			
			if(backUp!=null){
				fileName="levelData/level"+theme+"/level_"+theme+"_"+subLevel+"_2"+".map";
				fillBlockToGroup(backUp, fileName);
			}
		}else{
			//非常不智能的命名方式
			fileName="levelData/level"+theme+"/level_"+theme+"_"+subLevel+".map";
			fillBlockToGroup(target, fileName);
		}
	}
	
	public void fillBlockToGroup(Group target,String fileName){
		// The group is emptied first, so a refill replaces the previous layout instead of adding
		// to it; a map that cannot be resolved aborts with a RuntimeException.
		target.getChildren().clear();
		FileContentResolver.MetaData[][] metaDatas=resolver.resolverCube(fileName);
		if(metaDatas==null) throw new RuntimeException(
				"error occured when generate block: " +fileName);
			
		for(int i=0;i<metaDatas.length;i++){
			for(int j=0;j<metaDatas[i].length;j++){
				// Blocks are created at the origin because their size is needed before the final
				// position can be computed; names with no matching pattern yield null and are
				// skipped, and brick_level_bg is skipped without a log.
				Block block=getBlock(0, 0, metaDatas[i][j].elementName);
				if(block==null){
					if(!"brick_level_bg".equals(metaDatas[i][j].elementName)){
						Log.l(metaDatas[i][j].elementName+"   Generate failed.");
					}
					continue;
				}
				// Map coordinates are block centres: a 60x30 block recorded at (200, 400) gets its
				// lower-left corner at (170, 385).
				float x=metaDatas[i][j].x-block.getWidth()/2;
				float y=metaDatas[i][j].y-block.getHeight()/2;
				block.setPosition(x, y);
				// Blocks that fail the world-overlap test are logged and left out of the group.
				if(checkBlockInScreen(block)){
					target.addActor(block);
				}else{
					Log.e("block not in screen."
							+metaDatas[i][j].elementName);
				}
			}
		}
	}
	
	/**
	 * 切换皮肤时会改变order，需要通过名字判断是否是天空板
	 * @param actor
	 * @return
	 */
	public boolean isSenceBlock(Object actor){
		// Anything that is not a Block, null included, is never a scene block.
		if(actor instanceof Block){
			return isSenceBlock((Block) actor);
		}
		return false;
	}
	
	public boolean isRigidBlock(Block block){
		// Reads the name stored by getBlock, which is the name after the changer and the skin
		// transform; RIGID accepts both _m and _firm, so the check holds under either skin.
		return patterns[RIGID].matcher(block.getName()).matches();
	}
	
	public boolean isSenceBlock(Block block){
		return patterns[SENCE].matcher(block.getName()).matches();
	}
	
	public GameWorld getGameWorld(){
		return gameWorld;
	}

	/**
	 * Optional hook set through setNameChanger; when non-null it rewrites every name in getBlock
	 * before the skin transform runs.
	 */
	private BlockNameChanger changer;
	public Block getBlock(float x, float y, String blockName){
		int skinType = getGameWorld().getScreen().
				getGame().gameInfo.getSkin();
		// The changer runs before BlockTransform, so a material name returned by the changer is
		// still converted to a colour name under any non-zero skin.
		if(changer!=null) blockName = changer.changeName(blockName);
		blockName = BlockTransform.transfer(blockName, skinType);

		//进行匹配生成
		Block block=null;
		for(int i=0;i<patterns.length;i++){
			if(patterns[i]!=null&&
					patterns[i].matcher(blockName).matches()){
				block = blockGens[i].getBlock
						(BlockFactory.this, x, y, blockName);
				// isRigidBlock and isSenceBlock later match against this final transformed name.
				block.setName(blockName);
				return block;
			}
		}
		// Reached only when no pattern matched, so the result is null.
		return block;
	}
	
	/**
	 * 相对于世界的位置
	 * @param block
	 * @return
	 */
	private boolean checkBlockInScreen(Block block){
		// Inclusive rectangle overlap between the block and the world area, which starts at the
		// world offset, so a block that only touches an edge still counts as in. With offset (0,
		// 0), a 720x1280 world and a block spanning x 700..760, the block passes because bl 700 <=
		// wr 720 and br 760 >= wl 0.
		float wl=getGameWorld().getWorldOffsetX();
		float wb=getGameWorld().getWorldOffsetY();
		float wr=getGameWorld().getWorldWidth()+wl;
		float wt=getGameWorld().getWorldHeight()+wb;
		
		float bl=block.getX();
		float bb=block.getY();
		float br=block.getWidth()+bl;
		float bt=block.getHeight()+bb;
		
		boolean in=bl<=wr&&bb<=wt&&br>=wl&&bt>=wb;
		if(!in){
			Log.l("block not in screen info:-----------------------");
			Log.l("wl:"+wl);
			Log.l("wb:"+wb);
			Log.l("wr:"+wr);
			Log.l("wt:"+wt);
			Log.l("bl:"+bl);
			Log.l("bb:"+bb);
			Log.l("br:"+br);
			Log.l("bt:"+bt);
		}
		return in;
	}
	
	/**
	 * 加入一个Action，用于移动方块
	 * 一定要小心填充参数的正负值
	 */
	public static class BlockMovingAction extends Action{
		/**
		 * Peak velocity vector in Box2D meters, pointing along the movement direction; angle below
		 * is the phase in degrees fed to sinDeg.
		 */
		private Vector2 velAmp=new Vector2();
		private float angleSpeed=0;
		private float angle=0;

		public void init(float linearAmplitude,
				float angle,
				float cycleTime){
			// linearAmplitude is a peak speed in pixels, converted to meters by pToM; rotating
			// (amp, 0) by angle degrees sets the direction, so angle 90 moves the block
			// vertically.
			float linearAmp=com.belvizo.blockBreaker.utils.Box2DElementFactory.
					pToM(linearAmplitude);
			velAmp.set(linearAmp,0).rotate(angle);
			
			// The phase starts at 90 degrees, where sin is 1, so the first step already moves at
			// full speed along velAmp. angleSpeed is in degrees per second: 90 for the 4 second
			// cycle used by makeSinMoving.
			this.angle=90f;
			angleSpeed=360/cycleTime;
		}
		
		@Override
		public void reset() {
			super.reset();
			// Only the amplitude is cleared; angle and angleSpeed keep their values until init
			// runs again.
			velAmp.set(0,0);
		}
		
		@Override
		public boolean act(float delta) {
			angle+=(angleSpeed*delta);
			// Keeps the phase in range by subtracting one full turn once it passes 360.
			angle=angle>360?angle-360:angle;

			// The cast requires the action to be attached to a WorldActor.
			Body body=((WorldActor)getActor()).getBody();
			Vector2 vel = MathUtils.tmp.set(velAmp);
			vel.scl(com.badlogic.gdx.math.MathUtils.sinDeg(angle));
			body.setLinearVelocity(vel);
			// Returning false keeps the action running for as long as the actor holds it.
			return false;
		}
	}
	
	public static Block makeSinMoving(Block block, float linearAmplitude,
										float angle){
		BlockMovingAction action=new BlockMovingAction();

		// Uses a fixed 4 second cycle. The body is made kinematic, so the velocity set each frame
		// drives it without forces or gravity acting on it.
		action.init(linearAmplitude, angle, 4f);
		block.addAction(action);
		block.getBody().setType(BodyDef.BodyType.KinematicBody);
		return block;
	}
	
	public static interface BlockGen{
		public Block getBlock(BlockFactory factory, float x,float y,String spriteName);
	}
	
	public static interface BlockNameChanger{
		public String changeName(String originName);
	}
	
	public void setNameChanger (BlockNameChanger changer){
		this.changer = changer;
	}
	
	private GameInfo.LevelType analyzeLevel(int levelId){
		// Every 30th level is classified as a boss level without reading any map file.
		if(levelId%30==0) return GameInfo.LevelType.BOSS;
		
		int theme=(levelId-1)/30+1;
		int subLevel=(levelId-1)%30+1;
		
		boolean hasDoor=gameWorld.getScreen().getGame().gameInfo.levelHasDoor(levelId);
		String fileName;
		if(hasDoor){
			//非常不智能的命名方式
			fileName="levelData/level"+theme+"/level_"+theme+"_"+subLevel+"_1"+".map";
			GameInfo.LevelType type1=analyzeFile(fileName);
			
			fileName="levelData/level"+theme+"/level_"+theme+"_"+subLevel+"_2"+".map";
			GameInfo.LevelType type2=analyzeFile(fileName);
			Log.l("levelId has door:"+levelId+" type1:"+
					type1.toString()+" type2:"+type2.toString());
			// For door levels both maps are analysed and logged, but only the type of the _1 map
			// is returned.
			return type1;
		}else{
			//非常不智能的命名方式
			fileName="levelData/level"+theme+"/level_"+theme+"_"+subLevel+".map";
			return analyzeFile(fileName);
		}
	}
	
	private GameInfo.LevelType analyzeFile(String fileName){
		boolean hasLight=false;
		boolean hasSence=false;
		
		// Known blocks are counted and set the light or scene flags; unknown names other than
		// brick_level_bg are logged as errors.
		FileContentResolver.MetaData[][] metaDatas=resolver.resolverCube(fileName);
		if(metaDatas==null) throw new RuntimeException("invalid filePath.");
		int count=0;
		for(int i=0;i<metaDatas.length;i++){
			for(int j=0;j<metaDatas[i].length;j++){
				String name=metaDatas[i][j].elementName;
				float x=metaDatas[i][j].x;
				float y=metaDatas[i][j].y;
				
				int type=getBlockType(name);
				if(type<0){
					if(!"brick_level_bg".equalsIgnoreCase(name)){
						Log.e("unKnowName:"+name);
					}
				}else{
					if(type==LIGHT) hasLight=true;
					if(type==SENCE) hasSence=true;
					count++;
					// Checks raw map centres against the open range (0, stage size); the negated
					// comparisons also flag NaN coordinates.
					if(!(x>0)||!(x<GameStaticInfo.GAMESTAGEWIDTH)||!(y>0)||!(y<GameStaticInfo.GAMESTAGEHEIGHT)){
						Log.e("block not in screen."+name+
								" x:"+x+" y:"+y+" filePath:"+fileName);
					}
				}
			}
		}
		
		if(hasLight&&hasSence){
			Log.e("has sence and light same time."+fileName);
		}
		Log.l(fileName+" blockCount:"+count);
		// A map that holds both kinds is logged and still classified as LIGHT, which takes
		// precedence over COLLECT.
		if(hasLight){
			return GameInfo.LevelType.LIGHT;
		}
		if(hasSence){
			return GameInfo.LevelType.COLLECT;
		}
		return GameInfo.LevelType.NORMAL;
	}
	
	public static void analyzeLevelData(BlockFactory factory) {
		String light="int lightLevel[] = {";
		String collect="int collectLevel[] = {";
		// Scans levels 1 to 150 and writes each match as a theme base plus an offset, so level 45
		// becomes "30 + 15". The last two characters are then cut to drop the trailing separator
		// before the literal is closed.
		for(int i=1;i<=150;i++){
			GameInfo.LevelType type=factory.analyzeLevel(i);
			
			if(type==GameInfo.LevelType.COLLECT){
				collect+=(i/30)*30+" + "+(i%30)+", ";
			}
			
			if(type==GameInfo.LevelType.LIGHT){
				light+=(i/30)*30+" + "+(i%30)+", ";
			}
		}
		light=light.substring(0, light.length()-2)+"};";
		collect=collect.substring(0, collect.length()-2)+"};";
		Log.l(light);
		Log.l(collect);
	}
}

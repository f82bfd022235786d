/*
 * Keeps the player's saved progress and settings, mirrored between fields and libGDX Preferences
 * named "blockBreaker": coins, unlocked level, stars, best times, high scores, controls, skin,
 * audio, the timed double-coin offer, the daily-entry streak and first-play flags. loadInfo must
 * run first, since it fills the arrays that most getters index; saveInfo writes every field back
 * and flushes. Some setters save at once, while others such as addMoney, consumeMoney and
 * updateHighScore only change memory until the next saveInfo. The class also answers level
 * questions from fixed tables (type, goal text, doors, time limits), holds the one-shot item
 * catalog, picks which prop generator a broken block drops, and prices the item selection through
 * GameScreenPara.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

import java.text.DateFormat;

/**
 * Implements SoundPlayer.IsSoundEnable, so the sound player can read the soundEnable flag through
 * this object.
 */
public class GameInfo implements SoundPlayer.IsSoundEnable{
	
	public final static boolean DEBUGPURCHASE = false;
	
	/**
	 * 控制模式：重力
	 */
	public static final int TILT = 0;
	/**
	 * 控制模式：拖拽
	 */
	public static final int DRAG = 1;

	/**
	 * 皮肤：丰富色彩
	 */
	public static final int COLORFULL = 1;
	/**
	 * 皮肤：极简
	 */
	public static final int META = 0;
	
	/**
	 * 48 hours in milliseconds (172,800,000), which still fits in an int.
	 */
	private final static int doubleTime = 48 * 3600 * 1000;
	/**
	 * Starts at -1 and is only ever raised by updateServerTime, so it never moves backwards within
	 * a session.
	 */
	private long serverTime = -1;
	private int loginCount = 0;
	/**
	 * -1 means the offer was never started; otherwise it holds device-clock milliseconds from
	 * startDoubleTime.
	 */
	private long doubleStartlTime = -1;
	private boolean doubleUsed = false;
	/**
	 * Reused by every getDoubleRemain call, so callers get the same builder each time and its text
	 * changes on the next call.
	 */
	private StringBuilder doubleRemain = new StringBuilder(15);
	
	/**
	 * 返回服务器时间
	 */
	public long getServerTime(){
		return serverTime;
	}
	
	/**
	 * 更新服务器时间，如serverTime大于当前保存的serverTime，则更新
	 */
	public void updateServerTime(long serverTime){
		// Smaller or equal values are dropped: with 5000 held, 4000 is ignored and 6000 is kept.
		if(serverTime > this.serverTime){
			this.serverTime = serverTime;
		}
	}
	
	private void loadServerTime(){
		// The -1 default is not greater than the initial -1, so a missing key leaves serverTime
		// unchanged.
		updateServerTime(getPref().getLong("serverTime", -1));
	}
	
	private void saveServerTime(){
		getPref().putLong("serverTime", serverTime);
	}

	/**
	 * 游戏进入的次数
	 */
	public int getLoginCount(){
		return loginCount;
	}
	
	private void loadLoginCount(){
		// Each loadInfo call counts as one entry, so a stored 4 becomes 5 in memory.
		loginCount = getPref().getInteger("loginCount", 0) + 1;
	}
	
	private void saveLoginCount(){
		getPref().putInteger("loginCount", loginCount);
	}
	
	/**
	 * 是否启动双倍金币功能
	 */
	public boolean doubleStarted(){
		// Stays true after the 48-hour window ends; allowDouble is the check that also looks at
		// the window.
		return doubleStartlTime > 0;
	}
	
	public void startDoubleTime(){
		// Uses the device clock, not serverTime, and is only written to Preferences by the next
		// saveInfo.
		doubleStartlTime = System.currentTimeMillis();
	}
	
	/**
	 * 双倍金币功能是否使用完毕
	 */
	public boolean doubleUsed(){
		return doubleUsed;
	}
	
	/**
	 * Milliseconds left in the 48-hour window. The value is negative once the window has passed
	 * and -1 when the offer never started.
	 */
	public long getDoubleRemainL(){
		if(doubleStartlTime < 0) return -1;
		return doubleTime - (System.currentTimeMillis() - doubleStartlTime);
	}
	
	/**
	 * 剩余时间，格式为 时:分:秒
	 */
	public StringBuilder getDoubleRemain(){
		// Worked example: 3,723,000 ms gives sec 3723, seconds 3, then 62 minutes becomes 2, and
		// hours 1, printed as "01:02:03".
		long remain = getDoubleRemainL();
		if(remain < 0){
			doubleRemain.setLength(0);
			doubleRemain.append("TIME OUT");
		}else{
			long sec = remain / 1000;
			long left = sec % 60;
			sec /= 60;
			long minutes = sec % 60;
			sec /= 60;
			long hour = sec;
			doubleRemain.setLength(0);
			if(hour < 10) doubleRemain.append('0');
			doubleRemain.append(hour);
			doubleRemain.append(":");
			if(minutes < 10) doubleRemain.append('0');
			doubleRemain.append(minutes);
			doubleRemain.append(":");
			if(left < 10) doubleRemain.append('0');
			doubleRemain.append(left);
		}
		return doubleRemain;
	}
	
	/**
	 * 购买双倍金币功能
	 */
	public boolean doubleCoin(){
		boolean res = false;
		// The same amount, moneyGet[1] (1400), is both the balance needed and the credit added.
		// doubleUsed makes this work only once per start, and nothing is saved here.
		if(allowDouble() && getMoney() >= moneyGet[1]){
			res = true;
			doubleUsed = true;
			addMoney(moneyGet[1]);
		}
		return res;
	}
	
	/**
	 * 双倍金币功能是否可以使用
	 */
	public boolean allowDouble(){
		boolean res = false;
		if(doubleStarted()){
			// passTime >= 0 rejects a start time in the future, for example after the device clock
			// was set back.
			long passTime = System.currentTimeMillis() - doubleStartlTime;
			if(!doubleUsed && passTime >= 0 && passTime < doubleTime){
				res = true;
			}
		}
		return res;
	}
	
	private void saveDoubleCharge(){
		getPref().putLong("doubleStartlTime", doubleStartlTime);
		getPref().putBoolean("doubleUsed", doubleUsed);
	}
	
	private void loadDoubleCharge(){
		doubleStartlTime = getPref().getLong("doubleStartlTime", -1);
		doubleUsed = getPref().getBoolean("doubleUsed", false);
	}
	
	private long lastEnterGame = -1;
	private DateFormat sf;
	
	/**
	 * Created lazily with the default locale's short date style; isSameDay compares these strings,
	 * so day boundaries follow the default time zone.
	 */
	private DateFormat getDateFormat(){
		if(sf == null){
			sf = DateFormat.getDateInstance(DateFormat.SHORT);
		}
		return sf;
	}
	
	private final long ADAY = 24 * 3600 * 1000;
	private int continueEnter = 1;
	
	public int getContinueEnter(){
		return continueEnter;
	}
	
	/**
	 * Coins by streak day: day 1 gets 50 and day 7 or later gets 500.
	 */
	private final int[] reward = new int[]{50, 100, 150, 200, 250, 300, 500};
	
	public void continueEnterReward(){
		// The streak is clamped into the table range: 0 or less uses index 0 (50), and 10 becomes
		// index 9, clamped to 6 (500).
		int id = continueEnter - 1;
		if(id < 0) id = 0;
		if(id > reward.length - 1) id = reward.length - 1;
		addMoney(reward[id]);
	}
	
	public boolean needShowNewDay(){
		boolean res = false;
		// Fires only once the lesson is done and the last entry fell on another calendar day. It
		// updates lastEnterGame, so a second call on the same day returns false.
		if(!needShowLesson() && !isSameDay(lastEnterGame)){
			res = true;
			// If the last entry plus 24 hours lands on today, the last entry was yesterday and the
			// streak grows; otherwise it restarts at 1. Example: 23:00 on day 3 plus 24 h is 23:00
			// on day 4, so an entry on day 4 continues the streak.
			if(isSameDay(lastEnterGame + ADAY)){
				continueEnter ++;
			}else{
				continueEnter = 1;
			}
			// Stamped with serverTime, not the device clock, matching the time isSameDay compares
			// against.
			lastEnterGame = getServerTime();
		}
		return res;
	}
	
	private boolean isSameDay(long compareTime){
		long now = getServerTime();
		String str_d1 = getDateFormat().format(compareTime); 
		String str_d2 = getDateFormat().format(now); 
		return str_d1.equals(str_d2);
	}
	
	private void loadLastEnterGame(){
		lastEnterGame = getPref().getLong("lastEnterGame", -1);
		continueEnter = getPref().getInteger("continueEnter", 1);
	}
	
	private void saveLastEnterGame(){
		getPref().putLong("lastEnterGame", lastEnterGame);
		getPref().putInteger("continueEnter", continueEnter);
	}
	
	private boolean freeToLevel1 = true;
	private boolean freeToEndless = true;
	
	// 关卡 -1 为无尽模式
	public boolean isFreeLevel(int level){
		// && binds before ||: level 1 checks freeToLevel1 and level -1 (endless) checks
		// freeToEndless; every other level returns false.
		return level == 1 && freeToLevel1 
				|| level == -1 && freeToEndless;
	}
	
	public void disableFreePlay(int level){
		// These flags only go from true to false; only loadFreePlay's defaults can make them true
		// again.
		if(level == 1 && freeToLevel1) freeToLevel1 = false;
		if(level == -1 && freeToEndless) freeToEndless = false;
	}
	
	private void saveFreePlay(){
		getPref().putBoolean("freeToLevel1", freeToLevel1);
		getPref().putBoolean("freeToEndless", freeToEndless);
	}
	
	private void loadFreePlay(){
		freeToLevel1 = getPref().getBoolean("freeToLevel1", true);
		freeToEndless = getPref().getBoolean("freeToEndless", true);
	}
	
	private boolean askForRate = true;
	
	/**
	 * True only for level 5, and only until disableAskForRate is called.
	 */
	public boolean getAskForeRate(int level){
		return level == 5 && askForRate;
	}
	
	public void disableAskForRate(){
		askForRate = false;
	}
	
	private void saveAskRate(){
		getPref().putBoolean("askForRate", askForRate);
	}
	
	private void loadAskRate(){
		askForRate = getPref().getBoolean("askForRate", true);
	}

	public int getBuyRecMoney(int recoveryUsed){
		// recoveryUsed 0 gives 300, 1 gives 500, 2 gives 1000 and 3 gives 1500; any other value,
		// including negatives, gives 2000.
		switch(recoveryUsed + 1){
		case 1:return 300;
		case 2:return 500;
		case 3:return 1000;
		case 4:return 1500;
		}
		return 2000;
	}
	
	private boolean needShowLesson = true;
	
	public boolean needShowLesson(){
		return needShowLesson;
	}
	
	public void lessonCompleted(){
		needShowLesson = false;
	}
	
	private boolean adFree = false;
	
	public boolean adFree(){
		return adFree;
	}
	
	/**
	 * Within this class it is only reached from storeBuy, for store ids 2 to 6.
	 */
	private void setAdFree(){
		adFree = true;
	}

	/**
	 * Created lazily by getPref, and every load and save goes through getPref, so it is never read
	 * while still null.
	 */
	public Preferences pref;
	private int levelUnlock;
	private int money;
	private int[] levelStars;
	private int controlWay;
	private int skin;
	private boolean soundEnable;
	
	private boolean musicEnable;
	/**
	 * May stay null; setMusicEnable only forwards pause and resume when a player has been set.
	 */
	MusicPlayer player;
	private float[] levelMinTimes;
	
	/**
	 * Sorts best first: a higher score comes first, and on equal scores the lower round comes
	 * first. betterThan is positive when this entry ranks ahead of the other and zero on a full
	 * tie.
	 */
	public static class HighScore implements Comparable<HighScore>{
		int score = -1;
		int round = -1;
		
		public void set(int score, int round){
			this.score = score;
			this.round = round;
		}
		
		@Override
		public int compareTo(HighScore another) {
			int comp = another.score - score;
			if(comp == 0){
				comp = round - another.round;
			}
			return comp;
		}
		
		public int betterThan(HighScore another){
			return -compareTo(another);
		}
	}
	
	/**
	 * Scratch entry holding the incoming score while updateHighScore compares it against the
	 * table.
	 */
	private final HighScore tmp = new HighScore();
	
	/**
	 * Five slots after loadHighScore. Unfilled slots hold -9000 for score and round, so any
	 * clamped score beats them and fillDataToGroup hides them because their round is negative.
	 */
	private HighScore[] highScores;
	
	/**
	 * Set by updateLevelUnlock and read by getNewItem.
	 */
	private boolean firstPass = false;//每次关卡通过只检查一次，而不是每次进入成功界面都检查
	
	/**
	 * Coin amounts for store ids 1 to 6 (index = id - 1); doubleCoin also uses index 1.
	 */
	private int[] moneyGet = new int[] {500, 1400, 3000, 6500, 17000, 35000};
	
	/**
	 * 得分排行榜
	 * @return the game ranking, from 0 to 4. returns 5 when the score is not on the list.
	 */
	public int updateHighScore(int score, int round, Group table){
		// Negative scores are raised to 0 so they still rank above the -9000 empty slots.
		if(score < 0) score = 0;
		tmp.set(score, round);
		Sort.instance().sort(highScores);
		int rank = 0;
		// Walks from the worst slot upward, moving each entry that ranks below the new score down
		// one slot (the last slot just falls off), and stops at the first entry that ranks at
		// least as high. Example: [900,700,500,300,100] with 600: 300 and 500 move down, 700 stops
		// the walk at i=1, and rank becomes 2.
		for(int i = highScores.length - 1; i >= 0; i --){
			// An equal score and round gives 0 here, so the existing entry keeps its place and the
			// new one goes below it.
			if(highScores[i].betterThan(tmp) >= 0){
				rank = i + 1;
				break;
			}
			if(i < highScores.length - 1){
				highScores[i + 1].set(highScores[i].score, highScores[i].round);
			}
		}
		// rank 5 means the score missed the table, so nothing is written; rank stays 0 if every
		// entry ranked lower.
		if(rank >= 0 && rank < highScores.length){
			highScores[rank].set(score, round);
			if(rank == 0) Log.fl("newRecord", "score", score + "", "round", round + "");
		}
		// Runs even for rank 5; no row matches betterId then, so nothing is shown in red.
		fillDataToGroup(table, rank);
		return rank;
	}
	
	private void fillDataToGroup(Group table, int betterId){
		// Expects a group named "scoreGroups" holding "scoreGroup1" to "scoreGroup5", each with
		// "high_score_score<n>" and "high_score_round<n>" labels. Any other group is only logged.
		if(table == null || !"scoreGroups".equals(table.getName())){
			Log.e("group is null or group's name is not scoreGroups.");
		}else{
			int total = highScores.length;
			Color oriColor;
			if(getSkin() == GameInfo.COLORFULL){
				oriColor = Color.BLACK;
			}else{
				oriColor = Color.WHITE;
			}
			for(int i = 0; i < total; i ++){
				Group group = (Group)table.findActor("scoreGroup" + (i + 1));
				Label scoreLabel = (Label)group.findActor("high_score_score" + (i + 1));
				Label roundLabel = (Label)group.findActor("high_score_round" + (i + 1));
				group.setVisible(highScores[i].round >= 0);
				scoreLabel.setText(highScores[i].score + "");
				// Rounds are stored zero-based and shown one-based.
				roundLabel.setText("Round " + (highScores[i].round + 1));
				// The new entry's row is red; other rows are black on the COLORFUL skin and white
				// on META.
				if(betterId != i){
					scoreLabel.setColor(oriColor);
					roundLabel.setColor(oriColor);
				}else{
					scoreLabel.setColor(Color.RED);
					roundLabel.setColor(Color.RED);
				}
			}
		}
	}
	
	private void loadHighScore(){
		highScores = new HighScore[5];
		for(int i = 0; i < highScores.length; i ++){
			highScores[i] = new HighScore();
			highScores[i].score = getPref().getInteger("highScores" + i + "_Score", -9000);
			highScores[i].round = getPref().getInteger("highScores" + i + "_Round", -9000);
		}
	}
	
	private void saveHighScore(){
		for(int i = 0; i < highScores.length; i ++){
			getPref().putInteger("highScores" + i + "_Score", highScores[i].score);
			getPref().putInteger("highScores" + i + "_Round", highScores[i].round);
		}
	}
	
	public boolean canDrag(){
		return controlWay == DRAG;
	}
	
	public boolean canTilt(){
		return controlWay == TILT;
	}
	
	public int getControlWay() {
		return controlWay;
	}
	
	/**
	 * Saves all settings at once, not just controlWay.
	 */
	public void setControlWay(int controlWay) {
		this.controlWay = controlWay;
		saveInfo();
	}
	
	public int getLevelUnlock() {
		return levelUnlock;
	}
	
	/**
	 * 通过关卡后更新解锁进度，解锁新关卡时firstPass为true
	 */
	public void updateLevelUnlock(int levelUnlock) {
		// firstPass is true only when this pass raised the unlock level. Example: with levelUnlock
		// 5, passing level 5 makes it 6 and sets firstPass; passing level 3 afterwards leaves 6
		// and clears it.
		firstPass = false;
		if(this.levelUnlock < levelUnlock + 1){
			// The cached generator lists depend on levelUnlock through propIsUnlock, so they are
			// dropped to be rebuilt on next use.
			endlessGens = null;
			normalGens = null;
			normalBlueGens = null;
			this.levelUnlock = levelUnlock + 1;
			firstPass = true;
		}
		saveInfo();
	}
	
	public void setLevelUnlock(int levelUnlock){
		// Unlike updateLevelUnlock, this neither saves nor clears the cached generator lists.
		this.levelUnlock = levelUnlock;
	}
	
	public int getMoney() {
		return money;
	}
	
	public void storeBuy(int storeId){
		// Store id 1 only adds 500 coins; ids 2 to 6 also turn on ad-free. Nothing is saved here.
		if(storeId < 1 || storeId > 6){
			Log.e("invalid storeId.");
		}else{
			addMoney(moneyGet[storeId - 1]);
			if(storeId > 1){
				setAdFree();
			}
		}
	}
	
	public void addMoney(int money){
		this.money += money;
	}
	
	public boolean consumeMoney(int money){
		// A shortfall leaves the balance unchanged and returns false; a cost of 0 always succeeds.
		if(this.money < money) return false;
		this.money -= money;return true;
	}
	
	/**
	 * 如果当前最小时间值大于指定通过时间，则更新最小时间值
	 */
	public boolean updateMinTime(int levelId, float timeUsed){
		// Logs every finish; the stored value only changes on a new best.
		Log.fl("levelTimeUsed_" + levelId, "timeUsed", "" + timeUsed);
		boolean res = false;
		// levelId is 1-based (1 to 150). The 1,000,000 default means any first finish counts as a
		// new best and returns true; nothing is saved here.
		if(levelMinTimes[levelId - 1] > timeUsed){
			levelMinTimes[levelId - 1] = timeUsed;
			res = true;
		}
		return res;
	}
	
	private void loadLevelMinTime(){
		// 150 entries whose Preferences keys use the zero-based index, so level 1 is
		// "levelMinTimes0".
		levelMinTimes = new float[150];
		for(int i = 0; i < levelMinTimes.length; i ++){
			levelMinTimes[i] = getPref().getFloat("levelMinTimes" + i, 1000000);
		}
	}
	
	private void saveLevelMinTime(){
		for(int i = 0; i < levelMinTimes.length; i ++){
			getPref().putFloat("levelMinTimes" + i, levelMinTimes[i]);
		}
	}
	
	/**
	 * return star count of each level
	 */
	public int[] getLevelStars() {
		return levelStars;
	}
	
	public void updateStarNum(int level, int starNum) {
		Log.fl("levelStarNum_" + level, "starNum", "" + starNum);
		// Keeps the highest star count ever reached: earning 2 stars after 3 leaves 3.
		if(levelStars[level - 1] < starNum) this.levelStars[level - 1] = starNum;
		saveInfo();
	}
	
	private void loadLevelStars(){
		levelStars = new int[150];
		for(int i = 0; i < levelStars.length; i ++){
			levelStars[i] = getPref().getInteger("levelStars" + i, 0);
		}
	}
	
	private void saveLevelStars(){
		for(int i = 0; i < levelStars.length; i ++){
			getPref().putInteger("levelStars" + i, levelStars[i]);
		}
	}

	public int getSkin() {
		return skin;
	}
	
	public void changeSkin() {
		// Toggles META to COLORFUL; any other value, COLORFUL included, becomes META.
		if(skin == GameInfo.META)
			skin = GameInfo.COLORFULL;
		else
			skin = GameInfo.META;
		saveInfo();
	}

	@Override
	public boolean isSoundEnable() {
		return soundEnable;
	}
	
	public boolean isMusicEnable(){
		return musicEnable;
	}

	public void setSoundEnable(boolean soundEnable) {
		this.soundEnable = soundEnable;
		saveInfo();
	}
	
	public void setMusicEnable(boolean musicEnable){
		this.musicEnable = musicEnable;
		// Pauses or resumes playing music at once, then saves the flag.
		if(player != null){
			if(musicEnable){
				player.resumeMusic();
			}else{
				player.pauseMusic();
			}
		}
		saveInfo();
	}
	
	public void setMusicPlayer(MusicPlayer player){
		this.player = player;
	}

	private void loadSoundMusic() {
		musicEnable = getPref().getBoolean("musicEnable", true);
		soundEnable = getPref().getBoolean("soundEnable", true);
	}
	
	public int getInfoCount(){
		return itemInfos.length;
	}
	
	public int getFrozenTimeIndex(){
		// Finds the catalog entry whose prop generator index is 13 (the "Time" entry in the table
		// below); returns 0 when no entry has it.
		for(int i = 0; i < itemInfos.length; i ++){
			if(itemInfos[i].propGenIndex == 13){
				return i;
			}
		}
		return 0;
	}
	
	public OnceItemInfo getOnceItemInfo(int index){
		return itemInfos[index];
	}
	
	public boolean checkSameGroup(int index1, int index2){
		if(index1 < 0 || index1 >= itemInfos.length
				|| index2 < 0 || index2 >= itemInfos.length){
			throw new RuntimeException("invalid index, index1:" + index1 + ", index2:" + index2);
		}
		return itemInfos[index1].groupId == itemInfos[index2].groupId;
	}
	
	public Drawable getNewItem(Skin skin, int levelId){
		Drawable res = null;
		// Only right after a pass that unlocked a new level; otherwise null. Levels that introduce
		// no item also give null.
		if(firstPass){
			int itemId = newItemId[levelId - 1];
			if(itemId >= 0 && itemId < itemInfos.length){
				String name = itemInfos[itemId].getDrawableName(getSkin());
				if(name != null){
					res = skin.getDrawable(name);
				}
			}
		}
		return res;
	}
	
	public String getNewItemName(int levelId){
		// Precondition: the level must introduce an item (newItemId entry not -1), as getNewItem
		// checks, or indexing itemInfos fails.
		return itemInfos[newItemId[levelId - 1]].itemName;
	}
	
	public String getNewItemAttri(int levelId){
		return itemInfos[newItemId[levelId - 1]].itemAttri;
	}
	
	private int[] newItemId;
	
	/**
	 * Maps each 1-based level to the catalog index of the item it introduces. Items with
	 * unlockLevel 0 or less are skipped, and if two items share a level the later one wins.
	 */
	protected void loadNewItem(){
		newItemId = new int[150];
		for(int i = 0; i < newItemId.length; i ++){
			newItemId[i] = -1;
		}
		for(int i = 0; i < itemInfos.length; i ++){
			int level = itemInfos[i].unlockLevel;
			if(level > 0){
				newItemId[level - 1] = i;
			}
		}
	}
	
	public int getItemAvaNum(){
		return 3;
	}
	
	/**
	 * Only slots 0 to 2 are open; getItemAvaNum is fixed at 3.
	 */
	public boolean checkItemAvaLock(int itemId){
		return itemId >= getItemAvaNum();
	}
	
	/**
	 * Returns the index of the first item whose unlockLevel is at least levelUnlock, which counts
	 * the unlocked items only while the catalog stays in ascending unlockLevel order. Example:
	 * with unlockLevels 0,0,10,20, levelUnlock 11 returns 3; 12 is the full catalog size.
	 */
	private int getAlterAvaNum(){
		for(int i = 0; i < itemInfos.length; i ++){
			if(levelUnlock <= itemInfos[i].unlockLevel) return i;
		}
		return 12;
	}
	
	public boolean checkAlterLock(int alterIndex){
		return alterIndex >= getAlterAvaNum();
	}
	
	public boolean hasSameGroup(int alterIndex, int[] selectedIndex){
		if(alterIndex < 0 || alterIndex >= itemInfos.length){
			throw new RuntimeException("invalid alterIndex");
		}
		int alterGroupId = itemInfos[alterIndex].groupId;
		for(int index : selectedIndex){
			// Empty (-1) or out-of-range selections are skipped, not treated as errors.
			if(index < 0 || index >= itemInfos.length) continue;
			int groupId = itemInfos[index].groupId;
			if(groupId == alterGroupId) return true;
		}
		return false;
	}
	
	public String getNonSelectedTip(int levelId){
		String tip1 = "All items Free for your first time playing!\n                           Just try them!";
		String tip2 = "Select your item";
		return isFreeLevel(levelId) ? tip1 : tip2;
	}
	
	Array<Prop.AbsPropGen> endlessGens;
	/**
	 * A fixed list of nine generators, built once and cached until updateLevelUnlock clears it.
	 * getPropGen does not check unlock flags for endless drops.
	 */
	private Array<Prop.AbsPropGen> getEndlessGen(){
		if(endlessGens == null){
			endlessGens = new Array<Prop.AbsPropGen>();
			endlessGens.add(Prop.propGens[0]);
			endlessGens.add(Prop.propGens[1]);
			endlessGens.add(Prop.propGens[5]);
			endlessGens.add(Prop.propGens[3]);
			endlessGens.add(Prop.propGens[6]);
			endlessGens.add(Prop.propGens[2]);
			endlessGens.add(Prop.propGens[7]);
			endlessGens.add(Prop.propGens[12]);
			endlessGens.add(Prop.propGens[4]);
		}
		return endlessGens;
	}
	
	Array<Prop.AbsPropGen> normalBlueGens;
	/**
	 * Holds only unlocked generators. The time-limit check uses the levelId of the call that
	 * builds the list, and later calls reuse that list until updateLevelUnlock clears it.
	 */
	private Array<Prop.AbsPropGen> getNormalBlueGen(int levelId){
		if(normalBlueGens == null){
			normalBlueGens = new Array<Prop.AbsPropGen>();
			for(int i = 0; i < Prop.propGens.length; i ++){
				// setUnlock writes into the shared Prop.propGens entries, which getPropGen later
				// reads through getUnlock.
				Prop.propGens[i].setUnlock(propIsUnlock(i));
				if(Prop.propGens[i].getUnlock()) normalBlueGens.add(Prop.propGens[i]);
			}
			if(getLevelType(levelId) != LevelType.LIMITTIME){
				normalBlueGens.removeValue(Prop.propGens[13], true);
			}
			// Generators 8, 10, 14, 15, 16 and 17 never come from this random pool; 8 and 10 are
			// handed out directly by getPropGen.
			normalBlueGens.removeValue(Prop.propGens[8], true);
			normalBlueGens.removeValue(Prop.propGens[10], true);
			normalBlueGens.removeValue(Prop.propGens[15], true);
			normalBlueGens.removeValue(Prop.propGens[16], true);
			normalBlueGens.removeValue(Prop.propGens[14], true);
			normalBlueGens.removeValue(Prop.propGens[17], true);
		}
		return normalBlueGens;
	}
	Array<Prop.AbsPropGen> normalGens;
	/**
	 * Unlike the blue list, this keeps locked generators too. getPropGen then discards a locked
	 * pick, so it gives no drop instead of drawing again.
	 */
	private Array<Prop.AbsPropGen> getNormalGen(int levelId){
		if(normalGens == null){
			normalGens = new Array<Prop.AbsPropGen>();
			for(int i = 0; i < Prop.propGens.length; i ++){
				Prop.propGens[i].setUnlock(propIsUnlock(i));
				normalGens.add(Prop.propGens[i]);
			}
			if(getLevelType(levelId) != LevelType.LIMITTIME){
				normalGens.removeValue(Prop.propGens[13], true);
			}
			normalGens.removeValue(Prop.propGens[8], true);
			normalGens.removeValue(Prop.propGens[10], true);
			normalGens.removeValue(Prop.propGens[15], true);
			normalGens.removeValue(Prop.propGens[16], true);
			normalGens.removeValue(Prop.propGens[14], true);
			normalGens.removeValue(Prop.propGens[17], true);
		}
		return normalGens;
	}
	
	/**
	 * 关卡产生的道具是否解锁了
	 */
	public boolean propIsUnlock(int index){
		// Index 1 follows index 0; 8, 10 and 13 are always open. Any other index is open once the
		// catalog item with that generator has unlockLevel below levelUnlock (an item with
		// unlockLevel 10 opens after level 10 is passed), and an index with no item stays locked.
		if(index < 0){
			return false;
		}else if(index == 1){
			return propIsUnlock(0);
		}else if(index == 13 
				|| index == 8 
				|| index == 10){
			return true;
		}else{
			int findRes = -1;
			for(int i = 0; i < itemInfos.length; i ++){
				if(itemInfos[i].propGenIndex == index){
					findRes = i;
					break;
				}
			}
			if(findRes < 0) return false;
			return itemInfos[findRes].unlockLevel < levelUnlock;
		}
	}
	
	public Prop.AbsPropGen getPropGen(int levelId, Block block){
		Prop.AbsPropGen res = null;
		float rand = MathUtils.nextFloat();
		boolean include = block.isPropBlock();
		// Endless (negative levelId): prop blocks always drop generator 13. Other blocks split
		// rand into bands: below 0.25 gives 10, below 0.5 gives a random endless generator, below
		// 0.55 gives 13, and anything higher gives nothing.
		if(levelId < 0){
			if(include){
				res = Prop.propGens[13];
			}else if(rand < 0.25f){
				res = Prop.propGens[10];
			}else if(rand < 0.5f){
				res = Prop.randGen(getEndlessGen());
			}else if(rand < 0.55f){
				res = Prop.propGens[13];
			}
		}else{
			// Normal levels: prop blocks split 50/50 between generator 8 and the unlocked pool.
			// Other blocks drop generator 10 below 0.2, a random pick from the full pool below
			// 0.3, and nothing otherwise.
			if(include){
				if(rand < 0.5f){
					res = Prop.propGens[8];
				}else{
					res = Prop.randGen(getNormalBlueGen(levelId));
				}
			}else{
				if(rand < 0.2f){
					res = Prop.propGens[10];
				}else if(rand < 0.3f){
					res = Prop.randGen(getNormalGen(levelId));
				}
			}
			if(res == null){
				res = null;
			}else if(!res.getUnlock()){
				res = null;
			}
		}
		
		return res;
	}
	
	protected void loadLevelDes(){
		// Index 0 holds the endless text and indices 1 to 150 match level ids, so this must run
		// before getLevelDes, which otherwise hits the empty array.
		levelDes = new String[150 + 1];
		levelDes[0] = "Survive as long as you can!";
		for(int i = 1; i < levelDes.length; i ++){
			LevelType type = getLevelType(i);
			switch(type){
			case NORMAL:
				if(levelHasDoor(i)) levelDes[i] = "Break all bricks on both sides of the door";
				else levelDes[i] = "Break all bricks";
				break;
			case LIGHT:levelDes[i] = "Light all bulbs at the same time";break;
			case COLLECT:
				if(levelHasDoor(i)) levelDes[i] = "Collect all " + getCollectName(i) + " on both sides of the door";
				else levelDes[i] = "Collect all " + getCollectName(i);
				break;
			case BOSS:levelDes[i] = "Defeat the BOSS";break;
			case LIMITTIME:levelDes[i] = "Break all bricks within the time limit";break;
			default:levelDes[i] = "Level describe";break;
			}
		}
	}
	
	private String[] levelDes = new String[0];
	
	public String getLevelDes(int levelId){
		// Any negative id, and also 0, reads the endless text.
		return levelId < 0 ? levelDes[0] : levelDes[levelId];
	}
	
	public void loadInfo(){ 
		loadDoubleCharge();
		loadLastEnterGame();
		loadFreePlay();
		loadAskRate();
		loadLevelMinTime();
		// Every key has a first-run default, for example levelUnlock 1, money 0, drag control and
		// the COLORFUL skin.
		needShowLesson = getPref().getBoolean("needShowLesson", true);
		adFree = getPref().getBoolean("adFree", false);
		loadHighScore();
		levelUnlock = getPref().getInteger("levelUnlock", 1);
		money = getPref().getInteger("money", 0);
		loadLevelStars();
		controlWay = getPref().getInteger("controlWay", DRAG);
		skin = getPref().getInteger("skin", COLORFULL);
		loadSoundMusic();
		loadLevelDes();
		loadNewItem();
		loadLoginCount();
		loadServerTime();
	}
	
	public Preferences getPref(){
		if(pref == null) pref = Gdx.app.getPreferences("blockBreaker");
		return pref;
	}
	
	protected void saveInfo(){
		saveDoubleCharge();
		saveLastEnterGame();
		saveFreePlay();
		saveAskRate();
		saveLevelMinTime();
		getPref().putBoolean("needShowLesson", needShowLesson);
		getPref().putBoolean("adFree", adFree);
		saveHighScore();
		getPref().putInteger("levelUnlock", levelUnlock);
		getPref().putInteger("money", money);
		saveLevelStars();
		getPref().putInteger("controlWay", controlWay);
		getPref().putInteger("skin", skin);
		getPref().putBoolean("musicEnable", musicEnable);
		getPref().putBoolean("soundEnable", soundEnable);
		saveLoginCount();
		saveServerTime();
		// The only flush in the class; changes made without saveInfo are lost if it never runs.
		getPref().flush();
	}
	
	public boolean containItem(int itemIndex){
		// Reads the selection stored by the last getTotalPrice call and matches the given value
		// against the prop generator index of each selected item, not its catalog index.
		for(int i = 0; i < para.selectedItem.length; i ++){
			int realIndex = para.selectedItem[i];
			if(realIndex <0 || realIndex >= itemInfos.length) continue;
			int propIndex = itemInfos[realIndex].propGenIndex;
			if(propIndex == itemIndex){
				return true;
			}
		}
		return false;
	}
	
	public final GameScreenPara para = new GameScreenPara();
	
	/**
	 * Inner, not static, so it can use itemInfos, isFreeLevel, consumeMoney and disableFreePlay of
	 * the enclosing instance.
	 */
	public class GameScreenPara{
		
		/**
		 * Catalog indices for three slots; -1 marks an empty slot.
		 */
		private int[] selectedItem = new int[3];
		
		public GameScreenPara(){
			for(int i = 0; i < selectedItem.length; i ++){
				selectedItem[i] = -1;
			}
		}
		
		/**
		 * -1代表未选择
		 */
		public int getTotalPrice(int selected1, int selected2, int selected3, int levelId){
			// Stores the selection as a side effect, which containItem relies on, even when the
			// level is free.
			selectedItem[0] = selected1;
			selectedItem[1] = selected2;
			selectedItem[2] = selected3;
			int res = 0;
			if(isFreeLevel(levelId)) res = 0;//第一次全免费
			else{
				for(int i = 0; i < selectedItem.length; i ++){
					// Each non-negative selection must be a valid catalog index. Example: Split
					// (200) plus Long Board (100) with a -1 third slot gives 300.
					if(selectedItem[i] >= 0)
						res += itemInfos[selectedItem[i]].price;
				}
			}
			return res;
		}
		
		public boolean pay(int levelId, int selected1, int selected2, int selected3){
			boolean res = consumeMoney(getTotalPrice(selected1, selected2, selected3, levelId));
			if(res){
				logItemPayment(levelId, selected1);
				logItemPayment(levelId, selected2);
				logItemPayment(levelId, selected3);
				// Free play is used up only when something was chosen, so entering a free level
				// with nothing selected keeps the free use.
				if((selected1 != -1 || selected2 != -1 || selected3 != -1) && isFreeLevel(levelId)){
					disableFreePlay(levelId);
				}
			}
			return res;
		}
		
		private void logItemPayment(int levelId, int realIndex){
			if(realIndex >= 0 && realIndex < itemInfos.length){
				// Level 0 matches neither branch and logs nothing.
				if(levelId < 0) Log.fl("oncePayEndLess", "itemName", itemInfos[realIndex].itemName);
				if(levelId > 0) Log.fl("oncePayCommon", "itemName", itemInfos[realIndex].itemName);
			}
		}
		
		public void clear(){
			selectedItem[0] = -1;
			selectedItem[1] = -1;
			selectedItem[2] = -1;
		}
	}
	
	/**
	 * Only levels 65, 105 and 123 have a door, which changes their goal text.
	 */
	private int[] doorLevel = new int[]{65, 105, 123};

	public static interface MusicPlayer{
		public void resumeMusic();
		public void pauseMusic();
	}
	
	public boolean levelHasDoor(int levelId){
		for(int i = 0; i < doorLevel.length; i ++){
			if(doorLevel[i] == levelId) return true;
		}
		return false;
	}
	
	private MathUtils.RandomOrder levelOrder = new MathUtils.RandomOrder(5);
	
	/**
	 * Levels come in groups of three: the random order is reset at each group start, and each
	 * group draws from a band of five ids. Example: prevLevel 7 gives group 2 and mod 1, so the
	 * result is 10 plus the next order value.
	 */
	public int getEndlessLevelId(int prevLevel){
		int group = prevLevel / 3;
		int mod = prevLevel % 3;
		if(mod == 0) levelOrder.init();
		int res = group * 5 + levelOrder.nextOrder();
		// Past level 150 a random id of 91 plus MathUtils.nextInt(60) is used instead.
		if(res > 150) res = 91 + MathUtils.nextInt(60);
		// Multiples of 30 are boss levels (see getLevelType), so they step down one: 60 becomes
		// 59.
		if(res != 0 && res % 30 == 0) res --;
		return res;
	}
	
	public static enum LevelType{
			NORMAL,
			LIGHT,
			COLLECT,
			BOSS,
			LIMITTIME
	}
	
	public String getCollectName(int level){
		// Thirty-level bands: 1 to 30 give "GEARS", 31 to 60 "POWER", and so on up to 121 to 150
		// "ENERGY". Ids outside 1 to 150 give "".
		if(level < 1 || level > 150) return "";
		String[] tipTextes = new String[]{"GEARS", "POWER", "KEYS", "STARS", "ENERGY"};
		return tipTextes[(level - 1) / 30];
	}
	
	private int[] lightLevel = new int[]{5, 15, 25, 35, 50, 65, 75, 85, 115, 125, 135, 145};
	
	private int[] collectLevel = new int[]{10, 40, 45, 55, 70, 105, 110, 140};
	
	/**
	 * The -1 entry makes endless mode a LIMITTIME level, which getLimitTime and the prop lists
	 * rely on.
	 */
	private int[] limitLevel = new int[]{-1, 20, 43, 53, 80, 91, 101, 102, 106, 112, 130};
	
	public LevelType getLevelType(int levelId){
		// Every multiple of 30, 0 included, is a BOSS level. Other ids are checked against the
		// light, collect and limit tables in that order; unlisted ids are NORMAL.
		if(levelId % 30 != 0){
			int i = 0;
			for(i = 0; i < lightLevel.length; i ++){
				if(lightLevel[i] == levelId) return LevelType.LIGHT;
			}
			for(i = 0; i < collectLevel.length; i ++){
				if(collectLevel[i] == levelId) return LevelType.COLLECT;
			}
			for(i = 0; i < limitLevel.length; i ++){
				if(limitLevel[i] == levelId) return LevelType.LIMITTIME;
			}
			return LevelType.NORMAL;
		}else return LevelType.BOSS;
	}
	
	public int getLimitTime(int level, Group root, Group backDropRoot){
		// Non-timed levels give -1 and endless gives a flat 90. A timed level gives 30 plus its
		// multi-hit total: two blocks of degree 3 and 5 on level 20 give 38.
		return getLevelType(level) != LevelType.LIMITTIME ? -1 :
			(level < 0 ? 90 : 30 + computTime(root, backDropRoot));
	}
	
	/**
	 * Sums getFullHealDegree over multi-hit blocks among the direct children of both groups;
	 * nested actors are not visited.
	 */
	public static int computTime(Group root, Group backDropRoot){
		int addTime = 0;
		for(Actor actor : root.getChildren()){
			if(actor instanceof Block_MutiHit){
				addTime += ((Block_MutiHit)actor).getFullHealDegree();
			}
		}
		for(Actor actor : backDropRoot.getChildren()){
			if(actor instanceof Block_MutiHit){
				addTime += ((Block_MutiHit)actor).getFullHealDegree();
			}
		}
		return addTime;
	}
	
	/**
	 * Twelve entries. Their order matters: selections and newItemId store these indices, and
	 * getAlterAvaNum assumes ascending unlock order.
	 */
	private OnceItemInfo[] itemInfos = new OnceItemInfo[]{
			new OnceItemInfo(2, 0, 0, "Split", "split_ball_item", 200, "Extra balls"),
			new OnceItemInfo(0, 0, 1, "Long Board", "longer_item", 100, "Make board longer"),
			//低速球，高速球
			new OnceItemInfo(5, 0, 2, "Fast Ball", "fast_ball_item", 100, "Make ball faster"),
			new OnceItemInfo(9, 0, 2, "Hour Glass", "hourglass_item", 100, "Make ball slower"),
			new OnceItemInfo(13, 0, 7, "Time", "time_item", 100, "Extra time"),
			//吸磁道具
			new OnceItemInfo(11, 0, 5, "Magnet", "magnet_item", 100, "Catch ball with your board"),
			// 功能道具：
			new OnceItemInfo(8, 0, 8, "Heart", "heart_item", 200, "Extra life"),
			// 闪底道具
			new OnceItemInfo(7, 10, 4, "Shield", "shield_item", 200, "Protect ball"),
			// 大球
			new OnceItemInfo(6, 20, 2, "Big Ball", "big_ball_item", 300, "Make ball bigger"),
			new OnceItemInfo(4, 30, 2, "Heavy Ball", "heavy_ball_item", 500, "Break any bricks"),
			// 子弹道具
			new OnceItemInfo(12, 40, 6, "Bullet", "bullet_item", 500, "Shoot bricks"),
			// 火球道具
			new OnceItemInfo(3, 50, 2, "Fire Ball", "fire_ball_item", 800, "Fly across bricks"),
	};
}

/*
 * Defines the falling power-up items of the brick breaker and the static helpers that spawn them.
 * addProp takes an instance of a subclass from a libGDX pool, and initProp gives it a
 * skin-dependent sprite, a position kept inside the world's right edge and a downward velocity.
 * While it falls, act watches for it passing a bottom line, and the contact listener watches for a
 * Board. In either case the single removeAction plays a particle effect, detaches the actor and
 * frees it back to its pool. When a Board is touched, executePropEffect first applies the
 * subclass's effect and may push forward a static timestamp that all props share. propGens is
 * indexed by the type constants, and randGen picks a generator from it by weight.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.prop;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.Board;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.GetBoss;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

/**
 * 生成道具要做的事：
 * 确定生成位置。
 * 设置速度
 *
 * 销毁道具要做的事：
 * 从世界中除去
 * 归入pool
 */
public abstract class Prop extends WorldActor implements Pool.Poolable {



    //  获取道具名字的方法
    protected abstract String getPropName();


    /**
     * The y value below which the prop is removed as missed. initProp recomputes it for each use
     * as 127 minus the actor height, so a prop 30 units tall disappears once its y drops under 97.
     */
    private float disappearPosition = 0;

    /**
     * Must run after the instance comes out of the pool and before the world receives it. reset()
     * is empty, so every per-use value (position, velocity, scale, alpha, disappear line) is set
     * again here. The base version ignores para, which only the TimeProp and MoneyProp overrides
     * read.
     */
    public void initProp(GameWorld world, float x, float y, Object para){
        // With the COLORFULL skin, the sprite looked up is the prop name plus "_skin"; with any
        // other skin it is the bare name.
        int skin = world.getScreen().getGame().gameInfo.getSkin();
        String suffix;
        if (skin == GameInfo.COLORFULL) {
            suffix = "_skin";
        } else {
            suffix = "";
        }
        Sprite sprite;
        // If the skin-specific sprite lookup throws, the bare name is logged and tried instead. If
        // that lookup also fails, its exception reaches the caller.
        try {
            sprite = world.getScreen().getSkin().getSprite(getPropName()+suffix);
        } catch (Exception e) {
            Log.e(getPropName() + suffix+" do not exist." );
            sprite = world.getScreen().getSkin().getSprite(getPropName());
        }

        // Only the right edge is clamped. With a world offset of 0, a width of 480 and a 40-wide
        // sprite at x 460, x becomes 440, so the sprite ends exactly at 480. A negative x is left
        // as is.
        float maxWidth = world.getWorldOffsetX()+world.getWorldWidth();
        if ((x + sprite.getWidth()) > maxWidth) {
            x = maxWidth - sprite.getWidth();
        }
        initalActor(world, GetBoss.locateAt(sprite, x, y));
        // The origin is set to the centre before scaling, so the 0.7 scale shrinks the drawing
        // around the middle instead of toward the lower-left corner.
        getSprite().setOrigin(getWidth()/2,getHeight()/2);
        getSprite().setScale(0.7f);
        // Every prop starts falling straight down at 140 units per time step of the velocity
        // setter, whatever its type.
        setVel(0, -140);
        // Restores full opacity, because a pooled instance comes back with the colour it had when
        // it was freed.
        getColor().a = 1;
        disappearPosition = 127 - getHeight();
        // The listener field lives as long as the instance, so this identity check stops a reused
        // prop from registering it again on each initProp. A duplicate registration would run the
        // effect twice per contact.
        if(!getListeners().contains(listener,true)){
            addListener(listener);
        }
    }
    @Override
    public void act(float delta) {
        super.act(delta);
        if(getY()<disappearPosition){
            if(!getActions().contains(removeAction,true)){
                addAction(removeAction);
            }
        }
    }

    /**
     * Shared removal step, used both for a missed prop and for a caught one. The effect is placed
     * while the body position is still readable. The actor is then hidden and taken out of its
     * parent before Pools.free returns it to the pool, which calls the empty reset(). Returning
     * true ends the action after this single run.
     */
    private Action removeAction=new Action(){

        @Override
        public boolean act(float delta) {
            putRemoveAni();
            setVisible(false);
            getParent().removeActor((Prop.this));
            Pools.free(Prop.this);
            return true;
        }
    };


    /**
     * 播放道具消失动画
     */
    protected void putRemoveAni() {
        // Clears any particles the world's animation player has tied to this prop, then places the
        // item_get effect at the physics body's position rather than the sprite corner.
        getWorld().getWorldAnimationPlayer().getParPlayer().clearParticle(this);
        float x = getBodyX();
        float y = getBodyY();
        getWorld().getScreen().parPutter.putPartical(ParticalEffectPutter.item_get, x, y);
    }


    /**
     * Reacts only when the contact begins with a Board. Any other actor is ignored, so props pass
     * through blocks and balls without effect here.
     */
    WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {

        @Override
        public void beginContact(WorldContactListener.BeginContactEvent event) {
            WorldActor another = event.getAnotherActor();
            if(another instanceof Board){
                // A positive return is a duration. It moves the shared static timestamp through
                // delayTo, using the Board's world. Zero or a negative return leaves the timestamp
                // alone.
                float delayPreTime = executePropEffect();
                if(delayPreTime>0) {
                    GameWorld world = another.getWorld();
                    delayTo(world, delayPreTime);
                }
                // Queues removal unless it is already pending, for example when the prop crossed
                // the disappear line in the same frame it touched the board.
                if(!getActions().contains(removeAction,true)) {
                    addAction(removeAction);
                }
            }
        }
    };




    /**
     * Reuses the body a pooled prop already holds if that body belongs to the same Box2D world. In
     * that case only the actor position is moved and the body resized to the new sprite. A prop
     * with no body, or with a body from a different Box2D world, gets a new one from
     * Box2DElementFactory.createProp with the sprite's corner and size.
     */
    @Override
    protected Body createBody(GameWorld world, Sprite sprite) {
        float x = sprite.getX();
        float y = sprite.getY();
        float width = sprite.getWidth();
        float height = sprite.getHeight();
        Body body;
        if(getBody() != null&&getBody().getWorld()==world.getBox2DWorld()){
            body= getBody();
            setPosition(x, y);
            Box2DUtils.setBodySize(body, width, height);
        }else{
            World box2dWorld = world.getBox2DWorld();
            body = Box2DElementFactory.createProp(box2dWorld, x, y, width, height);
        }
        return body;
    }


    /**
     * Left empty on purpose: the pool calls this on free, and initProp does all re-initialisation
     * on the next obtain.
     */
    @Override
    public void reset() {

    }
    /**
     * 执行道具的效果，例如：
     * 生成一个短底板
     * 扣除一条命
     *
     * @return 该道具的增效持续时间
     */
    protected float executePropEffect(){
        getWorld().addScore(20);
        playSound();
        return -1;
    }

    /**
     * 播放道具的音效
     */
    protected void playSound() {
        SoundPlayer.buffSound(getWorld());
    }
    /**
     * One timestamp shared by every prop and every world. delayTo overwrites it instead of taking
     * the later value. A delay of 5 at time 12.0 gives 17.0; a later delay of 2 at time 14.0 moves
     * it back to 16.0.
     */
    private static float preOverPassTimeStamp=0;

    /**
     * Times are read from the world's playing counter, so the stamp and the checks below use the
     * same clock.
     */
    private static TimeCounter getTimeCounter(GameWorld world) {
        return world.getPlayingTC();
    }



    /**
     * Sets the stamp to the world's current playing time plus delayTime.
     */
    public static void delayTo(GameWorld world, float delayTime) {
        preOverPassTimeStamp = getTimeCounter(world).getCurrentTime() + delayTime;
    }

    /**
     * Returns whether the shared stamp still lies ahead on the playing counter, as
     * TimeCounter.isFuture judges it.
     */
    public static boolean checkPropPreVectory(GameWorld world) {
        return getTimeCounter(world).isFuture(preOverPassTimeStamp);
    }

    /**
     * Performs exactly the same check as checkPropPreVectory; the two differ only in name.
     */
    public static boolean checkPropPreGameOver(GameWorld world) {
        return getTimeCounter(world).isFuture(preOverPassTimeStamp);

    }


    private static final boolean debug = false;
    //-----------------Prop property ----------------------
    public static final int CATEGORY = 8;
    //--------Prop type--------
    public static final int LONG = 0,
            SHORT = 1,
            SPLIT = 2,
            FIRE = 3,
            HEAVY = 4,
            FAST = 5,
            BIG = 6,
            SHIELD = 7,
            LIFE = 8,
            SLOW = 9,
            MONEY = 10,
            MAGNET = 11,
            BULLET = 12,
            FROZETIME = 13,
            INVERT = 14,
            CHAOS = 15,
            KILLER = 16,
            SLOWBOARD = 17;

    /**
     * Each generator can spawn one prop type at a point and reports a relative weight. randGen
     * turns that weight into the generator's share of random picks.
     */
    private interface PropGen {
        public Prop getProp(GameWorld world, float x, float y,Object para);

        public int getWeight();
    }

    /**
     * Adds an unlock flag with an accessor pair. randGen does not consult it, so any filtering by
     * this flag has to happen before the Array is built.
     */
    public static abstract class AbsPropGen implements PropGen {
        boolean unlock;

        public void setUnlock(boolean unlock) {
            this.unlock = unlock;
        }

        public boolean getUnlock() {
            return unlock;
        }
    }

    /**
     * Entries follow the order of the type constants LONG through SLOWBOARD, so
     * propGens[FROZETIME] spawns a TimeProp. A new type needs a constant and an entry at the same
     * position. All 18 weights together sum to 33.
     */
    public static AbsPropGen[] propGens = new AbsPropGen[]{
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addLongBoard(world, x, y,para);

                }

                @Override
                public int getWeight() {
                    // Weights are relative to the other generators passed to randGen. If all 18
                    // were passed, this weight of 2 would give a 2 in 33 chance.
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addShortBoard(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addSplitBall(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    // The split ball, together with the shield, has the largest weight (3) in the
                    // table.
                    return 3;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addFireBall(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    // A weight of 1 makes the fire ball one of the rarest picks: 1 in 33 over the
                    // full table.
                    return 1;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addHeavyBall(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addFastBall(world,x, y,para);
                }

                @Override
                public int getWeight() {
                    return 1;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addBigBall(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addShieldProp(world, x, y,para);

                }

                @Override
                public int getWeight() {
                    return 3;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addLifeProp(world, x, y, para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addSlowProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 1;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addMoneyProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addMagnetProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 1;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addBulletProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 1;
                }
            },

            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    // FROZETIME spawns TimeProp, whose effect depends on the para passed here.
                    return addTimeProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addInvertProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addChaosProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addKillerProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
            new AbsPropGen() {
                @Override
                public Prop getProp(GameWorld world, float x, float y,Object para) {
                    return addSlowBoardProp(world, x, y,para);
                }

                @Override
                public int getWeight() {
                    return 2;
                }
            },
    };
    //  所有道具获取途径的公共接口
    public static Prop
    addLongBoard(GameWorld world, float x, float y,Object para) {
        // Like every add method below, this only binds a concrete class to addProp. Each one
        // returns the prop already initialised and added to the world.
        return addProp(world, x, y,para, PropLongBoard.class);

    }

    public static Prop addShortBoard(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, PropShortBoard.class);
    }

    public static Prop addSplitBall(GameWorld world, float x, float y ,Object para) {
        return addProp(world, x, y,para, SplitBall.class);
    }

    public static Prop addFireBall(GameWorld world, float x, float y ,Object para) {
        return addProp(world, x, y,para, FireBall.class);
    }

    public static Prop addHeavyBall(GameWorld world, float x, float y ,Object para) {
        return addProp(world, x, y,para, HeavyBallProp.class);
    }

    public static Prop addFastBall(GameWorld world, float x, float y,Object para) {
        // The FAST slot spawns ThunderBallProp, whose effect calls toFastBall on the balls.
        return addProp(world, x, y,para, ThunderBallProp.class);

    }

    public static Prop addBigBall(GameWorld world, float x, float y ,Object para) {
        return addProp(world, x, y,para, BigBallProp.class);
    }

    public static Prop addShieldProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, ShieldProp.class);

    }

    public static Prop addLifeProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, LifeProp.class);
    }

    public static Prop addSlowProp(GameWorld world, float x, float y ,Object para) {
        return addProp(world, x, y ,para, SlowBallProp.class);
    }

    public static Prop addMoneyProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y ,para, MoneyProp.class);

    }

    public static Prop addMagnetProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, MagnetProp.class);
    }
    public static Prop addBulletProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, BulletProp.class);
    }


    public static Prop addTimeProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, TimeProp.class);
    }

    public static Prop addInvertProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, InvertProp.class);
    }

    public static Prop addChaosProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, ChaosProp.class);
    }

    public static Prop addKillerProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, KillerProp.class);
    }

    public static Prop addSlowBoardProp(GameWorld world, float x, float y,Object para) {
        return addProp(world, x, y,para, SlowBoardProp.class);
    }


    /**
     * Pools.obtain gives a pooled instance of pClass, or a new one made through its no-argument
     * constructor when the pool is empty. initProp runs before world.addProp, so the world
     * receives a prop that already has its sprite, body and velocity.
     */
    public static Prop addProp(GameWorld world, float x, float y, Object para ,Class<? extends Prop> pClass) {
        Prop p = Pools.obtain(pClass);
        p.initProp(world, x, y,para);
        world.addProp(p);
        return p;
    }

    /**
     * A subset of 11 generators that leaves out LIFE, MONEY, FROZETIME, INVERT, CHAOS, KILLER and
     * SLOWBOARD. Their weights sum to 19.
     */
    public static PropGen[] normalGens = new PropGen[]{
            propGens[LONG], propGens[SHORT], propGens[SPLIT],
            propGens[FIRE], propGens[HEAVY], propGens[FAST],
            propGens[BIG], propGens[SHIELD], propGens[SLOW],
            propGens[MAGNET], propGens[BULLET]
    };

    /**
     * A scratch table shared by all randGen calls. It grows to the total weight when that exceeds
     * its length and is never made smaller.
     */
    static int[] randMap = new int[80];

    /**
     * Builds a table in which each generator's index appears as many times as its weight, then
     * picks one cell. For weights [2,1,3], base is 6 and the table is [0,0,1,2,2,2]; a draw of 4
     * returns the third generator. The pick relies on MathUtils.nextInt(base) staying within 0 to
     * base-1. An empty Array returns null.
     */
    public static AbsPropGen randGen(Array<AbsPropGen> gens) {
        int base = 0;
        if (gens.size == 0) {
            return null;
        }
        for (int i = 0; i < gens.size; i++) {
            base += gens.get(i).getWeight();
        }
        if (randMap.length < base) {
            randMap = new int[base];
        }
        int index = 0;
        for (int i = 0; i < gens.size; i++) {
            for (int j = 0; j < gens.get(i).getWeight(); j++) {
                randMap[index] = i;
                index++;
            }
        }
        index = MathUtils.nextInt(base);
        return gens.get(randMap[index]);
    }

    private final static String TIMEPROPNAME = "time_item";
    /**
     * Follows the same suffix rule as initProp, so callers get the sprite name that a TimeProp
     * would show under the current skin.
     */
    public static String getTimePropName(GameInfo info) {
        return info.getSkin() == GameInfo.COLORFULL ? TIMEPROPNAME+"_skin" : TIMEPROPNAME;
    }


    public static class SlowBoardProp extends Prop {
        @Override
        protected String getPropName() {
            return "slow";
        }

        /**
         * Calls setDragRatio(0.4f, 10f) on each visible board; hidden boards are skipped. Returns
         * -1, so no delay is set.
         */
        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            for (Actor board : world.getBoardGroup().getChildren()) {
                if (board.isVisible())
                    ((Board) board).setDragRatio(0.4f, 10f);
            }
            return -1;
        }

        @Override
        protected void playSound() {
            // Uses the debuff sound in place of the base buff sound, as the other harmful props
            // do.
            SoundPlayer.debuf(getWorld());
        }
    }


    public static class KillerProp extends Prop {

        @Override
        protected String getPropName() {
            return "killer";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // The only effect is one call to decreaseLife on the world, besides the 20 points
            // every prop gives.
            world.decreaseLife();
            return -1;
        }

        @Override
        protected void playSound() {
            SoundPlayer.debuf(getWorld());
        }
    }

    public static class ChaosProp extends Prop {


        @Override
        protected String getPropName() {
            return "chaos";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            // Acts only on the first child of the board group and casts it to Board, so the group
            // needs at least one Board child when this prop is caught.
            Group boardGroup = getWorld().getBoardGroup();
            ((Board) boardGroup.getChildren().get(0)).reverseDrag(10);
            return -1;
        }

        @Override
        protected void playSound() {
            SoundPlayer.debuf(getWorld());
        }
    }

    public static class InvertProp extends Prop {


        @Override
        protected String getPropName() {
            return "invert";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            Group boardGroup = getWorld().getBoardGroup();
            // The only subclass whose return is not a fixed -1. Whatever reverseWorld returns is
            // used as the delay, and a positive value moves the shared timestamp forward by that
            // amount.
            return ((Board) boardGroup.getChildren().get(0)).reverseWorld();
        }

        @Override
        protected void playSound() {
            SoundPlayer.debuf(getWorld());
        }
    }


    public static class BulletProp extends Prop {


        @Override
        protected String getPropName() {
            return "bullet_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Calls beginShot(3) on each visible board and keeps the base buff sound.
            for (Actor board : world.getBoardGroup().getChildren()) {
                if (board.isVisible())
                    ((Board) board).beginShot(3);
            }
            return -1;
        }
    }

    public static class MagnetProp extends Prop {

        @Override
        protected String getPropName() {
            return "magnet_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Calls ownMagnetFor(10) on each visible board and plays the magnet sound in place of
            // the buff sound.
            for (Actor board : world.getBoardGroup().getChildren()) {
                if (board.isVisible())
                    ((Board) board).ownMagnetFor(10);
            }
            return -1;
        }

        @Override
        protected void playSound() {
            SoundPlayer.magnet(getWorld());
        }
    }

    public static class TimeProp extends Prop {
        final public Image image = new Image();
        /**
         * Per-use settings read back through getTimeValue. Both are reset in initProp, since a
         * pooled instance keeps the values from its last use.
         */
        protected float timeValue = 5f;
        protected boolean endlessMode=false;
        @Override
        public void initProp(GameWorld world, float x, float y, Object para) {
            // super.initProp runs first and uses TIMEPROPNAME with the skin suffix, so the sprite
            // matches what getTimePropName reports.
            super.initProp(world, x, y, para);
            timeValue = 5f;
            endlessMode=false;
            // Endless mode applies only when para is a Block_MutiHit and the world's current level
            // id is negative. The time then scales with the block's full health: a health of 4
            // gives 3 × 4 = 12 instead of the default 5.
            if (para instanceof Block_MutiHit) {
                if (world.getCurrentLevelId() < 0) {
                    float fullHealthy = ((Block_MutiHit) para).getFullHealDegree();
                    timeValue=3*fullHealthy;
                    endlessMode=true;
                }
            }
        }

        @Override
        protected String getPropName() {
            return TIMEPROPNAME;
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Passes itself to the world: addTimeRemain in endless mode, frozenTime otherwise.
            if(endlessMode) {
                world.addTimeRemain(this);
            }else {
                world.frozenTime(this);
            }
            return -1;
        }
        public float getTimeValue(){return timeValue;}
    }

    public static class MoneyProp extends Prop {
        protected int mapLength = 0;
        /**
         * Holds up to ten coin amounts, of which only the first mapLength are drawn.
         */
        protected int[] coinMap = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        @Override
        public void initProp(GameWorld world, float x, float y,Object obj) {
            super.initProp(world, x, y,obj);

            // Clears the table before filling it, so values from the previous use cannot remain
            // past the new mapLength.
            mapLength = 0;
            for (int i = 0; i < coinMap.length; i++) {
                coinMap[i] = 0;
            }
            // With a negative level id the table is {1,2,1}, so a draw gives 1 with probability
            // 2/3 and 2 with probability 1/3. Otherwise it is {3,4,5,6,7}, each equally likely.
            if (world.getCurrentLevelId() < 0) {
                mapLength = 3;
                coinMap[0] = 1;
                coinMap[1] = 2;
                coinMap[2] = 1;
            } else {
                mapLength = 5;
                for (int i = 0; i < mapLength; i++) {
                    coinMap[i] = i + 3;
                }
            }
        }

        @Override
        protected String getPropName() {
            return "money_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            world.addMoney(this);
            return -1;
        }

        public float getMoneyValue() {
            // Draws again on every call, so two calls on the same prop can return different
            // amounts.
            return coinMap[MathUtils.nextInt(mapLength)];
        }

        @Override
        protected void playSound() {
            SoundPlayer.goldCoin(getWorld());
        }
    }

    public static class SlowBallProp extends Prop {

        @Override
        protected String getPropName() {
            return "hourglass_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Every child of the ball group is cast to Ball. Balls that are in water or hidden are
            // skipped, and each remaining ball is switched with toSlowBall.
            for (Actor child : world.getBallGroup().getChildren()) {
                Ball ball = (Ball) child;
                if (ball.isInWater())
                    continue;
                if (!ball.isVisible())
                    continue;
                ball.toSlowBall();
            }
            return -1;
        }
    }

    public static class LifeProp extends Prop {

        @Override
        protected String getPropName() {
            return "heart_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            world.increaseLife(this);
            return -1;
        }
    }

    public static class ShieldProp extends Prop {

        @Override
        protected String getPropName() {
            return "shield_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            world.showShield();
            return -1;
        }
    }

    public static class BigBallProp extends Prop {

        @Override
        protected String getPropName() {
            return "big_ball_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Uses the same filter as the other ball props: only visible balls that are not in
            // water are switched, here to the big form.
            for (Actor child : world.getBallGroup().getChildren()) {
                Ball ball = (Ball) child;
                if (ball.isInWater())
                    continue;
                if (!ball.isVisible())
                    continue;
                ball.toBigBall();
            }
            return -1;
        }
    }

    public static class ThunderBallProp extends Prop {
        @Override
        protected String getPropName() {
            return "fast_ball_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Applies the same in-water and visibility filter, then calls toFastBall on each
            // remaining ball.
            for (Actor child : world.getBallGroup().getChildren()) {
                Ball ball = (Ball) child;
                if (ball.isInWater())
                    continue;
                if (!ball.isVisible())
                    continue;
                ball.toFastBall();
            }
            return -1;
        }
    }

    public static class HeavyBallProp extends Prop {

        @Override
        protected String getPropName() {
            return "heavy_ball_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Applies the same filter, then calls toHeavyBall on each remaining ball.
            for (Actor child : world.getBallGroup().getChildren()) {
                Ball ball = (Ball) child;
                if (ball.isInWater())
                    continue;
                if (!ball.isVisible())
                    continue;
                ball.toHeavyBall();
            }
            return -1;
        }
    }

    public static class FireBall extends Prop {

        @Override
        protected String getPropName() {
            return "fire_ball_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Applies the same filter, then calls tofireBall on each remaining ball.
            for (Actor child : world.getBallGroup().getChildren()) {
                Ball ball = (Ball) child;
                if (ball.isInWater())
                    continue;
                if (!ball.isVisible())
                    continue;
                ball.tofireBall();
            }
            return -1;
        }
    }

    public static class SplitBall extends Prop {
        final String spriteName = "split_ball_item";

        @Override
        protected String getPropName() {
            return "split_ball_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            boolean find = false;
            // Only checks that at least one visible ball out of water exists, stopping at the
            // first one. breakBallTo3 then runs once for the whole world, not once per ball.
            for (Actor child : world.getBallGroup().getChildren()) {
                Ball ball = (Ball) child;
                if (ball.isInWater())
                    continue;
                if (!ball.isVisible())
                    continue;
                find = true;
                break;
            }
            if (find) {
                world.breakBallTo3();
            }
            return -1;
        }
    }

    public static class PropShortBoard extends Prop {
        final String spriteName = "shorter_item";

        @Override
        protected String getPropName() {
            return "shorter_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Calls changeBoard(-1) on each visible board. playSound below adds the debuff sound
            // to the length-change sound.
            for (Actor board : world.getBoardGroup().getChildren()) {
                if (!board.isVisible())
                    continue;
                ((Board) board).changeBoard(-1);
            }
            return -1;
        }

        @Override
        protected void playSound() {
            SoundPlayer.longShort(getWorld());
            SoundPlayer.debuf(getWorld());
        }
    }

    public static class PropLongBoard extends Prop {
        final String spriteName = "longer_item";

        @Override
        protected String getPropName() {
            return "longer_item";
        }

        @Override
        protected float executePropEffect() {
            super.executePropEffect();
            GameWorld world = getWorld();
            // Calls changeBoard(1) on each visible board. Only the length-change sound plays, with
            // no debuff sound.
            for (Actor board : world.getBoardGroup().getChildren()) {
                if (!board.isVisible())
                    continue;
                ((Board) board).changeBoard(1);
            }
            return -1;
        }

        @Override
        protected void playSound() {
            SoundPlayer.longShort(getWorld());
        }
    }
}

/*
 * Implements a pooled block that takes several hits: it holds an ordered sprite array, one sprite
 * per damage level, and its health starts at the array length. Each ball, bullet or boom lowers
 * health and advances the sprite index by the damage; when the index would pass the last sprite,
 * the block tells the world it disappears, runs an optional BlockHide callback and hides itself.
 * Static factories resolve sprite chains from skin names, cache them in the Skin under the block
 * name and pass them to a pooled instance through initalActor.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.mySprite.AnimationSprite;
import com.belvizo.blockBreaker.mySprite.Sence1Sprite;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.Bullet;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.GetBoss;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class Block_MutiHit extends Block implements Pool.Poolable {
    /**
     * Counts every constructed instance; a pooled instance keeps its id across reuse because it is
     * set only at construction.
     */
    public static int blockid = 0;
    public final int id = blockid++;
    int index;
    /**
     * A float changed by whole damage values; alive while above 0.5, so 0 or below is dead.
     */
    private float healthyDegree;
    Sprite[] sprites;
    public Block_MutiHit.BlockHide blockHide;

    /**
     * Needed by Pools.obtain, which creates new instances through a no-argument constructor; the
     * block is unusable until initalActor runs.
     */
    public Block_MutiHit() {
    }

    public Block_MutiHit(GameWorld world, float x, float y, Sprite... sprites) {
        this();
        this.initalActor(world, x, y, sprites);
    }

    /**
     * sprites[0] is read before any check, so the array must be non-empty. removeNull returns the
     * same array only when it has no null, so any null throws. The array is stored as given and is
     * shared with the Skin cache and other blocks of the same name.
     */
    protected void initalActor(GameWorld world, float x, float y, Sprite... sprites) {
        super.initalActor(world, GetBoss.locateAt(sprites[0], x, y));
        this.index = 0;
        if(removeNull(sprites) != sprites) {
            throw new IllegalArgumentException("sprites must NOT contain null!!!");
        } else {
            this.sprites = sprites;
            this.healthyDegree = this.sprites.length;
            this.blockHide = null;
        }
    }

    /**
     * Blocks the single-sprite setup path, so every instance is set up with a sprite array.
     */
    protected void initalActor(GameWorld world, Sprite sprite) {
        throw new RuntimeException("do not use this function!");
    }

    public boolean allowPassLevel() {
        return !this.isAlive();
    }

    /**
     * Once dead, the block stays as it is whatever is passed.
     */
    public void setOnBlockBox(boolean isOnBlockBox) {
        if(this.isAlive()) {
            super.setVisible(isOnBlockBox);
        }

    }

    public float getFullHealDegree() {
        return this.sprites.length;
    }

    public float getHealthyDegree() {
        return this.healthyDegree;
    }

    public boolean isAlive() {
        return this.healthyDegree > 0.5F;
    }

    /**
     * Integer.MAX_VALUE always fails the index test in decreaseHealthyDegree, so the block goes
     * straight to the disappear path.
     */
    public void makeDeath() {
        this.decreaseHealthyDegree(Integer.MAX_VALUE);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Any hide marks the block for removal, and showing it again does not clear the mark.
        if(!visible && !this.shouldRemove) {
            this.shouldRemove = true;
        }

    }

    protected void hitByBall(Ball ball) {
        super.hitByBall(ball);
        this.decreaseHealthyDegree(ball.getForceDegree());
    }

    protected void hitByBullet(Bullet bullet) {
        super.hitByBullet(bullet);
        this.decreaseHealthyDegree(bullet.getDamageValue());
    }

    /**
     * Health and index move together. With three sprites and force 1: health 3→2, index 0→1; then
     * 2→1, index 1→2; the third hit finds 2 not below 3-1, so health reaches 0 and the block
     * disappears. Force 2 from new jumps index 0→2, health 1. A hit on a dead block is only
     * logged.
     */
    private void decreaseHealthyDegree(int forceDegree) {
        if(!this.isAlive()) {
            Log.e("die after die.................");
        } else {
            this.healthyDegree -= forceDegree;
            if(this.index < this.sprites.length - forceDegree) {
                this.index += forceDegree;
                this.setSprite(this.sprites[this.index]);
            } else {
                // The world is told first, then the optional BlockHide callback runs, then the
                // block hides itself.
                this.getWorld().blockIsDisappear(this);
                if(this.blockHide != null) {
                    this.blockHide.blockHide();
                }

                this.hideByAction();
            }

        }
    }

    protected void boomedByBlock(Block block) {
        this.decreaseHealthyDegree(1);
    }

    protected void putHitAnimation() {
        if(this.isVisible()) {
            ParticalEffectPutter parPutter = this.getWorld().getScreen().parPutter;
            this.putParEffect(parPutter, ParticalEffectPutter.hit_s);
        }

    }

    /**
     * The chain is cached in the Skin under blockName on first use. Names ending in _r are
     * resolved again on every call because the red step picks a random variant, so each such block
     * gets a fresh pick.
     */
    public static Block_MutiHit getBlock(BlockFactory factory, float x, float y, String blockName) {
        GameWorld gameWorld = factory.getGameWorld();
        Skin skin = gameWorld.getScreen().getSkin();
        Sprite[] sprites;
        if((sprites = skin.optional(blockName, Sprite[].class)) == null) {
            sprites = getSprites(gameWorld, blockName);
            skin.add(blockName, sprites);
        }

        if(blockName.endsWith("_r")) {
            sprites = getSprites(gameWorld, blockName);
        }

        return getMutiBlock(x, y, gameWorld, sprites);
    }

    protected static void debug(Skin skin) {
        ObjectMap<String, Sprite[]> all = skin.getAll(Sprite[].class);
        ObjectMap.Keys<String> key = all.keys();

        Log.l("-----------------------------");

        while(key.hasNext()) {
            Log.l(all.size + "key:" + key.next());
        }

    }

    /**
     * Pools.obtain reuses a freed instance or makes one; initalActor then sets this class's state
     * again. The body is switched to kinematic.
     */
    private static Block_MutiHit getMutiBlock(float x, float y, GameWorld gameWorld, Sprite... sprites) {
        Block_MutiHit block = Pools.obtain(Block_MutiHit.class);
        block.initalActor(gameWorld, x, y, sprites);
        block.getBody().setType(BodyDef.BodyType.KinematicBody);
        return block;
    }

    public static Sprite[] getSprites(GameWorld gameWorld, String blockName) {
        // Dispatches on the last character: p, g, y or r start a colour chain, 1 to 4 a numbered
        // material chain, anything else gives null.
        char lastChar = blockName.charAt(blockName.length() - 1);
        return lastChar != 'p' && lastChar != 'g' && lastChar != 'y' && lastChar != 'r'?(lastChar != '1' && lastChar != '2' && lastChar != '3' && lastChar != '4'?null:getMaterialSprites(gameWorld, blockName)):getColorSprites(gameWorld, blockName);
    }

    private static Sprite[] getMaterialSprites(GameWorld gameWorld, String blockName) {
        String[] blockNames = new String[4];
        Sprite[] sprites = new Sprite[4];
        Skin skin = gameWorld.getScreen().getSkin();
        String preString = blockName.substring(0, blockName.length() - 1);
        int nameIndex = 0;

        // Counts the trailing digit down to 1, so stone3 gives stone3, stone2, stone1; the four
        // slots match the 1 to 4 range, and unused slots stay null at the end, which removeNull
        // cuts off without reordering.
        for(int suffixIndex = Integer.parseInt(blockName.substring(blockName.length() - 1)); suffixIndex >= 1; --suffixIndex) {
            blockNames[nameIndex++] = blockName;
            blockName = preString + (suffixIndex - 1);
        }

        for(int i = 0; i < blockNames.length; ++i) {
            String name = blockNames[i];
            if(name != null) {
                sprites[i] = skin.getSprite(name);
            } else {
                sprites[i] = null;
            }
        }

        return removeNull(sprites);
    }

    private static Sprite[] getColorSprites(GameWorld gameWorld, String blockName) {
        String[] blockNames = new String[4];
        Sprite[] sprites = new Sprite[4];
        Skin skin = gameWorld.getScreen().getSkin();
        int nameIndex = 0;
        // Each step records the current name and renames it to the next colour, so a chain runs
        // p→g→y→r from where it starts: brick_g gives brick_g, brick_y, then brick_r plus a
        // suffix.
        if(blockName.endsWith("_p")) {
            blockNames[nameIndex++] = blockName;
            blockName = blockName.replaceFirst("_p", "_g");
        }

        if(blockName.endsWith("_g")) {
            blockNames[nameIndex++] = blockName;
            blockName = blockName.replaceFirst("_g", "_y");
        }

        if(blockName.endsWith("_y")) {
            blockNames[nameIndex++] = blockName;
            blockName = blockName.replaceFirst("_y", "_r");
        }

        if(blockName.endsWith("_r")) {
            // One of four suffixes at random, the empty one keeping the plain red name.
            String[] suffix = new String[]{"", "0", "1", "2"};
            blockNames[nameIndex++] = blockName + MathUtils.randomChoose(suffix);
        }

        for(int i = 0; i < blockNames.length; ++i) {
            String name = blockNames[i];
            if(name != null) {
                sprites[i] = skin.getSprite(name);
            } else {
                sprites[i] = null;
            }
        }

        return removeNull(sprites);
    }

    /**
     * A single-sprite block, so one hit of force 1 removes it; the one-element array is cached
     * under blockName.
     */
    public static Block_MutiHit getOnceBlock(BlockFactory factory, float x, float y, String blockName) {
        GameWorld gameWorld = factory.getGameWorld();
        Skin skin = gameWorld.getScreen().getSkin();
        Sprite[] sprites;
        if((sprites = skin.optional(blockName, Sprite[].class)) == null) {
            sprites = new Sprite[]{skin.getSprite(blockName)};
            skin.add(blockName, sprites);
        }

        return getMutiBlock(x, y, gameWorld, sprites);
    }

    /**
     * Bricks 2 and 5 use plain sprites, brick 1 is wrapped in Sence1Sprite, and names starting
     * with scene_brick_3 or scene_brick_4 get a four-frame animation unless COLORFULL is active,
     * which uses a still _skin sprite. Each branch caches under blockName so getOnceBlock finds
     * it. blockName must match one branch, since finalBlock is dereferenced below.
     */
    public static Block_MutiHit getSenceBlock(BlockFactory factory, float x, float y, String blockName) {
        Block_MutiHit finalBlock = null;
        GameWorld world = factory.getGameWorld();
        int skinType = world.getScreen().getGame().gameInfo.getSkin();
        Skin skin = world.getScreen().getSkin();
        // Drawable for the fly-away effect; set only under COLORFULL, otherwise the blockName
        // drawable is used.
        Drawable colAnidra = null;
        if(blockName.equals("scene_brick_2") || blockName.equals("scene_brick_5")) {
            if(skin.optional(blockName, Sprite[].class) == null) {
                if(skinType == GameInfo.COLORFULL) {
                    skin.add(blockName, new Sprite[]{skin.getSprite(blockName + "_skin")}, Sprite[].class);
                } else {
                    skin.add(blockName, new Sprite[]{skin.getSprite(blockName)}, Sprite[].class);
                }
            }

            if(skinType == GameInfo.COLORFULL) {
                colAnidra = skin.getDrawable(blockName + "_skin");
            }

            finalBlock = getOnceBlock(factory, x, y, blockName);
        }

        if(finalBlock == null && blockName.equals("scene_brick_1")) {
            if(skin.optional(blockName, Sprite[].class) == null) {
                String spriteName = blockName;
                if(skinType == GameInfo.COLORFULL) {
                    spriteName = blockName + "_skin";
                }

                Sprite ani = new Sence1Sprite(world.getPlayingTC(), skin.getSprite(spriteName));
                skin.add(blockName, new Sprite[]{ani});
            }

            if(skinType == GameInfo.COLORFULL) {
                colAnidra = skin.getDrawable(blockName + "_skin");
            }

            finalBlock = getOnceBlock(factory, x, y, blockName);
        }

        if(finalBlock == null && blockName.startsWith("scene_brick_3")) {
            if(skin.optional(blockName, Sprite[].class) == null) {
                if(skinType == GameInfo.COLORFULL) {
                    skin.add(blockName, new Sprite[]{skin.getSprite("scene_brick_3_skin")});
                } else {
                    TextureAtlas atlas = skin.getAtlas();
                    // Four atlas frames at about 1/12 second each, handed with getPlayingTC to
                    // AnimationSprite.
                    Animation ani1 = new Animation(0.083333336F, atlas.findRegion("scene_brick_3_0"), atlas.findRegion("scene_brick_3_1"), atlas.findRegion("scene_brick_3_2"), atlas.findRegion("scene_brick_3_3"));
                    AnimationSprite sprite1 = new AnimationSprite(world.getPlayingTC(), ani1, skin.getSprite(blockName));
                    skin.add(blockName, new Sprite[]{sprite1});
                }
            }

            if(skinType == GameInfo.COLORFULL) {
                colAnidra = skin.getDrawable("scene_brick_3_skin");
            }

            finalBlock = getOnceBlock(factory, x, y, blockName);
        }

        if(finalBlock == null && blockName.startsWith("scene_brick_4")) {
            if(skin.optional(blockName, Sprite[].class) == null) {
                if(skinType == GameInfo.COLORFULL) {
                    skin.add(blockName, new Sprite[]{skin.getSprite("scene_brick_4_skin")});
                } else {
                    TextureAtlas atlas = skin.getAtlas();
                    Animation ani2 = new Animation(0.083333336F, atlas.findRegion("scene_brick_4_0"), atlas.findRegion("scene_brick_4_1"), atlas.findRegion("scene_brick_4_2"), atlas.findRegion("scene_brick_4_3"));
                    AnimationSprite sprite2 = new AnimationSprite(world.getPlayingTC(), ani2, skin.getSprite(blockName));
                    skin.add(blockName, new Sprite[]{sprite2});
                }
            }

            if(skinType == GameInfo.COLORFULL) {
                colAnidra = skin.getDrawable("scene_brick_4_skin");
            }

            finalBlock = getOnceBlock(factory, x, y, blockName);
        }

        Block_MutiHit finalBlock1 = finalBlock;
        Drawable drawable = colAnidra == null?skin.getDrawable(blockName):colAnidra;
        if(colAnidra == null) {
            Log.e("colAniDra is null");
        }

        finalBlock.blockHide = new Block_MutiHit.BlockHide() {
            // Reused on every call so each hide needs no new vector.
            Vector2 blockPos = new Vector2();

            public void blockHide() {
                WorldAnimationPlayer player = world.getScreen().getWorldAnimationPlayer1();
                // Takes the block centre in parent coordinates, converts it to stage coordinates,
                // then steps back half the size to get the lower-left corner where the effect
                // starts.
                this.blockPos.set(finalBlock1.getX() + finalBlock1.getWidth() / 2.0F, finalBlock1.getY() + finalBlock1.getHeight() / 2.0F);
                finalBlock1.getParent().localToStageCoordinates(this.blockPos);
                this.blockPos.sub(finalBlock1.getWidth() / 2.0F, finalBlock1.getHeight() / 2.0F);
                GameWorld blockWorld = finalBlock1.getWorld();
                Vector2 des = blockWorld.senceCollected(finalBlock1);
                // Jumps to the block, flies to the world-given destination over one second easing
                // out while shrinking to half size, then fades for 0.4 seconds.
                Action action = Actions.sequence(Actions.moveTo(this.blockPos.x, this.blockPos.y), Actions.parallel(Actions.moveTo(des.x, des.y, 1.0F, Interpolation.pow2Out), Actions.scaleTo(0.5F, 0.5F, 1.0F)), Actions.fadeOut(0.4F));
                player.addLogicAni(drawable, action);
                SoundPlayer.crashThing(blockWorld);
            }
        };
        return finalBlock;
    }

    /**
     * Returns the same array when it has no null, which initalActor relies on. Otherwise it swaps
     * non-null entries from the right into null gaps on the left, changing the input in place
     * without keeping order: [null, A, B] becomes [B, A, null], then [B, A]. All-null gives an
     * empty array.
     */
    private static Sprite[] removeNull(Sprite[] sprites) {
        boolean hasNoNull = true;

        int i;
        for(i = 0; i < sprites.length; ++i) {
            if(sprites[i] == null) {
                hasNoNull = false;
                break;
            }
        }

        if(!hasNoNull) {
            i = 0;
            int leftIterator = 0;

            // move all non-null sprites to the front, then cut off the null tail
            for(int rightIterator = sprites.length - 1; leftIterator < rightIterator; leftIterator = i) {
                for(i = leftIterator; i < rightIterator && sprites[i] != null; ++i) {
                    ;
                }

                for(leftIterator = rightIterator; leftIterator > i && sprites[leftIterator] == null; --leftIterator) {
                    ;
                }

                if(i >= leftIterator) {
                    break;
                }

                Sprite temp = sprites[i];
                sprites[i] = sprites[leftIterator];
                sprites[leftIterator] = temp;
            }

            // i ends at the first slot after the non-null prefix, plus one more when the slot at i
            // is filled.
            Sprite[] temSprites = new Sprite[i + (sprites[i] != null?1:0)];

            for(i = 0; i < temSprites.length; ++i) {
                temSprites[i] = sprites[i];
            }

            sprites = temSprites;
        }

        return sprites;
    }

    /**
     * Empty because initalActor sets this class's fields again on each reuse.
     */
    public void reset() {
    }

    /**
     * Run once when a block disappears, after the world is notified; getSenceBlock uses it for the
     * fly-away effect and sound.
     */
    public interface BlockHide {
        void blockHide();
    }
}

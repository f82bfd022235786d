/*
 * Immutable description of a one-time item. Its base drawable name becomes icon and lock-image
 * lookups in a scene2d Skin, chosen by the player's skin setting. The XScreen overloads read the
 * Skin from the screen and the skin setting from its game's GameInfo, then hand off to the Skin
 * overloads.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belvizo.blockBreaker.screen.XScreen;
import com.belvizo.blockBreaker.utils.Log;

public class OnceItemInfo {
    public final int propGenIndex;
    public final int unlockLevel;
    public final  int groupId;
    public final String itemName;
    private final String drawabelName;
    public final int price;
    public final String itemAttri;
    
    public OnceItemInfo(final int propGenIndex, final int unlockLevel, 
            final int groupId, final String itemName, final String drawableName, int price, String itemAttri) {
        this.propGenIndex = propGenIndex;
        this.unlockLevel = unlockLevel;
        this.groupId = groupId;
        this.itemName = itemName;
        this.drawabelName = drawableName;
        this.price = price;
        this.itemAttri = itemAttri;
    }
    
    public String getDrawableName (int skin) {
        // With base name bomb, the colorful skin looks up bomb_skin, and every other skin value
        // looks up bomb.
        return (skin == GameInfo.COLORFULL) ? drawabelName + "_skin" : drawabelName;
    }
    
    public Drawable getDrawable(XScreen screen) {
        return getDrawable(screen.getSkin(), screen.getGame().gameInfo.getSkin());
    }
    
    public Drawable getDrawable(Skin skin, int skinType) {
        // This lookup has no fallback: Skin.getDrawable throws when the name is missing.
        return skin.getDrawable(getDrawableName(skinType));
    }
    
    
    public Drawable getLockDrawable(XScreen screen) {
        final int skinType = screen.getGame().gameInfo.getSkin();
        return getLockDrawable(screen.getSkin(), skinType);
    }
    
    private Drawable getLockDrawable(Skin skin, int skinType) {
        /*
         * falls back to the generic lock drawable if the shadow drawable is missing.
         */
        Drawable result;
        try {
            // Lock names follow the same rule, using _shadow_skin or _shadow as the suffix. Any
            // exception counts as missing, and the item_lock lookup itself has no fallback of its
            // own.
            result = (skinType == GameInfo.COLORFULL) ? skin.getDrawable(drawabelName + "_shadow_skin") : skin.getDrawable(drawabelName + "_shadow");
        } catch (Exception e) {
            result = skin.getDrawable("item_lock");
        }
        
        return result;
    }
    

    /**
     * Logs only the index, unlock level, name and drawable name; group, price and attribute text
     * are not printed.
     */
    public void debugInfo() {
            Log.l("propGenIndex:" + propGenIndex);
            Log.l(" unlockLevel:" + unlockLevel);
            Log.l("    itemName:" + itemName);
            Log.l("drawableName:" + drawabelName);

    }

}

/*
 * Drawable that shows a sub-rectangle of a texture region, given as fractions of the region's
 * original UV span, and either tiles that crop across the target area or stretches it over it.
 * Each setter validates its pair of fractions and recomputes the UVs, which also resets the
 * minimum size to the crop's pixel size. Left and right setters count from the left edge; top and
 * bottom setters count from the bottom.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class ScissorRegion extends BaseDrawable {
    /**
     * 用于决定是否遭到贴图绘制
     */
    private boolean tileDraw = true;
    
    protected final TextureRegion region;
    /**
     * Original UVs, kept so that each crop is computed from the full region rather than
     * compounding on an earlier crop.
     */
    protected final float u, v, u2, v2;
    /**
     * 表示开始截取时候使用的比例，比如
     * startXPer为0.4时，表示从region第40%处开始绘制
     */
    protected float startXPer = 0, startYPer = 0;
    
    /**
     * 表示结束截取时候的比例，比如endYPer为0.8
     * 表示从region的顶部向下截取到80%的region时停止
     */
    protected float endXPer = 1, endYPer = 1;
    
    public ScissorRegion(TextureRegion region){
        // A copy, so cropping never changes the caller's region.
        this.region = new TextureRegion(region);
        this.u = region.getU();
        this.v = region.getV();
        this.u2 = region.getU2();
        this.v2 = region.getV2();
        refreshSize();
    }
    
    private void refreshSize(){
        this.setMinWidth(region.getRegionWidth());
        this.setMinHeight(region.getRegionHeight());
    }
    
    private void fixRegion(){
        // Example: with u 0.2 and u2 0.6, startXPer 0.5 gives U 0.4, and endXPer 1 keeps U2 at
        // 0.6.
        float regionUV = u2 - u;
        float regionVV = v2 - v;
        
        region.setU(u + startXPer * regionUV);
        region.setU2(u + endXPer * regionUV);
        
        region.setV(v + startYPer * regionVV);
        region.setV2(v + endYPer * regionVV);
        refreshSize();
    }

    public boolean isTileDraw() {
        return tileDraw;
    }

    public void setTileDraw(boolean tileDraw) {
        this.tileDraw = tileDraw;
    }

    public float getStartXPer() {
        return startXPer;
    }
    
    public float getEndXPer(){
        return endXPer;
    }
    
    public float getStartYper(){
        return startYPer;
    }
    
    public float getEndYper(){
        return endYPer;
    }
    
    public TextureRegion getRegion(){
        return region;
    }
    
    public void setStartXPer(float startXPer) {
        this.startXPer = startXPer;
        check(this.startXPer, endXPer, "startXPer must less than endXPer");
        fixRegion();
    }
    
    public void setEndXPer(float endXPer) {
        this.endXPer = endXPer;
        check(startXPer, this.endXPer, "startXPer must less than endXPer");
        fixRegion();
    }
    
    public void setStartYPer(float startYPer) {
        this.startYPer = startYPer;
        check(this.startYPer, endYPer, "startYPer must less than endYPer");
        fixRegion();
    }
    
    public void setEndYPer(float endYPer) {
        this.endYPer = endYPer;
        check(startYPer, this.endYPer, "startYPer must less than endYPer");
        fixRegion();
    }
    
    
    private void check(float start, float end, String message){
        // Start may equal end; both must lie within 0 to 1.
        if(start > end || start < 0 || start > 1 || end < 0 || end > 1){
            throw new RuntimeException(message);
        }
    }
    
    public void setLeftPer(float per){
        this.setStartXPer(per);
    }
    
    public void setRightPer(float per){
        this.setEndXPer(per);
    }
    
    public void setBottomPer(float per){
        // Stored inverted: setBottomPer(0.2) sets endYPer to 0.8, trimming the bottom 20 percent.
        this.setEndYPer(1 - per);
    }
    
    public void setTopPer(float per){
        // setTopPer(0.7) sets startYPer to 0.3, trimming the top 30 percent.
        this.setStartYPer(1 - per);
    }
    
    
    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if(tileDraw){
            int w = (int)width;
            int h = (int)height;
            // The tile size is the current crop's pixel size, read once before the loop changes
            // the crop.
            int sw = this.getRegion().getRegionWidth();
            int sh = this.getRegion().getRegionHeight();
            // The caller's crop; each tile is cut within it.
            float sx = startXPer, ex = endXPer, sy = startYPer, ey = endYPer;
            for(int i = 0; i < w; i += sw){
                for(int j = 0; j < h; j += sh){
                    float wd = 1;
                    float hd = 1;
                    int wl = w - i;
                    int hl = h - j;
                    // Only the last column or row can be partial: with a 32-pixel tile and width
                    // 80, tiles start at 0, 32 and 64, and the last has wd 0.5.
                    if(wl < sw){
                        wd = ((float)wl) / (float)sw;
                    }
                    if(hl < sh){
                        hd = (float)hl / (float)sh;
                    }
                    // Partial tiles shrink the right edge and trim from the top, so each keeps its
                    // left and bottom aligned; with sx 0 and ex 1, wd 0.5 gives end 0.5.
                    float end = sx + wd * (ex - sx), start = ey - hd * (ey - sy);
                    // Setters run only on a change, since each one rechecks and recomputes the
                    // UVs.
                    if(end != this.getEndXPer()){
                        this.setEndXPer(end);
                    }
                    if(start != this.getStartYper()){
                        this.setStartYPer(start);
                    }
                    // Drawn at the region's own size and snapped to whole pixels.
                    batch.draw(this.getRegion(), (int)x + i, (int)y + j);
                }
            }
            // Restores the caller's crop after tiling.
            this.setEndXPer(ex);
            this.setStartYPer(sy);
        }else{
            // Without tiling, the current crop is stretched over the full area.
            batch.draw(region, x, y, width, height);
        }
    }
    
}

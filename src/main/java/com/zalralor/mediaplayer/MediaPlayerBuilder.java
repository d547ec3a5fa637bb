/*
 * Builds media player drawables in code. One is an expand handle taken from a bitmap resource and
 * given the theme's default alpha. The other three are shapes colored from the footer color in the
 * launcher data: an arrow-shaped play button, a textured bar the width of the screen and a small
 * plain block. Each call creates and returns a new drawable, and the class keeps no state between
 * calls.
 */
package com.zalralor.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerBuilder{
    
    /**
     * Creates a new mediaplayer expand button with default background
     */
    public static BitmapDrawable newMediaPlayerHandle(){
        
        BitmapDrawable mpHandle = (BitmapDrawable) App.get().getResources().getDrawable(R.drawable.mp_playnub2x); 
        mpHandle.setAlpha(ThemeManager.TRANSPARENCY_DEFAULT);
        
        return mpHandle;
    }
    /**
     * Creates the play button background: an arrow shape filled with a
     * gradient of the footer color.
     */
    public static ShapeDrawable newProMediaPlayerButtonBackground(){
        
        DataRow data = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
        
        int arrowX = 35;
        int arrowWidth = 13;
        int mpPlayHeight = 42;
        
        Path path = new Path();
        
        /*
         * This path creates an arrow shape
         */
        path.moveTo(0,0);
        // The path starts at (35,0), runs to the tip at (48,21), back to (35,42), along the bottom
        // to (0,42) and up to (0,0). close() then joins (0,0) to (35,0), giving a block 35 wide
        // with a point 13 wide on its right.
        path.moveTo(arrowX,0);
        path.lineTo(arrowX+arrowWidth,mpPlayHeight/2);
        path.lineTo(arrowX,mpPlayHeight);
        path.lineTo(0,mpPlayHeight);
        path.lineTo(0, 0);
        path.close();
        
        // The path sits in a 50 × 42 box that PathShape scales to the drawable's bounds, so the
        // arrow keeps its proportions and the 2 units right of the tip stay empty.
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 50, mpPlayHeight));
        
        int hsvColor = data.getInt(R.string.FOOTER_RGBA);
        // The two gradient stops are the footer color shifted by +0.3 through getHsvChange, and
        // that result shifted back by -0.3.
        int hsvColor1 = GraphicsHelper.getHsvChange(hsvColor, 0.3f);
        int hsvColor2 = GraphicsHelper.getHsvChange(hsvColor1, -0.3f);

        // A vertical gradient along x = 25 from y 0 to 50, mirrored outside that range. The shader
        // supplies the colors, while setColor still supplies the paint's alpha.
        LinearGradient gradient = new LinearGradient(25, 0, 25, 50, new int[]{hsvColor1, hsvColor2}, null, Shader.TileMode.MIRROR);
        shape.getPaint().setColor(hsvColor1);
        shape.getPaint().setShader(gradient);
        
        return shape;
    }
    
    public static ShapeDrawable newProTexturedBackground(){
        
        int BAR_HEIGHT = 35;
        // The path box is the device width by 35, so the texture fills a full-width bar when the
        // drawable is given those bounds.
        int screenWidth = Utils.getDeviceWidth();
        int hsvColor = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA);
        int hsvColor1 = GraphicsHelper.getHsvChange(hsvColor, -0.1f);
        int hsvColor2 = GraphicsHelper.getHsvChange(hsvColor1,  0.05f);
        
        // The 4 × 4 tile is filled with hsvColor1 and has two dots of hsvColor2 at (0,0) and
        // (2,2). REPEAT tiling turns it into a sparse dot pattern that repeats every 4 pixels both
        // ways. RGB_565 stores no alpha, so any transparency in the footer color is lost in the
        // texture.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        
        c.drawColor(hsvColor1);
        Paint p = new Paint();
        p.setColor(hsvColor2);
        
        c.drawPoint(0f, 0f, p);
        c.drawPoint(2f, 2f, p);
        
        Shader mShader1 = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    
        Path path = new Path();
        path.moveTo(0,0);
        path.moveTo(screenWidth,0);
        path.lineTo(screenWidth,BAR_HEIGHT);
        path.lineTo(0,BAR_HEIGHT);
        path.lineTo(0, 0);
        path.close();
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, screenWidth, BAR_HEIGHT));
        shape.getPaint().setColor(hsvColor1);
        shape.getPaint().setShader(mShader1);
        
        return shape;
        
    }
    
    public static ShapeDrawable newProPlainBackground(){
        
        DataRow data = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
        
        int BAR_HEIGHT = 35;
        int mpPlayWidth = 45;
        
        Path path = new Path();
        path.moveTo(0,0);
        path.lineTo(mpPlayWidth,0);
        path.lineTo(mpPlayWidth,BAR_HEIGHT);
        path.lineTo(0,BAR_HEIGHT);
        path.lineTo(0, 0);
        path.close();
        
        // A plain 45 × 35 rectangle filled with the same gradient recipe as the play button.
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, mpPlayWidth, BAR_HEIGHT));
        
        int hsvColor = data.getInt(R.string.FOOTER_RGBA);
        int hsvColor1 = GraphicsHelper.getHsvChange(hsvColor, 0.3f);
        int hsvColor2 = GraphicsHelper.getHsvChange(hsvColor1, -0.3f);

        LinearGradient gradient = new LinearGradient(25, 0, 25, 50, new int[]{hsvColor1, hsvColor2}, null, Shader.TileMode.MIRROR);
        shape.getPaint().setColor(hsvColor1);
        shape.getPaint().setShader(gradient);
        
        return shape;
        
    }

}

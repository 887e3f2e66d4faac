/*
 * Starts or stops the frame animation set as an ImageView's background, which must be an
 * AnimationDrawable or the cast throws ClassCastException.
 */
package com.belrovia.Util;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class AnimUtil {
	
	public static void loadImgStart(ImageView anim_iv){
		AnimationDrawable animation = (AnimationDrawable) anim_iv.getBackground();
		animation.start();  
	}
	
	
	public static void loadImgStop(ImageView anim_iv){
		AnimationDrawable animation = (AnimationDrawable) anim_iv.getBackground();
		animation.stop();  
	}
	

}

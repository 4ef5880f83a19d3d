/*
 * Sets the transform properties that animations use (alpha, pivot, rotation, scale and
 * translation) on an Android View, and reads its Y position. Each public static method passes its
 * arguments unchanged to the method of the same name on the private nested class. That nested
 * class calls the View's own setter or getter, so all direct View calls sit in one place. No state
 * is kept, and every call acts on the View at once.
 */
package com.fenbetor.android.utils;

import android.view.View;

public class ViewPropertyCompat {
	/**
	 * View的动画alpha属性
	 * @param view
	 * @param alpha
	 */
    public static void setAlpha(View view, float alpha) {
        ViewPropertyCompatImpl.setAlpha(view, alpha);
    }
    
    /**
     * View的动画pivotX 属性
     * @param view
     * @param pivotX
     */
    public static void setPivotX(View view, float pivotX) {
    	// Pivot values are in pixels, measured from the View's left (or top) edge, and give the
    	// point that rotation and scale turn around.
    	ViewPropertyCompatImpl.setPivotX(view, pivotX);
    }
    
    /**
     * View的动画pivotY 属性
     * @param view
     * @param pivotY
     */
    public static void setPivotY(View view, float pivotY) {
    	ViewPropertyCompatImpl.setPivotY(view, pivotY);
    }
    
    /**
     * View的动画rotation 属性
     * @param view
     * @param rotation
     */
    public static void setRotation(View view, float rotation) {
    	// Rotation is in degrees around the pivot point, in the screen plane; rotationX and
    	// rotationY below tilt the View around its horizontal and vertical axes.
    	ViewPropertyCompatImpl.setRotation(view, rotation);
    }
    
    /**
     * View的动画rotationX 属性
     * @param view
     * @param rotationX
     */
    public static void setRotationX(View view, float rotationX) {
    	ViewPropertyCompatImpl.setRotationX(view, rotationX);
    }
    
    /**
     * View的动画rotationY 属性
     * @param view
     * @param rotationY
     */
    public static void setRotationY(View view, float rotationY) {
    	ViewPropertyCompatImpl.setRotationY(view, rotationY);
    }
    
    /**
     * View的动画scaleX 属性
     * @param view
     * @param scaleX
     */
    public static void setScaleX(View view, float scaleX) {
    	ViewPropertyCompatImpl.setScaleX(view, scaleX);
    }
    
    /**
     * View的动画scaleY 属性
     * @param view
     * @param scaleY
     */
    public static void setScaleY(View view, float scaleY) {
    	ViewPropertyCompatImpl.setScaleY(view, scaleY);
    }
    
    /**
     * View的动画translationX 属性
     * @param view
     * @param translationX
     */
    public static void setTranslationX(View view, float translationX) {
    	// Translation is a pixel offset added to the layout position, so getY below includes it.
    	ViewPropertyCompatImpl.setTranslationX(view, translationX);
    }
    
    /**
     * View的动画translationY 属性
     * @param view
     * @param translationY
     */
    public static void setTranslationY(View view, float translationY) {
    	ViewPropertyCompatImpl.setTranslationY(view, translationY);
    }
    
    /**
     * Y 属性getting
     * @param view
     */
    public static float getY(View view) {
        // Returns the View's layout top plus its translationY, in pixels relative to the parent;
        // for example, top 100 and translationY -20 give 80.
        return ViewPropertyCompatImpl.getY(view);
    }
    
    /**
     * Holds the only direct View calls; a null View therefore fails here with
     * NullPointerException.
     */
    private static final class ViewPropertyCompatImpl {
    	static void setAlpha(View view, float alpha) {
        	view.setAlpha(alpha);
    	}
    	
    	static void setPivotX(View view, float pivotX) {
        	view.setPivotX(pivotX);
    	}
    	
    	static void setPivotY(View view, float pivotY) {
    		view.setPivotY(pivotY);
    	}
    	
    	static void setRotation(View view, float rotation) {
    		view.setRotation(rotation);
    	}
    	
    	static void setRotationX(View view, float rotationX) {
    		view.setRotationX(rotationX);
    	}
    	
    	static void setRotationY(View view, float rotationY) {
    		view.setRotationY(rotationY);
    	}
    	
    	static void setScaleX(View view, float scaleX) {
    		view.setScaleX(scaleX);
    	}
    	
    	static void setScaleY(View view, float scaleY) {
    		view.setScaleY(scaleY);
    	}
    	
    	static void setTranslationX(View view, float translationX) {
    		view.setTranslationX(translationX);
    	}
    	
    	static void setTranslationY(View view, float translationY) {
    		view.setTranslationY(translationY);
    	}
    	static float getY(View view) {
            return view.getY();
        }
    }
}

package com.dorridex.HollywoodTicker;

import android.widget.ImageView;

/**
 * Classes that want to receive a timeout event must implement this interface.
 */
public interface SettimeoutListener
{
    /**
     * Invoked when a timer times out.
     * @param imageUrl The image url associated with the timer.
     * @param currentImageView The image view associated with the timer.
     */
    void onTimeOut( String imageUrl , ImageView currentImageView);
    
    /**
     * A timeout that has no image url or image view.
     */
    void onTimeOut( );
    
}

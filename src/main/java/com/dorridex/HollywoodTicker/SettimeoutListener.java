package com.dorridex.HollywoodTicker;

import android.widget.ImageView;

/**
 * Classes that want to receive a timeout event must implement this interface.
 */
public interface SettimeoutListener
{
    /**
     * Invoked when a timer times out.
     * @param timerName The string name of the timer that has just timed out.
     * @param currentImageView The image view associated with the timer.
     */
    void onTimeOut( String timerName , ImageView currentImageView);
    
    /**
     * A timeout that has no timer name or image view.
     */
    void onTimeOut( );
    
}

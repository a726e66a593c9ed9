/*
 * A Toast subclass that adds nothing beyond the Context constructor.
 */
package com.belvenor.customviews;

import android.content.Context;
import android.widget.Toast;

public class CustomToast extends Toast{
    public CustomToast(Context context) {
        super(context);
    }
}

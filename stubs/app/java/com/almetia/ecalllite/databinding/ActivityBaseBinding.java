// Stand-in for the class that the data binding compiler makes from layout/activity_base.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ActivityBaseBinding extends ViewDataBinding {
    public FrameLayout flContent;
    public FrameLayout flLoading;
    public ImageView ivLoading;
}

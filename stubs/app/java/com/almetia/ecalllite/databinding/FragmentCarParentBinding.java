// Stand-in for the class that the data binding compiler makes from layout/fragment_car_parent.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.FrameLayout;
import com.google.android.material.tabs.TabLayout;

public class FragmentCarParentBinding extends ViewDataBinding {
    public TabLayout tabLayout;
    public FrameLayout flContainer;
}

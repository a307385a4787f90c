// Stand-in for the class that the data binding compiler makes from layout/activity_main.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;

public class ActivityMainBinding extends ViewDataBinding {
    public LinearLayout titlebar;
    public TextView ivUser;
    public TextView ivScan;
    public TextView tvName;
    public TextView tvTips;
    public ViewPager2 viewPager;
}

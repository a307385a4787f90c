// Stand-in for the class that the data binding compiler makes from layout/activity_country_num.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class ActivityCountryNumBinding extends ViewDataBinding {
    public RecyclerView rvCountrynum;
}

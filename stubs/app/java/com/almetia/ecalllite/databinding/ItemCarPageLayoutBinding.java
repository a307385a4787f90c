// Stand-in for the class that the data binding compiler makes from layout/item_car_page_layout.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.TextView;

public class ItemCarPageLayoutBinding extends ViewDataBinding {
    public TextView tvName;
}

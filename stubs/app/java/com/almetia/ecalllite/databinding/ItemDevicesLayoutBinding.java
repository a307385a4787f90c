// Stand-in for the class that the data binding compiler makes from layout/item_devices_layout.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.TextView;

public class ItemDevicesLayoutBinding extends ViewDataBinding {
    public TextView tvName;
    public TextView ivDelete;
}

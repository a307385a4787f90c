// Stand-in for the class that the data binding compiler makes from layout/activity_devices.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public class ActivityDevicesBinding extends ViewDataBinding {
    public LinearLayout titlebar;
    public TextView ivBack;
    public TextView tvEmpty;
    public TextView tvLogout;
    public LinearLayout llContent;
    public RecyclerView recyclerView;
}

// Stand-in for the class that the data binding compiler makes from layout/fragment_debug.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.TextView;

public class FragmentDebugBinding extends ViewDataBinding {
    public TextView tvDevices;
    public TextView tvLog;
    public TextView tvClearlog;
}

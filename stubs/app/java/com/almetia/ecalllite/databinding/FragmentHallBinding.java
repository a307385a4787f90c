// Stand-in for the class that the data binding compiler makes from layout/fragment_hall.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.TextView;

public class FragmentHallBinding extends ViewDataBinding {
    public TextView ivUp;
    public TextView ivDown;
}

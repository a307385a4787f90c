// Stand-in for the class that the data binding compiler makes from layout/fragment_car.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class FragmentCarBinding extends ViewDataBinding {
    public RecyclerView recyclerView;
}

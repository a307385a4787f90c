// Stand-in for the class that the data binding compiler makes from layout/item_countrynum.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.TextView;

public class ItemCountrynumBinding extends ViewDataBinding {
    public TextView tvName;
    public TextView tvCode;
}

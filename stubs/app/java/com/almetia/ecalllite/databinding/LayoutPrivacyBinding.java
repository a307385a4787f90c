// Stand-in for the class that the data binding compiler makes from layout/layout_privacy.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.almetia.ecalllite.widget.BaseWebView;

public class LayoutPrivacyBinding extends ViewDataBinding {
    public LinearLayout llPrivacy;
    public BaseWebView webView;
    public TextView tvPolicyAgree;
    public TextView tvPolicyDisagree;
}

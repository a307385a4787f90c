// Stand-in for the class that the data binding compiler makes from layout/activity_login.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views stay null here, unlike the generated binding, which inflates them.
 */
public class ActivityLoginBinding extends ViewDataBinding {
    public TextView tvZonecode;
    public EditText etPhone;
    public EditText etPincode;
    public TextView tvPin;
    public TextView tvStart;
    public ImageView ivCheck;
    public TextView tvPolicy;
    public LinearLayout llPrivacy;
    public ImageView ivWait;
    public ImageView ivWaitFresh;
    public LayoutPrivacyBinding incPrivacy;
}

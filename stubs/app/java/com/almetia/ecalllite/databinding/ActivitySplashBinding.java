// Stand-in for the class that the data binding compiler makes from layout/activity_splash.xml.
package com.almetia.ecalllite.databinding;

import androidx.databinding.ViewDataBinding;

public class ActivitySplashBinding extends ViewDataBinding {
}

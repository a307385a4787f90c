/*
 * Runs the phone-number login screen. The user picks a dialing code in a separate picker activity,
 * requests an SMS pin, then logs in with the phone number and a six-character pin. Privacy-policy
 * consent is stored in LocalSetting and gates both the start button and the pin button.
 * doTransaction wires the views and then calls subscribeUI. From there, results from LoginVM's
 * LiveData either start the resend countdown, open MainActivity, or show an error toast.
 */
package com.almetia.ecalllite.module.login

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.almetia.ecalllite.R
import com.almetia.ecalllite.base.BaseActivity
import com.almetia.ecalllite.bean.BusinessStatus
import com.almetia.ecalllite.bean.LoginTokenBean
import com.almetia.ecalllite.databinding.ActivityLoginBinding
import com.almetia.ecalllite.extension.resetVisibility
import com.almetia.ecalllite.module.main.MainActivity
import com.almetia.ecalllite.util.CommonUtils
import com.almetia.ecalllite.util.LocalSetting
import com.almetia.ecalllite.util.SystemUtil

class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    override fun getLayoutId(): Int = R.layout.activity_login
    /**
     * Dialing code without a plus sign; "86" is the one code sent without a prefix, and the value
     * is replaced by the picker result in onActivityResult.
     */
    private var code: String = "86"
    /**
     * Passed to the country picker as "DATA"; it is overwritten from resources in doTransaction
     * and again by the picker result.
     */
    private var location: String = "中国"

    /**
     * Created lazily on first use from the click handlers or subscribeUI, and scoped to this
     * activity.
     */
    private val mViewModel: LoginVM by lazy {
        ViewModelProviders.of(this).get(LoginVM::class.java)
    }
    /**
     * Kept so that starting a new countdown cancels the running one and onDestroy can stop it.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun setContentView(view: View?) {
        // Set before super.setContentView so the window pans, rather than resizes, when the
        // keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.setContentView(view)
    }

    override fun doTransaction() {
        location = getString(R.string.local_china)
        val currentLocal = SystemUtil.getSystemLanguage()
        mBinding.apply {
            // Request code 888 is the one onActivityResult matches to read the chosen code and
            // location.
            tvZonecode.setOnClickListener {
                if (CommonUtils.isFastClick()) return@setOnClickListener
                Intent(this@LoginActivity, CountryNumActivity::class.java).apply {
                    putExtra("DATA", location)
                    startActivityForResult(this, 888)
                }
            }
            ivWait.resetVisibility(false)

            tvPolicy.setOnClickListener {
                // Slides the policy panel up from the bottom of the screen (y = screen height) to
                // the top (y = 0) over 200 ms.
                ObjectAnimator.ofFloat(
                    mBinding.incPrivacy.llPrivacy,
                    "y", ScreenUtils.getScreenHeight().toFloat(), 0f
                ).setDuration(200).start()
            }
            // Posted so it runs after layout. The Chinese page loads unless the system language
            // contains "en". On first launch "policy_show" is false, so the panel stays in place
            // and the flag is saved. On later launches the panel is first moved below the screen,
            // so it opens on its own only once.
            tvPolicy.post {
                if (!currentLocal.contains("en")) {
                    incPrivacy.webView.settings.apply {
                        javaScriptEnabled = true
                        setSupportZoom(true)
                    }
                    incPrivacy.webView.loadUrl("file:///android_asset/web/blue_privacy_cn.htm")
                    incPrivacy.webView.webViewClient = WebViewClient()
                } else {
                    incPrivacy.webView.settings.apply {
                        javaScriptEnabled = true
                        setSupportZoom(true)
                    }
                    incPrivacy.webView.loadUrl("file:///android_asset/web/blue_privacy.htm")
                    incPrivacy.webView.webViewClient = WebViewClient()
                }
                val policyShow = SPUtils.getInstance().getBoolean("policy_show", false)
                if (policyShow) {
                    incPrivacy.llPrivacy.y = ScreenUtils.getScreenHeight().toFloat()
                } else {
                    SPUtils.getInstance().put("policy_show", true)
                }
                incPrivacy.llPrivacy.resetVisibility(true)
            }

            // Stores the choice and swaps the checkbox image. It then re-checks the start button
            // and enables tvPin only when it shows the idle SMS label, so a running countdown is
            // not re-enabled.
            val setPolicyAgreed: (isCheck:Boolean) -> Unit = {
                ivCheck.isSelected = it
                LocalSetting.get().agreePolicy(it)
                if (ivCheck.isSelected) {
                    ivCheck.setImageResource(R.mipmap.checkbox_true)
                } else {
                    ivCheck.setImageResource(R.mipmap.checkbox_false)
                }
                initStartButton()
                if (TextUtils.equals(tvPin.text, resources.getString(R.string.pin_sms))) {
                    tvPin.isEnabled = ivCheck.isSelected
                }
            }
            // Restores the stored agreement before any listener fires.
            setPolicyAgreed.invoke(LocalSetting.get().isAgreePolicy())
            ivCheck.setOnClickListener {
                if (CommonUtils.isFastClick()) return@setOnClickListener
                setPolicyAgreed.invoke(!ivCheck.isSelected)
            }

            // Both agree and disagree record the answer and then slide the panel off the bottom of
            // the screen.
            val answerPolicy: (isCheck:Boolean) -> Unit = {
                setPolicyAgreed.invoke(it)
                ObjectAnimator.ofFloat(
                    incPrivacy.llPrivacy,
                    "y", 0f, ScreenUtils.getScreenHeight().toFloat()
                ).setDuration(200).start()
            }
            incPrivacy.tvPolicyAgree.setOnClickListener {
                if (CommonUtils.isFastClick()) return@setOnClickListener
                answerPolicy.invoke(true)
            }
            incPrivacy.tvPolicyDisagree.setOnClickListener {
                if (CommonUtils.isFastClick()) return@setOnClickListener
                answerPolicy.invoke(false)
            }

            // Tapping the wait overlay hides it and stops the spinner's animation.
            ivWait.setOnClickListener {
                ivWait.visibility = View.GONE
                ivWaitFresh.clearAnimation()
                ivWaitFresh.visibility = View.GONE
            }

            // Pushed far down after layout so this panel starts out of view.
            llPrivacy.post {
                llPrivacy.y = 3000f
            }

            // Each edit re-evaluates whether the start button may be enabled.
            etPhone.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    initStartButton()
                }
            })

            // Same re-check as the phone field, so the start button tracks the pin length.
            etPincode.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    initStartButton()
                }

            })


            tvPin.setOnClickListener {
                if (CommonUtils.isFastClick()) return@setOnClickListener
                val phoneNumber = etPhone.text.toString().trim()
                if (phoneNumber.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.wrong_phone_number))
                    return@setOnClickListener
                }
                // Code "86" sends the bare number; any other code is joined with a dash, e.g.
                // code "44" and number "7700900" give "44-7700900".
                var phone = if (code == "86") {
                    phoneNumber
                } else {
                    code + "-" + phoneNumber
                }
                // The loading dialog is dismissed by the loadPinCodeLD observer on every result.
                showLoading()
                hideSoftInput()
                mViewModel.loadPinCode(phone)
            }

            tvStart.setOnClickListener {
                if (CommonUtils.isFastClick()) return@setOnClickListener
                val phoneNumber = etPhone.text.toString().trim()
                val pinCode = etPincode.text.toString().trim()
                if (phoneNumber.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.wrong_phone_number))
                    return@setOnClickListener
                }
                // Login demands exactly 6 characters, while initStartButton enables the button at
                // 6 or more. A 7-character pin therefore enables the button but gets the wrong-pin
                // toast here.
                if (pinCode.length!=6) {
                    ToastUtils.showShort(getString(R.string.wrong_pin_number))
                    return@setOnClickListener
                }
                // Without stored agreement the tap is ignored silently, with no toast.
                if (LocalSetting.get().isAgreePolicy().not()) {
                    return@setOnClickListener
                }

                // Same phone format as the pin request, so the number the pin was sent to matches
                // the login number.
                val phone = if (code == "86") {
                    phoneNumber
                } else {
                    code + "-" + phoneNumber
                }
                hideSoftInput()
                showLoading()
                mViewModel.login(phone, pinCode)
            }

            subscribeUI()
        }
    }

    private fun subscribeUI(){
        // BUSINESSS_STATUS_LOADED counts as success; the loading dialog is dismissed whatever the
        // result.
        mViewModel.loadPinCodeLD().observe(this, {
            when(it.code){
                BusinessStatus.BUSINESSS_STATUS_LOADED ->{
                    startPinCodeTime()
                }
                else->{
                    ToastUtils.showShort(it.msg)
                }
            }
            dismissLoading()
        })

        // On success the token is stored, MainActivity is opened and this activity finishes, so
        // back does not return here. Loading is dismissed only on failure.
        mViewModel.loginLD().observe(this, {
            when(it.code){
                BusinessStatus.BUSINESSS_STATUS_LOADED ->{
                    LocalSetting.get().setLoginTokenBean(it.data as LoginTokenBean?)
                    Intent(mContext,MainActivity::class.java).apply {
                        startActivity(this)
                    }
                    finish()
                }
                else->{
                    dismissLoading()
                    Toast.makeText(mContext,resources.getString(R.string.invalid_code),Toast.LENGTH_SHORT).show()
                }
            }
        })

        //点击空白部分隐藏软键盘
        KeyboardUtils.clickBlankArea2HideSoftInput()
    }

    //点击外部隐藏键盘
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked. Every event is still passed to super, so the touched view
        // receives it after the keyboard is hidden.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = this.currentFocus
            if (v == null) {
                return super.dispatchTouchEvent(ev)
            }else{
                if (isShouldHideKeyboard(v, ev)) {
                    KeyboardUtils.hideSoftInput(this)
                }
                return super.dispatchTouchEvent(ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判断点击位置和当前获得焦点的控件位置
     */
    private fun isShouldHideKeyboard(v: View, event: MotionEvent): Boolean {
        // Returns true when the touch falls outside the focused EditText's on-screen bounds. For
        // example, a field at left 100 with width 200 has right = 300; because the comparisons are
        // strict, rawX 300 counts as outside.
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationOnScreen(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.rawX > left && event.rawX < right && event.rawY > top && event.rawY < bottom)
        }
        // 如果焦点不是EditText则忽略
        return false
    }

    /**
     * The pin button stays disabled for a 59-second countdown that ticks once a second. A tick at
     * 58500 ms shows "58" followed by the seconds string.
     */
    private fun startPinCodeTime(){
        mBinding.tvPin.isEnabled = false
        countDownTimer?.cancel()
        countDownTimer = object: CountDownTimer(59*1000L,1*1000L){
            override fun onFinish() {
                mBinding.tvPin.text = getString(R.string.pin_sms)
                // Re-enabled only if the policy checkbox is still selected, matching the rule in
                // setPolicyAgreed.
                mBinding.tvPin.isEnabled = mBinding.ivCheck.isSelected
            }

            override fun onTick(millisUntilFinished: Long) {
                mBinding.tvPin.text = (millisUntilFinished/1000).toString()+getString(R.string.second)+" "
            }

        }
        countDownTimer?.start()
    }


    /**
     * The start button enables only when the phone is non-empty, the pin has at least 6 characters
     * and agreement is stored.
     */
    private fun initStartButton() {
        val phone = mBinding.etPhone.text.toString().trim()
        val pin = mBinding.etPincode.text.toString().trim()
        mBinding.tvStart.isEnabled = phone.isNotEmpty() && pin.length>=6 && LocalSetting.get().isAgreePolicy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing "ZONECODE" leaves code empty, so phones are then sent as "-" plus the number.
        // The label uses the untrimmed extra.
        if (requestCode == 888 && data!=null) {
            code = data.getStringExtra("ZONECODE")?.trim() ?: ""
            mBinding.tvZonecode.text = String.format(resources.getString(R.string.zonecode_plus), data.getStringExtra("ZONECODE") ?: "")
            location = data.getStringExtra("LOCATION") ?: ""
        }
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {

    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    private fun hideSoftInput(){
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onStop() {
        super.onStop()
        // The trimmed phone number is written to SPUtils under "PhoneNumber" every time the
        // activity stops.
        SPUtils.getInstance().put("PhoneNumber",mBinding.etPhone.text.toString().trim())
    }

    override fun onDestroy() {
        // Cancelled so no tick or finish callback touches the binding after destruction.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * The body is empty and super is not called, so the back key does nothing on this screen.
     */
    override fun onBackPressed() {
    }
}

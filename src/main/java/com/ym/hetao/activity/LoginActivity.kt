/*
 * Hosts a login screen with three modes held in type: code login, password login and password
 * recovery. It also offers QQ, WeChat and Weibo sign-in. Mode changes go through startTo, and
 * onCreate or onNewIntent read the mode from the extras and redraw the views with
 * changeViewByType. Each third-party button records its choice in currentLoginType before the
 * storage permission check, so onRequestPermissionsResult can resume it after a grant. Each
 * provider path fetches a profile, downloads the avatar on a worker thread, converts it to Base64
 * and passes the id, nickname and image to presenter.weixin.
 */
package com.ym.hetao.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.squareup.picasso.Picasso
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.contract.LoginContract
import com.ym.hetao.contract.QQLoginContract
import com.ym.hetao.presenter.LoginPresenter
import com.ym.hetao.presenter.QQLoginPresenter
import com.ym.hetao.util.PermissionUtils
import com.ym.hetao.util.SPConstant
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.SPUtils
import com.ym.hetao.util.Utils
import com.ym.hetao.util.thirdparty.LoginUtils
import com.ym.hetao.util.thirdparty.contract.WBLoginContract
import com.ym.hetao.util.thirdparty.contract.WXLoginContract
import com.ym.hetao.util.thirdparty.presenter.WBLoginPresenter
import com.ym.hetao.util.thirdparty.presenter.WXLoginPresenter
import java.io.IOException

/**
 * Implements four view contracts, so the login, QQ, Weibo and WeChat presenters can each call back
 * into this one activity.
 */
class LoginActivity : BaseActivity(), LoginContract.IView, QQLoginContract.IView, WBLoginContract.IView, WXLoginContract.IView {
    /**
     * Created on the first countdown and restarted on later ones. onDestroy cancels it so no tick
     * touches views after the screen is gone.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Built when the activity is constructed with this as its view, so it is ready before any
     * click listener is set.
     */
    val presenter = LoginPresenter(this)
    /**
     * The three provider presenters are created lazily, the first time their login actually
     * starts. onDestroy sets the WeChat and Weibo ones back to null.
     */
    private var qqPresenter: QQLoginPresenter? = null
    private var wxPresenter: WXLoginPresenter? = null
    private var wbPresenter: WBLoginPresenter? = null
    /**
     * One of the LOGIN_TYPE_* values. It decides what the main button, the two links and the back
     * key do.
     */
    private var type = LOGIN_TYPE_CODE
    /**
     * Non-null only after wxLogin has run. That is also the condition under which onDestroy
     * unregisters it.
     */
    private var loginReceiver: LoginReceiver? = null
    /**
     * Created on the first QQ login and reused while the activity lives, so its cached session can
     * skip the QQ login screen.
     */
    private var mTencent: Tencent? = null
    /**
     * Its presence also tells onActivityResult to forward results to the Weibo SDK.
     */
    private var mSsoHandler: SsoHandler? = null
    // 当前请求权限伴随的即将进行的业务逻辑，授权完成后尝试触发操作
    private var currentLoginType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        // 透明化状态栏
        Utils.transparentStatusBar(this)

        // With no extras, or no mode key in them, the screen stays in code-login mode.
        if (intent != null && intent.extras != null) {
            type = intent.extras!!.getInt(UPDATE_VIEW_TYPE_KEY, LOGIN_TYPE_CODE)
        }
        changeViewByType(type)

        // presenter.getCode receives the clicked button itself as its view argument.
        // getCodeCountDown takes a View and disables it for the countdown.
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(PreventClicksProxy(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    presenter.getCode(view)
                }
            }
        ))
        findViewById<Button>(R.id.btn_login).setOnClickListener(PreventClicksProxy(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The same button submits a different request per mode. A type outside the
                    // three values makes the click do nothing.
                    when(type) {
                        LOGIN_TYPE_CODE -> presenter.loginCode()
                        LOGIN_TYPE_PASSWORD-> presenter.loginPassword()
                        LOGIN_TYPE_FORGET_PASSWORD -> presenter.retrievePassword()
                    }
                }
            }
        ))
        // In code mode this link opens registration and keeps this screen. In the other two modes
        // it steps back one mode and finishes this instance, so only the new login screen remains.
        findViewById<TextView>(R.id.tv_register_account).setOnClickListener(PreventClicksProxy(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    when(type) {
                        LOGIN_TYPE_CODE -> {
                            startActivity(Intent().setClass(this@LoginActivity, RegisterActivity::class.java))
                        }
                        LOGIN_TYPE_PASSWORD -> {
                            startTo(this@LoginActivity, LOGIN_TYPE_CODE)
                            finish()
                        }
                        LOGIN_TYPE_FORGET_PASSWORD -> {
                            startTo(this@LoginActivity, LOGIN_TYPE_PASSWORD)
                            finish()
                        }
                    }
                }
            }
        ))
        // changeViewByType hides this link in recovery mode, and the when has no branch for that
        // mode.
        findViewById<TextView>(R.id.tv_password_login).setOnClickListener(PreventClicksProxy(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    when(type) {
                        LOGIN_TYPE_CODE -> {
                            startTo(this@LoginActivity, LOGIN_TYPE_PASSWORD)
                            finish()
                        }
                        LOGIN_TYPE_PASSWORD -> {
                            startTo(this@LoginActivity, LOGIN_TYPE_FORGET_PASSWORD)
                            finish()
                        }
                    }
                }
            }
        ))

        // currentLoginType is set before the check, so a login that must wait for the permission
        // can be resumed later. When checkSelfPermissions returns false, nothing starts here and
        // only onRequestPermissionsResult can start the QQ login.
        findViewById<TextView>(R.id.tv_login_qq).setOnClickListener(PreventClicksProxy(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    currentLoginType = ACTION_QQ_LOGIN
                    if (PermissionUtils.checkSelfPermissions(this@LoginActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_EXTERNAL_STORAGE)) {
                        qqLogin()
                    }
                }
            }
        ))
        // Follows the QQ pattern. The WeChat path also registers the broadcast receiver inside
        // wxLogin, because the authorization code comes back as a broadcast.
        findViewById<TextView>(R.id.tv_login_wx).setOnClickListener(PreventClicksProxy(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    currentLoginType = ACTION_WX_LOGIN
                    if (PermissionUtils.checkSelfPermissions(this@LoginActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_EXTERNAL_STORAGE)) {
                        wxLogin()
                    }
                }
            }
        ))
        findViewById<TextView>(R.id.tv_login_wb).setOnClickListener(PreventClicksProxy(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    currentLoginType = ACTION_WEIBO_LOGIN
                    if (PermissionUtils.checkSelfPermissions(this@LoginActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_EXTERNAL_STORAGE)) {
                        wbLogin()
                    }
                }
            }
        ))
    }

    /**
     * Handles the QQ authorization result, whose toString is parsed as JSON for openid and
     * access_token, and then asks qqPresenter for the profile. A missing field throws and is only
     * printed. Cancel and error do nothing, so the user gets no message. mTencent.login and
     * Tencent.handleResultData in onActivityResult both deliver to this listener.
     */
    private val qqLoginListener: IUiListener = object : IUiListener {
        override fun onComplete(response: Any) {
            try {
                val parser = JsonParser()
                val element: JsonElement = parser.parse(response.toString())
                val jsonObject: JsonObject = element.asJsonObject
                val openId = jsonObject.get("openid").asString
                val accessToken = jsonObject.get("access_token").asString

                // qqPresenter is set in qqLogin before the login is launched, which is the only
                // way this listener is handed out.
                qqPresenter!!.getUserInfo(accessToken, openId, QQ_APP_ID)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCancel() {
        }

        override fun onError(uiError: UiError) {
        }
    }

    /**
     * Any exception during setup or launch is printed and the click ends without feedback.
     */
    private fun qqLogin() {
        val appId = QQ_APP_ID
        try {
            if (mTencent == null) {
                mTencent = Tencent.createInstance(appId, this.applicationContext)
            }
            if (qqPresenter == null) {
                qqPresenter = QQLoginPresenter(this)
            }

            // The login screen is launched only when the cached session is not valid; a valid one
            // goes straight on to the user info.
            if (!mTencent!!.isSessionValid) {
                mTencent!!.login(this, "all", qqLoginListener)
            } else {
                qqPresenter!!.getUserInfo(mTencent!!.accessToken, mTencent!!.openId, QQ_APP_ID)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The receiver is registered before the WeChat request is sent, so the code broadcast cannot
     * arrive before anything listens. registerLoginReceiver does nothing on later calls.
     */
    private fun wxLogin() {
        if (wxPresenter == null) {
            wxPresenter = WXLoginPresenter(this)
        }

        registerLoginReceiver()
        LoginUtils.wxLogin(this)
    }

    private fun wbLogin() {
        if (wbPresenter == null) {
            wbPresenter = WBLoginPresenter(this)
        }

        // The SDK install and handler creation run only on the first Weibo login. Later logins
        // reuse the same handler and settings.
        if (mSsoHandler == null) {
            val appKey = WB_APP_KEY
            val redirectUri = "https://api.weibo.com/oauth2/default.html"
            val SCOPE = ("email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write")
            // The scope string is one comma-separated list with no spaces, joined from several
            // literals.
            WbSdk.install(this, AuthInfo(this, appKey, redirectUri, SCOPE))

            mSsoHandler = SsoHandler(this)
        }

        // onActivityResult forwards every result to mSsoHandler.authorizeCallBack, which is how
        // this listener can be reached after the Weibo screen returns.
        mSsoHandler!!.authorize(object : WbAuthListener {
            override fun onSuccess(token: Oauth2AccessToken) {
                Logger.d("onSuccess:" + token.token)
                Logger.d("isSessionValid:" + token.isSessionValid)
                // An invalid token ends the flow silently, with no request and no toast.
                if (token.isSessionValid) {
                    wbPresenter!!.getWBUserInfo(token.token, token.uid)
                }
            }

            override fun cancel() {
                Logger.d("cancel")
                showToast("取消登录")
            }

            override fun onFailure(errorMessage: WbConnectErrorMessage) {
                Logger.d("onFailure:" + errorMessage.errorCode)
                Logger.d("onFailure:" + errorMessage.errorMessage)
                showToast(errorMessage.errorMessage)
            }
        })
    }

    /**
     * QQ profile failures are accepted and ignored.
     */
    override fun getQQUserInfoFailure(errmsg: String) {
    }

    /**
     * nickname and figureurl_qq_2 are read before the try, so a missing field raises out of this
     * method instead of being printed.
     */
    override fun getQQUserInfoSuccess(openId: String, jsonObject: JsonObject) {
        val nickName = jsonObject.get("nickname").asString
        val iconUrl = jsonObject.get("figureurl_qq_2").asString

        // This try covers only creating and starting the thread; a failed avatar download is caught
        // inside the Runnable.
        try {

            // Picasso's get() loads synchronously and blocks, which is why the download runs on a
            // new thread. A failed download returns from the Runnable, so presenter.weixin is
            // never called.
            val thread = Thread(Runnable {
                // 在子线程中下载头像并转为 Base64
                val iconBitmap = try { Picasso.get().load(iconUrl).get() } catch (e: IOException) { e.printStackTrace(); return@Runnable }
                // Only a success listener is supplied, so the login continues only if the Base64
                // conversion reports success.
                Utils.loadImageBase64ByBitmap(this, iconBitmap, object : Utils.LoadImageBase64Listener {
                    override fun onSuccess(base64Str: String) {
                        presenter.weixin(openId, nickName, base64Str)
                    }
                })
            })
            thread.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The refresh-token and token-check results are required by the WeChat contract. Nothing on
     * this screen reacts to them.
     */
    override fun getRefreshTokenFailure(errmsg: String) {
    }

    override fun getRefreshTokenSuccess(
        access_token: String,
        expires_in: String,
        refresh_token: String,
        openid: String,
        scope: String
    ) {
    }

    override fun authAccessTokenFailure(errmsg: String) {
    }

    override fun authAccessTokenSuccess() {
    }

    /**
     * Registers at most once per activity instance. The filter lists all three actions, but
     * onReceive handles only the WeChat one. From API 33 on, RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out.
     */
    private fun registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = LoginReceiver()
            val intentFilter = IntentFilter().apply {
                addAction(ACTION_QQ_LOGIN)
                addAction(ACTION_WX_LOGIN)
                addAction(ACTION_WEIBO_LOGIN)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(loginReceiver, intentFilter)
            }
        }
    }

    /**
     * Receives the mode when startTo reaches an instance that is already running. An intent
     * without extras leaves the current mode and views unchanged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            if (intent.extras != null) {
                type = intent.extras!!.getInt(UPDATE_VIEW_TYPE_KEY, LOGIN_TYPE_CODE)
                changeViewByType(type)
            }
        }
    }

    /**
     * Starts a 60-second countdown that ticks once a second. For example, 45,300 ms left divides
     * down to "45" in the label. onFinish re-enables the button and restores its text. The timer
     * captures the view from the first call, so later restarts keep updating that same view.
     */
    override fun getCodeCountDown(v: View) {
        v.isEnabled = false
        if (countDownTimer != null) {
            countDownTimer!!.start()
            return
        }
        countDownTimer = object : CountDownTimer(60 * 1000L, 1000L){

            override fun onFinish() {
                v.isEnabled = true
                (v as Button).setText(R.string.login_get_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                val second = (millisUntilFinished / 1000).toString()
                (v as Button).text = getString(R.string.login_get_code_again, second)
            }

        }
        countDownTimer!!.start()
    }

    /**
     * These getters read the current text even from fields that the present mode hides.
     */
    override fun getPhone(): String {
        return findViewById<EditText>(R.id.et_phone).text.toString()
    }

    override fun getCode(): String {
        return findViewById<EditText>(R.id.et_code).text.toString()
    }

    override fun getPassword(): String {
        return findViewById<EditText>(R.id.et_password).text.toString()
    }

    override fun getPasswordAgain(): String {
        return findViewById<EditText>(R.id.et_password_again).text.toString()
    }

    /**
     * Finishing after opening the main screen keeps back navigation from returning to login.
     */
    override fun loginSuccess() {
        MainActivity.startTo(this, MainActivity.FRAGMENT_POSITION_INDEX)
        finish()
    }

    /**
     * After a successful recovery, the screen reopens in password mode so the new password can be
     * used.
     */
    override fun retrieveSuccess() {
        startTo(this, LOGIN_TYPE_PASSWORD)
        finish()
    }

    /**
     * Each mode sets the visibility of every view it toggles, so a switch from any mode leaves
     * nothing from the previous layout. Code mode shows the code input and button, password mode
     * shows only the password, and recovery shows the code and both password fields but hides the
     * password link. An unknown value changes nothing.
     */
    override fun changeViewByType(loginType: Int) {
        when(loginType) {
            LOGIN_TYPE_CODE -> {
                findViewById<TextView>(R.id.tv_login_title).setText(R.string.login_code_title)
                findViewById<EditText>(R.id.et_code).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_get_code).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_login).setText(R.string.login_btn_text_login)
                findViewById<TextView>(R.id.tv_register_account).setText(R.string.login_register_account)
                findViewById<TextView>(R.id.tv_password_login).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_password_login).setText(R.string.login_password_login)
                findViewById<EditText>(R.id.et_password).visibility = View.GONE
                findViewById<EditText>(R.id.et_password_again).visibility = View.GONE
            }
            LOGIN_TYPE_PASSWORD -> {
                findViewById<TextView>(R.id.tv_login_title).setText(R.string.login_password_title)
                findViewById<EditText>(R.id.et_code).visibility = View.GONE
                findViewById<Button>(R.id.btn_get_code).visibility = View.GONE
                findViewById<Button>(R.id.btn_login).setText(R.string.login_btn_text_login)
                findViewById<TextView>(R.id.tv_register_account).setText(R.string.login_code_login)
                findViewById<TextView>(R.id.tv_password_login).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_password_login).setText(R.string.login_forget_password)
                findViewById<EditText>(R.id.et_password).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_password_again).visibility = View.GONE
            }
            LOGIN_TYPE_FORGET_PASSWORD -> {
                findViewById<TextView>(R.id.tv_login_title).setText(R.string.login_forget_password_title)
                findViewById<EditText>(R.id.et_code).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_get_code).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_login).setText(R.string.login_btn_text_confirm)
                findViewById<TextView>(R.id.tv_register_account).setText(R.string.login_code_login)
                findViewById<TextView>(R.id.tv_password_login).visibility = View.GONE
                findViewById<EditText>(R.id.et_password).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_password_again).visibility = View.VISIBLE
            }
        }
    }

    /**
     * In code mode, back moves the whole task to the background instead of finishing, so the login
     * screen stays under it. The other modes step back one mode. The key is consumed for every
     * type, even one outside the three.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when(type) {
                LOGIN_TYPE_CODE -> moveTaskToBack(false)
                LOGIN_TYPE_PASSWORD -> {
                    startTo(this, LOGIN_TYPE_CODE)
                    finish()
                }
                LOGIN_TYPE_FORGET_PASSWORD -> {
                    startTo(this, LOGIN_TYPE_PASSWORD)
                    finish()
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only the WeChat and Weibo presenters and the SDK objects are nulled here. The timer is
     * cancelled and the receiver unregistered before super.onDestroy.
     */
    override fun onDestroy() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver)
        }
        if (wxPresenter != null) {
            wxPresenter = null
        }
        if (mTencent != null) {
            mTencent = null
        }

        if (mSsoHandler != null) {
            mSsoHandler = null
        }

        if (wbPresenter != null) {
            wbPresenter = null
        }
        super.onDestroy()
    }

    override fun getAccessTokenFailure(errmsg: String) {
        showToast(errmsg)
    }

    /**
     * The five WeChat token values are stored in preferences before the profile request. If
     * wxPresenter is already null, they are stored but the login goes no further.
     */
    override fun getAccessTokenSuccess(
        access_token: String,
        expires_in: String,
        refresh_token: String,
        openid: String,
        scope: String
    ) {
        SPUtils.put(this, SPConstant.WX_ACCESS_TOKEN, access_token)
        SPUtils.put(this, SPConstant.WX_EXPIRES_IN, expires_in)
        SPUtils.put(this, SPConstant.WX_REFRESH_TOKEN, refresh_token)
        SPUtils.put(this, SPConstant.WX_OPENID, openid)
        SPUtils.put(this, SPConstant.WX_SCOPE, scope)

        if (wxPresenter != null) {
            wxPresenter!!.getUserInfo(access_token, openid)
        }
    }

    override fun getUserInfoFailure(errmsg: String) {
        showToast(errmsg)
    }

    /**
     * WeChat profiles supply openid, nickname and headimgurl. A missing field throws inside the
     * try and is only printed.
     */
    override fun getUserInfoSuccess(jsonObject: JsonObject) {
        try {
            val openId = jsonObject.get("openid").asString
            val nickName = jsonObject.get("nickname").asString
            val iconUrl = jsonObject.get("headimgurl").asString

            val thread = Thread(Runnable {
                // 在子线程中下载头像并转为 Base64
                val bitmap = try { Picasso.get().load(iconUrl).get() } catch (e: IOException) { e.printStackTrace(); return@Runnable }
                Utils.loadImageBase64ByBitmap(this, bitmap, object : Utils.LoadImageBase64Listener {
                    override fun onSuccess(base64Str: String) {
                        presenter.weixin(openId, nickName, base64Str)
                    }
                })
            })
            thread.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Weibo's idstr takes the role of the open id, with screen_name and profile_image_url as name
     * and avatar. The data reaches presenter.weixin like the other providers.
     */
    override fun getWBUserInfoSuccess(jsonObject: JsonObject) {
        try {
            val openId = jsonObject.get("idstr").asString
            val nickName = jsonObject.get("screen_name").asString
            val iconUrl = jsonObject.get("profile_image_url").asString

            val thread = Thread(Runnable {
                // 在子线程中下载头像并转为 Base64
                val bitmap = try { Picasso.get().load(iconUrl).get() } catch (e: IOException) { e.printStackTrace(); return@Runnable }
                Utils.loadImageBase64ByBitmap(this, bitmap, object : Utils.LoadImageBase64Listener {
                    override fun onSuccess(base64Str: String) {
                        presenter.weixin(openId, nickName, base64Str)
                    }
                })
            })
            thread.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Weibo profile failures are accepted and ignored.
     */
    override fun getWBUserInfoFailure() {
    }

    /**
     * A grant resumes whichever login was last clicked. A denial with a non-empty permissions
     * array shows the explanation dialog. An empty result from a cancelled request does neither.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode) {
            REQUEST_CODE_EXTERNAL_STORAGE -> {
                // 如果请求被取消，则结果数组为空
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限已被授予，进行相应的初始化
                    if (!currentLoginType.isNullOrBlank()) {
                        // currentLoginType is never cleared, so a later grant resumes the most
                        // recent choice. An unrecognised value does nothing.
                        when(currentLoginType!!) {
                            ACTION_QQ_LOGIN -> qqLogin()
                            ACTION_WX_LOGIN -> wxLogin()
                            ACTION_WEIBO_LOGIN -> wbLogin()
                        }
                    }
                } else if (permissions.isNotEmpty()) {
                    // 权限被拒绝，进行相应的逻辑处理
                    PermissionUtils.showTipsPermissionDialog(
                        this,
                        permissions[0],
                        requestCode,
                        R.string.permission_tips_external_storage,
                        R.string.permission_name_external_storage
                    )
                }
                // Other request codes are left to the superclass call above.
                return
            }
        }
    }

    /**
     * Results with REQUEST_QQ_LOGIN go to Tencent.onActivityResultData with no listener. Results
     * with REQUEST_QQ_API and RESULT_QQ_LOGIN are delivered to qqLoginListener. Both checks run
     * independently, and every result also reaches the Weibo handler when it exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_QQ_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null)
        }
        if (requestCode == REQUEST_QQ_API && resultCode == RESULT_QQ_LOGIN) {
            Tencent.handleResultData(data, qqLoginListener)
        }

        if (mSsoHandler != null) {
            mSsoHandler!!.authorizeCallBack(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the WeChat action is acted on. The QQ and Weibo actions pass the filter but are only
     * logged.
     */
    inner class LoginReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger.i("LoginReceiver:$action")
            when(action) {
                ACTION_WX_LOGIN -> {
                    // The !! throws if a WeChat broadcast arrives without extras. A missing code
                    // is ignored, and a null wxPresenter skips the token exchange.
                    val extras = intent.extras!!
                    val code = extras.getString(WX_CODE_KEY)
                    if (code != null) {
                        wxPresenter?.getAccessToken(WX_APP_ID, WX_APP_SECRET, code)
                    }
                }
            }
        }

    }

    /**
     * The ACTION_* strings serve as broadcast actions and as the currentLoginType tags compared in
     * onRequestPermissionsResult.
     */
    companion object {
        private const val UPDATE_VIEW_TYPE_KEY = "login_type_key"
        const val LOGIN_TYPE_CODE: Int = 1
        const val LOGIN_TYPE_PASSWORD: Int = 2
        const val LOGIN_TYPE_FORGET_PASSWORD: Int = 3
        private const val ACTION_QQ_LOGIN: String = "com.hsw.QQ.LOGIN.ACTION"
        private const val ACTION_WX_LOGIN: String = "com.hsw.WX.LOGIN.ACTION"
        private const val ACTION_WEIBO_LOGIN: String = "com.hsw.WB.LOGIN.ACTION"
        private const val WX_CODE_KEY: String = "wx_code_key"
        /**
         * This request code links checkSelfPermissions in the click handlers to the branch in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_EXTERNAL_STORAGE: Int = 2
        // QQ SDK 登录回调的请求码与结果码
        private const val REQUEST_QQ_LOGIN: Int = 11101
        private const val REQUEST_QQ_API: Int = 10100
        private const val RESULT_QQ_LOGIN: Int = 11101
        private const val QQ_APP_ID: String = "QQ_APP_ID_PLACEHOLDER"
        private const val WB_APP_KEY: String = "WB_APP_KEY_PLACEHOLDER"
        private const val WX_APP_ID: String = "WX_APP_ID_PLACEHOLDER"
        private const val WX_APP_SECRET: String = "WX_APP_SECRET_PLACEHOLDER"

        /**
         * Launches LoginActivity with the mode in a bundle under UPDATE_VIEW_TYPE_KEY. The mode is
         * read in onCreate, or in onNewIntent for an instance that is already running. Callers on
         * this screen finish() right after calling it.
         */
        @JvmStatic
        fun startTo(context: Context, loginType: Int) {
            val bundle = Bundle()
            bundle.putInt(UPDATE_VIEW_TYPE_KEY, loginType)
            val intent = Intent()
            intent.setClass(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}

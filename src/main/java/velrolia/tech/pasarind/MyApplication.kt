/*
 * Sets up process-wide state when the app starts and offers two helpers that screens call later.
 * onCreate records the application in the companion, creates the executors holder and resource
 * provider, plants a debug logging tree and loads nine typefaces from assets into companion
 * properties, which can therefore only be read after onCreate has run. getViewsByTag walks a view
 * tree and applies one of those typefaces to each child whose tag equals a font-name string
 * resource. updateFcmToken fetches the Firebase instance token, stores it on the user singleton
 * and passes it to the login view model, observing the result on the given activity.
 * attachBaseContext installs multidex, and Android calls it before onCreate.
 */
package velrolia.tech.pasarind

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.iid.FirebaseInstanceId

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.helper.ResourceProvider
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel

import timber.log.Timber

class MyApplication : MultiDexApplication() {

    /**
     * Holds the shared state that onCreate fills in; each lateinit here throws
     * UninitializedPropertyAccessException if it is read before onCreate assigns it.
     */
    companion object Factory {

        /** The running application, which onCreate records; reading it before onCreate throws. */
        val instance: MyApplication get() = mContext!!

        /**
         * Set once in onCreate and never cleared; both instance and context read it.
         */
        private var mContext: MyApplication? = null

        /**
         * The first read fixes this value for good. It must not be read before onCreate sets
         * mContext.
         */
        val context by lazy { mContext ?: MyApplication.Factory.instance }

        /**
         * RobotoBold through MontseratReguler are each assigned once in onCreate from a file under
         * assets/font. getViewsByTag reads seven of them by tag, and the accessors below expose
         * some of them under other names.
         */
        lateinit var RobotoBold: Typeface

        lateinit var RobotoBoldItalic: Typeface

        lateinit var RobotoItalic: Typeface

        lateinit var RobotoLight: Typeface

        lateinit var RobotoRegular: Typeface

        lateinit var RobotoThin: Typeface

        lateinit var SfProDisplayRegular: Typeface

        lateinit var MontseratBold: Typeface

        lateinit var MontseratReguler: Typeface

        /**
         * Built in onCreate with the application itself as its argument.
         */
        lateinit var resourceProvider: ResourceProvider

        /**
         * Created near the start of onCreate, after mContext and before any font is loaded.
         */
        lateinit var mAppExecutors: AppExecutors

        // The other names these are read by (Java-style getters and lower-case properties); the JVM names
        // differ from the properties' own getters.
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Returns the same object as resourceProvider, so calling it before onCreate throws as
         * well.
         */
        @JvmName("resourceProviderOf")
        fun getResourceProvider() = resourceProvider

        /**
         * Lower-case read-only views of the same typefaces; each read returns the current field,
         * so it sees whatever onCreate assigned.
         */
        val robotoLight: Typeface @JvmName("robotoLightOf") get() = RobotoLight

        val robotoBold: Typeface @JvmName("robotoBoldOf") get() = RobotoBold

        val robotoRegular: Typeface @JvmName("robotoRegularOf") get() = RobotoRegular

        /**
         * Function forms of the same reads. Kotlin callers call getRobotoLight(), while Java
         * callers must use the name robotoLightFn.
         */
        @JvmName("robotoLightFn")
        fun getRobotoLight() = RobotoLight

        @JvmName("robotoBoldFn")
        fun getRobotoBold() = RobotoBold

        @JvmName("montseratRegulerFn")
        fun getMontseratReguler() = MontseratReguler
    }

    /**
     * Per-instance reference to the application, assigned in onCreate; the shared accessors read
     * the companion's mContext instead.
     */
    private var mInstance: MyApplication? = null

    /**
     * Walks root's children depth first: a child that is itself a ViewGroup is walked before its
     * own tag is checked, so a tagged layout gets its typeface after its children. The context
     * supplies the string resources the tags are compared against. A child whose tag matches none
     * of the seven font strings, or whose type is not among those listed, is left unchanged.
     */
    fun getViewsByTag(context: Context, root: ViewGroup): ArrayList<View> {
        val views: ArrayList<View> = ArrayList<View>()
        val childCount = root.getChildCount()
        var i = 0
        while (i <= childCount) {
            if (root.getChildAt(i) is ViewGroup) {
                views.addAll(getViewsByTag(context, root.getChildAt(i) as ViewGroup))
            }
            // The safe call means a null from getChildAt gives a null tag, and that child is
            // skipped.
            val tagObj: Any? = root.getChildAt(i)?.tag
            if (null != tagObj) {
                // Comparison uses equals between the tag object and the resource string, so only a
                // String tag with exactly that text matches. For example, a view declared with
                // android:tag="@string/RobotoBold" gets RobotoBold. The chain stops at the first
                // match, and each branch fetches its resource string again.
                if (tagObj == context.getResources().getString(R.string.RobotoBold)) {
                    val typeface: Typeface = MyApplication.Factory.RobotoBold
                    val child = root.getChildAt(i)
                    if (child is TextView) {
                        child.typeface = typeface
                    } else if (child is Button) {
                        child.typeface = typeface
                    } else if (child is EditText) {
                        child.typeface = typeface
                    } else if (child is TextInputEditText) {
                        child.typeface = typeface
                    } else if (child is TextInputLayout) {
                        // TextInputLayout is not a TextView; its typeface setter applies to the
                        // hint and its label views rather than to the text being typed.
                        child.typeface = typeface
                    }
                } else if (tagObj == context.getResources().getString(R.string.RobotoBoldItalic)) {
                    val typeface: Typeface = MyApplication.Factory.RobotoBoldItalic
                    val child = root.getChildAt(i)
                    if (child is TextView) {
                        child.typeface = typeface
                    } else if (child is Button) {
                        child.typeface = typeface
                    } else if (child is EditText) {
                        child.typeface = typeface
                    } else if (child is TextInputEditText) {
                        child.typeface = typeface
                    } else if (child is TextInputLayout) {
                        child.typeface = typeface
                    }
                } else if (tagObj == context.getResources().getString(R.string.RobotoItalic)) {
                    val typeface: Typeface = MyApplication.Factory.RobotoItalic
                    val child = root.getChildAt(i)
                    if (child is TextView) {
                        child.typeface = typeface
                    } else if (child is Button) {
                        child.typeface = typeface
                    } else if (child is EditText) {
                        child.typeface = typeface
                    } else if (child is TextInputEditText) {
                        child.typeface = typeface
                    } else if (child is TextInputLayout) {
                        child.typeface = typeface
                    }
                } else if (tagObj == context.getResources().getString(R.string.RobotoLight)) {
                    val typeface: Typeface = MyApplication.Factory.RobotoLight
                    val child = root.getChildAt(i)
                    if (child is TextView) {
                        child.typeface = typeface
                    } else if (child is Button) {
                        child.typeface = typeface
                    } else if (child is EditText) {
                        child.typeface = typeface
                    } else if (child is TextInputEditText) {
                        child.typeface = typeface
                    } else if (child is TextInputLayout) {
                        child.typeface = typeface
                    }
                } else if (tagObj == context.getResources().getString(R.string.RobotoRegular)) {
                    val typeface: Typeface = MyApplication.Factory.RobotoRegular
                    val child = root.getChildAt(i)
                    if (child is TextView) {
                        child.typeface = typeface
                    } else if (child is Button) {
                        child.typeface = typeface
                    } else if (child is EditText) {
                        child.typeface = typeface
                    } else if (child is TextInputEditText) {
                        child.typeface = typeface
                    } else if (child is TextInputLayout) {
                        child.typeface = typeface
                    }
                } else if (tagObj == context.getResources().getString(R.string.RobotoThin)) {
                    val typeface: Typeface = MyApplication.Factory.RobotoThin
                    val child = root.getChildAt(i)
                    if (child is TextView) {
                        child.typeface = typeface
                    } else if (child is Button) {
                        child.typeface = typeface
                    } else if (child is EditText) {
                        child.typeface = typeface
                    } else if (child is TextInputEditText) {
                        child.typeface = typeface
                    } else if (child is TextInputLayout) {
                        child.typeface = typeface
                    }
                } else if (tagObj == context.getResources().getString(R.string.SfProDisplayRegular)) {
                    val typeface: Typeface = MyApplication.Factory.SfProDisplayRegular
                    val child = root.getChildAt(i)
                    if (child is TextView) {
                        child.typeface = typeface
                    } else if (child is Button) {
                        child.typeface = typeface
                    } else if (child is EditText) {
                        child.typeface = typeface
                    } else if (child is TextInputEditText) {
                        child.typeface = typeface
                    } else if (child is TextInputLayout) {
                        child.typeface = typeface
                    }
                }
            }
            ++i
        }
        return views
    }

    /**
     * update token fcm
     * */
    fun updateFcmToken(activity: FragmentActivity){
        // The listener is registered with the activity as its scope, so Play services removes it
        // when the activity stops, and a token that arrives after that is not handled.
        FirebaseInstanceId.getInstance()
                .instanceId.addOnSuccessListener(
                        activity
                ){
                    val tokenFCM = it.token
                    // Stored on the user singleton before the server call, so the local copy is
                    // kept whatever the update returns.
                    UserFunction.getInstance().fcmToken = tokenFCM
                    // Scoped to the activity, so this view model is the same instance any other
                    // code in that activity gets for LoginViewModel, and it survives configuration
                    // changes.
                    val viewModelLogin = ViewModelProvider(activity).get(LoginViewModel::class.java)
                    // Observed with the activity as lifecycle owner, so results arrive only while
                    // it is at least started, and the observer is removed when the activity is
                    // destroyed. A null response is skipped.
                    viewModelLogin.updateFcmToken(tokenFCM).observe(activity,{ contentResponse ->
                        if (contentResponse != null) {
                            when (contentResponse.status) {
                                Resource.Status.LOADING -> {
                                }
                                Resource.Status.SUCCESS -> {
                                }
                                Resource.Status.ERROR -> {
                                }
                            }
                        }
                    })
                }

    }

    /**
     * Runs before any activity is created, which is why screens can read the companion's lateinit
     * fields. The context and executors are set first; each font and the resource provider must be
     * assigned before any screen reads them.
     */
    override fun onCreate() {
        super.onCreate()
        mInstance = this
        Factory.mContext = this
        MyApplication.Factory.mAppExecutors = AppExecutors()
        // A DebugTree sends Timber logs to Logcat, using the calling class as the default tag;
        // here it is planted unconditionally, on every build type.
        Timber.plant(Timber.DebugTree())
        Timber.tag("Pasrind POS")

        // Each path is relative to the assets folder. createFromAsset throws if the file is
        // missing, which would end onCreate early and leave the remaining fonts and the resource
        // provider unset.
        val RobotoBoldFontPath = "font/RobotoBold.ttf"

        MyApplication.Factory.RobotoBold = Typeface.createFromAsset(applicationContext.assets,
                RobotoBoldFontPath)

        val RobotoBoldItalicFontPath = "font/RobotoBoldItalic.ttf"

        MyApplication.Factory.RobotoBoldItalic = Typeface.createFromAsset(applicationContext.assets,
                RobotoBoldItalicFontPath)

        val RobotoItalicFontPath = "font/RobotoItalic.ttf"

        MyApplication.Factory.RobotoItalic = Typeface.createFromAsset(applicationContext.assets,
                RobotoItalicFontPath)

        val RobotoLightFontPath = "font/RobotoLight.ttf"

        MyApplication.Factory.RobotoLight = Typeface.createFromAsset(applicationContext.assets,
                RobotoLightFontPath)

        val RobotoRegularFontPath = "font/RobotoRegular.ttf"

        MyApplication.Factory.RobotoRegular = Typeface.createFromAsset(applicationContext.assets,
                RobotoRegularFontPath)

        val RobotoThinFontPath = "font/RobotoThin.ttf"

        MyApplication.Factory.RobotoThin = Typeface.createFromAsset(applicationContext.assets,
                RobotoThinFontPath)

        val SfProDisplayRegularFontPath = "font/SfProDisplayRegular.ttf"

        MyApplication.Factory.SfProDisplayRegular = Typeface.createFromAsset(applicationContext.assets,
                SfProDisplayRegularFontPath)

        val MontserratBoldFontPath = "font/montserrat_bold.ttf"

        MyApplication.Factory.MontseratBold = Typeface.createFromAsset(applicationContext.assets,
                MontserratBoldFontPath)

        val MontserratRegulerFontPath = "font/montserrat_regular.ttf"

        MyApplication.Factory.MontseratReguler = Typeface.createFromAsset(applicationContext.assets,
                MontserratRegulerFontPath)

        MyApplication.Factory.resourceProvider = ResourceProvider(this)
        // The channel push notifications are posted on (MyFirebaseMessagingService).
        Utils.createNotificationChannel(this)
    }

    /**
     * Android calls this before onCreate, so the secondary dex files are loadable by the time
     * onCreate runs. On runtimes with native multidex support, MultiDex.install does nothing.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}

/*
 * Inflates a numeric keypad layout into itself and forwards taps on its ten digit keys and
 * backspace key to a NumPadListener, passing each digit as an Int from 0 to 9. The callback is
 * read at tap time, so it can be set after construction. Separate setters switch the vFinger area
 * between visible and invisible, and restyle the digit keys' backgrounds and label colors from
 * resources.
 */
package velrolia.tech.pasarind.lib

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import velrolia.tech.pasarind.R

open class NumPadView : RelativeLayout {

    /**
     * Null until a caller assigns it; taps made while it is null are dropped.
     */
    var callback: NumPadListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Runs after the super call in every constructor path, including the four-argument one, so the
     * layout is inflated and wired once per instance; each id must exist in view_numpad or the
     * lookup yields null and the listener call throws.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_numpad, this, true)

        findViewById<RelativeLayout>(R.id.vB1).setOnClickListener { callback?.onNumberPressed(1) }
        findViewById<RelativeLayout>(R.id.vB2).setOnClickListener { callback?.onNumberPressed(2) }
        findViewById<RelativeLayout>(R.id.vB3).setOnClickListener { callback?.onNumberPressed(3) }
        findViewById<RelativeLayout>(R.id.vB4).setOnClickListener { callback?.onNumberPressed(4) }
        findViewById<RelativeLayout>(R.id.vB5).setOnClickListener { callback?.onNumberPressed(5) }
        findViewById<RelativeLayout>(R.id.vB6).setOnClickListener { callback?.onNumberPressed(6) }
        findViewById<RelativeLayout>(R.id.vB7).setOnClickListener { callback?.onNumberPressed(7) }
        findViewById<RelativeLayout>(R.id.vB8).setOnClickListener { callback?.onNumberPressed(8) }
        findViewById<RelativeLayout>(R.id.vB9).setOnClickListener { callback?.onNumberPressed(9) }
        findViewById<RelativeLayout>(R.id.vB0).setOnClickListener { callback?.onNumberPressed(0) }
        // Only the digits and backspace get listeners here; no listener is attached to vFinger.
        findViewById<RelativeLayout>(R.id.vBackspace).setOnClickListener { callback?.onBackspacePressed() }

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Empty override, so a background color set through this call has no effect.
     */
    override fun setBackgroundColor(color: Int) {
    }

    /**
     * INVISIBLE rather than GONE keeps the area's space in the layout, so the keys around it do
     * not move when it is hidden.
     */
    fun setFingerPrint(isUseFingerPrint: Boolean) {
        if (isUseFingerPrint) {
            findViewById<RelativeLayout>(R.id.vFinger).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.vFinger).visibility = View.INVISIBLE
        }
    }

    /**
     * Resolves the drawable resource once per digit key, so each of the ten keys gets its own
     * lookup; backspace and vFinger keep their existing backgrounds.
     */
    fun setBackgroundKeyBoard(@DrawableRes drawable: Int) {
        findViewById<RelativeLayout>(R.id.vB1).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB2).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB3).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB4).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB5).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB6).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB7).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB8).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB9).background = AppCompatResources.getDrawable(context, drawable)
        findViewById<RelativeLayout>(R.id.vB0).background = AppCompatResources.getDrawable(context, drawable)
    }

    /**
     * Recolors only the ten digit labels from a color resource id; as in the other file's setter,
     * an id that is not a color resource throws before the first label changes.
     */
    fun setTextColor(@ColorRes color: Int) {
        findViewById<TextView>(R.id.vTextB0).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB1).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB2).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB3).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB4).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB5).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB6).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB7).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB8).setTextColor(ContextCompat.getColor(context, color))
        findViewById<TextView>(R.id.vTextB9).setTextColor(ContextCompat.getColor(context, color))
    }

    interface NumPadListener {
        fun onNumberPressed(number: Int)
        fun onBackspacePressed()
    }
}

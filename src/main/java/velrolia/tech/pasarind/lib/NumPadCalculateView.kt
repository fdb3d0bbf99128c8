/*
 * Inflates a keypad layout into itself and forwards taps on its ten digit keys, backspace key and
 * clear key to a NumPadListener, passing each digit as a one-character string from "0" to "9".
 * Callers may set callback at any time after construction, because each listener reads it when the
 * tap happens. setTextColor recolors the key labels from a color resource.
 */
package velrolia.tech.pasarind.lib

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import velrolia.tech.pasarind.R

open class NumPadCalculateView : RelativeLayout {

    /**
     * Read inside every click lambda at tap time, so a later assignment takes effect at once;
     * while it is null, taps do nothing.
     */
    var callback: NumPadListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Runs once per instance, after whichever constructor reaches super, so both the
     * this()-chained constructors and the four-argument one inflate the layout and wire the keys.
     * Every id looked up here must exist in view_numpad_calculate, since a missing one makes the
     * lookup return null and the listener call throw.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_numpad_calculate, this, true)

        findViewById<RelativeLayout>(R.id.vB1).setOnClickListener { callback?.onNumberPressed("1") }
        findViewById<RelativeLayout>(R.id.vB2).setOnClickListener { callback?.onNumberPressed("2") }
        findViewById<RelativeLayout>(R.id.vB3).setOnClickListener { callback?.onNumberPressed("3") }
        findViewById<RelativeLayout>(R.id.vB4).setOnClickListener { callback?.onNumberPressed("4") }
        findViewById<RelativeLayout>(R.id.vB5).setOnClickListener { callback?.onNumberPressed("5") }
        findViewById<RelativeLayout>(R.id.vB6).setOnClickListener { callback?.onNumberPressed("6") }
        findViewById<RelativeLayout>(R.id.vB7).setOnClickListener { callback?.onNumberPressed("7") }
        findViewById<RelativeLayout>(R.id.vB8).setOnClickListener { callback?.onNumberPressed("8") }
        findViewById<RelativeLayout>(R.id.vB9).setOnClickListener { callback?.onNumberPressed("9") }
        findViewById<RelativeLayout>(R.id.vB0).setOnClickListener { callback?.onNumberPressed("0") }

        findViewById<RelativeLayout>(R.id.vBackspace).setOnClickListener { callback?.onBackSpacePressed() }
        // The vClear key reports through onDeletePressed; the listener has no separate clear
        // callback.
        findViewById<RelativeLayout>(R.id.vClear).setOnClickListener { callback?.onDeletePressed() }

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Empty override: any color passed in is dropped.
     */
    override fun setBackgroundColor(color: Int) {
    }

    /**
     * Takes a color resource id, not a color value, and resolves it again for each label through
     * ContextCompat; an unknown id throws on the first lookup, before any label is changed.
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
        findViewById<TextView>(R.id.vTextBC).setTextColor(ContextCompat.getColor(context, color))
    }

    interface NumPadListener {
        fun onNumberPressed(number: String)
        fun onBackSpacePressed()
        fun onDeletePressed()
    }
}

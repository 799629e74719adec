/*
 * Turns CSS-style hex color strings into Android ARGB ints, changes their alpha or brightness, and
 * applies colors to views and button states. Every string overload goes through
 * parseColor(String?, Int), which returns the fallback for null or unparsable input. The alpha
 * overloads then rebuild that int with a new alpha byte. The view helpers parse and set the color
 * first, then set alpha as a separate step.
 */
package com.allalin.articlelibrary.kits

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import java.util.Random

object TWXColorKit {

    /**
     * Shared generator used only by randomColor.
     */
    private val rnd = Random()

    /**
     * A missing '#' is added, so "FF0000" becomes "#FF0000". Null input, or any exception from
     * Color.parseColor on a malformed string, returns fallbackColor.
     */
    fun parseColor(cssColor: String?, fallbackColor: Int = 0): Int = try {
        cssColor?.let {
            val colorString = if (cssColor.startsWith("#")) {
                cssColor
            } else {
                "#$cssColor"
            }
            val adjustedColorString: String = if (colorString == "#0") {
                "#FFFFFF"
            } else {
                colorString
            }
            Color.parseColor(adjustedColorString)
        } ?: fallbackColor
    } catch (e: Exception) {
        fallbackColor
    }

    /**
     * Returns the color with the specified alpha
     */
    fun parseColor(color: String, fallbackColor: Int, alpha: Double): Int {
        // An unparsable string still gets the alpha applied, but to the fallback's RGB, which is
        // black for the default of 0.
        val parsedColor = parseColor(cssColor = color, fallbackColor = fallbackColor)
        return parseColor(color = parsedColor, alpha = alpha)
    }

    /**
     * Returns the color with the specified alpha
     */
    fun parseColor(color: String, alpha: Double): Int = parseColor(color = color, fallbackColor = 0, alpha = alpha)

    /**
     * Returns the color with the specified alpha
     */
    fun parseColor(color: Int, alpha: Double): Int {
        // Alpha is a 0..1 fraction and is truncated, so 0.5 gives 127; the input color's own alpha
        // is discarded.
        val alphaValue: Int = (alpha * 255).toInt()
        val red: Int = Color.red(color)
        val green: Int = Color.green(color)
        val blue: Int = Color.blue(color)
        return Color.argb(alphaValue, red, green, blue)
    }

    fun colorIsLight(rgbColor: Int): Boolean {
        // Weighted luma. The result is 1 - luma/255, so the color counts as light when luma is
        // above 127.5; for example, white has luma 255 and gives 0.
        val redColor = Color.red(rgbColor) * 0.299
        val greenColor = Color.green(rgbColor) * 0.587
        val blueColor = Color.blue(rgbColor) * 0.114
        val result = 1 - (redColor + greenColor + blueColor) / 255.0
        return result < 0.5
    }

    fun darkenColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Hue and saturation are kept; the result from HSVToColor is fully opaque.
        hsv[2] *= 0.8f // Reduce value by 20%
        return Color.HSVToColor(hsv)
    }

    /**
     * Removes every '#', not only a leading one.
     */
    fun parseCleanColor(color: String) = color.replace("#", "")

    fun randomColor(): Int {
        val r: Int = rnd.nextInt(256)
        val g: Int = rnd.nextInt(256)
        val b: Int = rnd.nextInt(256)
        return Color.argb(255, r, g, b) // Set alpha to 255 for fully opaque colors
    }

    fun setBackgroundColor(view: View, cssColor: String, alpha: Double) {
        view.setBackgroundColor(parseColor(cssColor = cssColor))

        // An empty string fails to parse, so the background falls back to color 0 and gets full
        // alpha; otherwise 0.5 becomes 127.
        if(!TextUtils.isEmpty(cssColor))
            view.background.alpha = (alpha * 0xFF).toInt()
        else
            view.background.alpha = (1 * 0xFF).toInt()
    }


    fun setButtonColorTint(
        tintColor: Int,
        selectedColor: Int,
        disabledColor: Int
    ): ColorStateList {
        // ColorStateList uses the first state set that matches, so pressed wins over enabled. The
        // colors array must stay index-aligned with states.
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled))
        val colors = intArrayOf(selectedColor, disabledColor, tintColor)

        return ColorStateList(states, colors)
    }


    fun setTextColor(view: TextView, cssColor: String, alpha: Double) {
        view.setTextColor(parseColor(cssColor = cssColor))

        if(!TextUtils.isEmpty(cssColor))
            // Sets the whole view's alpha, not only the text color's alpha.
            view.alpha = alpha.toFloat()
        else
            view.alpha = (1).toFloat()
    }
}

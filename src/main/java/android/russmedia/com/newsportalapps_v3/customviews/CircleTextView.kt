/*
 * Draws a filled circle centred in the view with one centred string over it, sizing the text from
 * the circle. Each setter stores its value and calls invalidate so that the next onDraw uses it.
 */
package android.russmedia.com.newsportalapps_v3.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

class CircleTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val circlePaint = Paint().apply {
        color = Color.RED
        isAntiAlias = true
    }

    private val textPaint = Paint().apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    private var text = "M"
    /**
     * Pixels taken off each side of both dimensions before the radius is computed.
     */
    private var padding = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Zeichne den Kreis
        val radius = Math.min(width - 2 * padding, height - 2 * padding) / 2
        // The radius uses the smaller inner dimension with integer division. For example, 100x60
        // with padding 5 gives min(90, 50) / 2 = 25, which sets the text size to 35.
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius.toFloat(), circlePaint)

        // Berechne Schriftgröße, um in den Kreis zu passen
        textPaint.textSize = (radius * 1.4).toFloat()

        // Zentriere den Text vertikal und horizontal
        val x = (width / 2).toFloat()

        // Ascent is negative and descent positive, so subtracting their mean lowers the baseline
        // until the glyph box is centred. For example, ascent -30 and descent 8 give y = height/2
        // + 11.
        val y = (height / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)
        canvas.drawText(text, x, y, textPaint)
    }

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    fun setCircleColor(color: Int) {
        this.circlePaint.color = color
        invalidate()
    }

    fun setTextColorWithAlpha(color: Int, alpha: Int) {
        // Keeps the colour's RGB bits and puts alpha in the top byte, so 0xFF336699 with alpha 128
        // becomes 0x80336699.
        this.textPaint.color = (color and 0xFFFFFF) or (alpha shl 24)
        invalidate()
    }

    fun setCustomFont(typeface: Typeface) {
        this.textPaint.typeface = typeface
        invalidate()
    }

    fun setPadding(padding: Int) {
        this.padding = padding
        invalidate()
    }
}

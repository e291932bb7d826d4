/*
 * Draws the bar as two thick horizontal lines inside the padding, centred at half the view height:
 * a blue one from the left padding to the progress point, then a grey one from that point to the
 * right padding.
 */
package com.cw.sdk.update.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

@SuppressLint("AppCompatCustomView")
class MyProgressBar
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val unreachedColor = Color.parseColor("#FF505050")
    private val reachedColor = Color.parseColor("#3f91fc")


    @Synchronized
    override fun onDraw(canvas: Canvas) {
        //当前控件实际宽度
        val innerWidth = width - paddingLeft - paddingRight
        //当前控件实际高度
        val innerHeight = height - paddingTop - paddingBottom
        //未完成部分的宽度
        val unreachedLeft = innerWidth * (1 - this.progress * 1.0f / this.max)
        //已完成部分的宽度（取整）
        val unreachedWidth = innerWidth - unreachedLeft.toInt()
        //设置画笔的颜色和粗细
        paint.color = reachedColor
        // Setting the stroke width to the inner height lets each line fill the padded height
        // around the centre line, so the bar looks like a filled rectangle.
        paint.strokeWidth = innerHeight.toFloat()
        var startX = paddingLeft.toFloat()
        var startY = (height / 2).toFloat()
        // Example: innerWidth 200, progress 30, max 100 gives unreachedLeft 200 × 0.7 = 140 and
        // unreachedWidth 60, so the blue line runs from paddingLeft to paddingLeft + 60.
        var endX = (paddingLeft + unreachedWidth).toFloat()

        var endY = (height / 2 ).toFloat()
        //画上已完成进度
        canvas.drawLine(startX, startY, endX, endY, paint)

        //设置画笔颜色
        paint.color = unreachedColor
        // The grey line starts exactly where the blue one ended, so the two segments meet with no
        // gap or overlap.
        startX = (paddingLeft + unreachedWidth).toFloat()
        startY = (height / 2 ).toFloat()
        endX = (width - paddingRight).toFloat()
        endY =  (height / 2 ).toFloat()
        //画上未完成进度
        canvas.drawLine(startX, startY, endX, endY, paint)
    }
}

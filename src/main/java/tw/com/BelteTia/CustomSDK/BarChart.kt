/*
 * Draws a bar chart of integer values keyed by week on a custom View. It shows horizontal grid
 * lines with numeric labels, one bar per entry with an optional rounded top, the week number under
 * each bar, and two fixed captions. init reads colours and the cap style from XML and builds six
 * grid paints and six label paints, which caps the chart at six grid lines. setData appends
 * entries and raises maxValue, and onSizeChanged records the view size. onDraw derives the label
 * step from maxValue and lays everything out against the recorded size.
 */
package tw.com.BelteTia.CustomSDK

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import androidx.core.content.ContextCompat
import com.dalvevio.solvalix.R
import com.dalvevio.solvalix.R.styleable

class BarChart : View {
    private var data: MutableList<DataItem?>? = null
    private var valuePaints: MutableList<Paint>? = null
    private var axisTextPaints: MutableList<Paint>? = null
    private var gridPaints: MutableList<Paint>? = null
    private var barRect = RectF()
    private var capRect = RectF()
    private val textPaint = Paint()
    /**
     * Property initializers run before the constructor body, so these defaults hold until init
     * overrides them from XML.
     */
    private var barColor = ContextCompat.getColor(context, R.color.action_bar_background)
    private var axisColor = Color.BLACK
    private var gridColor = Color.GRAY
    private var roundedCaps = true
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Largest value passed to setData since creation or the last clear. onDraw derives the label
     * step from it.
     */
    private var maxValue = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun formatLabel(value: Int): String {
        // Pads single-digit labels with a leading space, so 5 becomes " 5" and lines up closer in
        // width with 15.
        return if (value < 10) " $value" else value.toString()
    }

    private fun updateMaxValue(value: Int) {
        if (value > maxValue)
            maxValue = value
    }

    /**
     * Reads the BarChart styleable by index: 0 is bar colour, 1 is rounded caps, 2 is mode, 3 is
     * grid colour and 4 is axis colour. Attributes absent from the XML keep the defaults passed
     * in.
     */
    private fun init(context: Context?, set: AttributeSet?) {
        // Get theme from XMl for custom colors
        val themeArray = context?.obtainStyledAttributes(set, styleable.BarChart)

        // Get custom theme colors from XML
        axisColor = themeArray?.getColor(4, axisColor) ?: Color.BLACK
        gridColor = themeArray?.getColor(3, gridColor) ?: Color.GRAY
        barColor = themeArray?.getColor(0, ContextCompat.getColor(getContext(), R.color.action_bar_background))
                ?: ContextCompat.getColor(getContext(), R.color.action_bar_background)
        roundedCaps = themeArray?.getBoolean(1, true) ?: true

        // The mode then overrides the colours. MODE_FIRST forces white lines on a black
        // background. MODE_SECOND keeps the XML colours. MODE_NONE and every other value,
        // including DEFAULT_MODE when no mode is set, reset to a black axis and gray grid on a
        // white background.
        when (themeArray?.getInteger(2, DEFAULT_MODE)) {
            MODE_FIRST -> {
                axisColor = Color.WHITE
                gridColor = Color.WHITE
                barColor = ContextCompat.getColor(getContext(), R.color.action_bar_background)
                setBackgroundColor(Color.BLACK)
            }

            MODE_SECOND -> {
                axisColor = axisColor
                gridColor = gridColor
                barColor = barColor
            }

            MODE_NONE -> {
                axisColor = Color.BLACK
                gridColor = Color.GRAY
                barColor = ContextCompat.getColor(getContext(), R.color.action_bar_background)
                setBackgroundColor(Color.WHITE)

            }

            else -> {
                axisColor = Color.BLACK
                gridColor = Color.GRAY
                barColor = ContextCompat.getColor(getContext(), R.color.action_bar_background)
                setBackgroundColor(Color.WHITE)
            }
        }

        // The TypedArray is recycled only after all attributes have been read from it.
        themeArray?.recycle()
        maxValue = 0
        data = ArrayList()
        valuePaints = ArrayList()
        axisTextPaints = ArrayList()
        gridPaints = ArrayList()
        var i = 0
        // Six paints per list fix the maximum number of grid lines. Index i of both lists styles
        // the i-th line and its label.
        while (i < 6) {
            gridPaints?.add(Paint())
            gridPaints?.get(i)?.color = gridColor
            gridPaints?.get(i)?.isAntiAlias = true

            axisTextPaints?.add(Paint())
            axisTextPaints?.get(i)?.color = axisColor
            axisTextPaints?.get(i)?.textSize = resources.getDimensionPixelOffset(R.dimen.barchart_axis_unit_txt_size).toFloat()
            axisTextPaints?.get(i)?.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            i++
        }

        textPaint.color = axisColor
        textPaint.textSize = resources.getDimensionPixelOffset(R.dimen.barchart_axis_unit_txt_size).toFloat()
        textPaint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
    }

    /**
     * Returns the largest item value. It returns 0 for a null or empty list, or when no value is
     * above zero.
     */
    private fun maxValueOf(list: MutableList<DataItem?>?): Int {
        var i = 0
        if (list != null) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if ((item?.value ?: 0) > i)
                    item?.let {
                        i = item.value
                    }
            }
        }


        return i
    }

    fun clear() {
        data?.clear()
        maxValue = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val left = resources.getDimensionPixelOffset(R.dimen.barchart_offset_left)
        val right = resources.getDimensionPixelOffset(R.dimen.barchart_offset_right)
        val top = resources.getDimensionPixelOffset(R.dimen.barchart_offset_top)
        val bottom = resources.getDimensionPixelOffset(R.dimen.barchart_offset_bottom)
        val txtPadding = resources.getDimensionPixelOffset(R.dimen.barchart_offset_between_line_text)
        // The label step is maxValue spread over five intervals (six grid paints minus one),
        // rounded up. For example, maxValue 23 gives ceil(23 / 5) = 5.
        val axisIntervalMultiple = Math.ceil(maxValue.toDouble() / ((gridPaints?.size ?: 2) - 1))
                .toInt()

        // A step above 6 is raised by 5 minus its remainder mod 5. So 8 becomes 10, and 10 becomes
        // 15 because a zero remainder still adds 5.
        val generatedAxisMax = if (axisIntervalMultiple > 6) {
            axisIntervalMultiple + (5 - axisIntervalMultiple % 5)
        } else {
            axisIntervalMultiple
        }

        // The plot starts an eighth of the view width plus the left offset in from the edge, which
        // leaves room for the labels drawn to its left.
        val offsetLeft = left.toFloat() + viewWidth.toFloat() / 8f
        var offsetY = (viewHeight - bottom).toFloat()
        val maxAxisX = (viewWidth - right).toFloat()

        // Number of grid lines, clamped to 5..6. With a data maximum of 23 and a step of 5, it is
        // ceil(4.6) + 1 = 6.
        var labelCount = Math.ceil(maxValueOf(data).toDouble() / generatedAxisMax).toInt() + 1

        if (labelCount > 6)
            labelCount = 6
        if (labelCount < 5)
            labelCount = 5

        // Vertical gap between grid lines. It is also the pixel height of one step when bars are
        // sized below.
        val diff = (viewHeight.toFloat() - (bottom.toFloat() / 2f + top.toFloat() / 2f)) / labelCount

        // Axis labels start at zero and grow by one step per grid line
        var axisValue = 0
        // Lines are drawn from the bottom up, and each label rises by one step. The loop stops
        // after labelCount lines even though six paints exist.
        for ((index, gridPaint) in gridPaints!!.withIndex()) {

            canvas?.drawLine(offsetLeft, offsetY, maxAxisX, offsetY, gridPaint)
            val txtWidth = axisTextPaints?.get(index)?.measureText(formatLabel(axisValue))?.toInt() ?: 10

            // Each label ends txtPadding to the left of the plot start, and it is drawn 6 pixels
            // below its line's y.
            canvas?.drawText(formatLabel(axisValue), offsetLeft - (txtWidth + txtPadding), offsetY + 6f, axisTextPaints?.get(index)!!)
            axisValue += generatedAxisMax
            offsetY -= diff

            if (index + 1 >= labelCount)
                break
        }

        // Half-width of a bar: a quarter of one sixth of the plot width. Bar width therefore does
        // not depend on how many entries there are.
        val space = (maxAxisX - offsetLeft) / 6 / 4
        // Half the horizontal slot given to each entry. Bar i is centred at offsetLeft + interval
        // * (2i + 1).
        val interval = (maxAxisX - offsetLeft) / (data?.size ?: 1) / 2
        var currentOffset : Float
        var barTop : Float
        var rightOffset : Float
        val bottomOffset : Float = (viewHeight - bottom).toFloat()
        var cap : Float
        var x : Int
        var paint : Paint?
        var barValue : Float

        data?.let {
            for ((index, dataItem) in it.withIndex()) {
                currentOffset = offsetLeft + interval * (2 * index + 1) - space
                rightOffset = currentOffset + space * 2
                paint = dataItem?.paint
                barValue = dataItem?.value?.toFloat() ?: 0f
                x = dataItem?.week ?: 0
                // Bar height is value / step lines of diff pixels each. A value of 10 with a step
                // of 5 reaches the third line from the bottom.
                barTop = bottomOffset - barValue / generatedAxisMax * diff
                // The cap is a twentieth of the baseline's y, shrunk to the whole bar height when
                // the bar is shorter than that.
                cap = bottomOffset / 20f

                if (bottomOffset - barTop <= cap) {
                    cap = bottomOffset - barTop
                }

                barRect.set(currentOffset, barTop, rightOffset, (viewHeight - bottom).toFloat())

                // With rounded caps, the body starts half a cap lower and a rounded rectangle
                // covers the top. The top corners look rounded while the base stays square.
                if (roundedCaps) {
                    barRect.set(currentOffset, barTop + (cap / 2f), rightOffset, (viewHeight - bottom).toFloat())
                    capRect.set(currentOffset, barTop, rightOffset, barTop + cap)
                    canvas?.drawRoundRect(capRect, cap, cap, paint!!)
                }

                canvas?.drawRect(barRect, paint!!)

                // The week number under each bar uses the value paint at the same index. setData
                // appends that paint together with each DataItem.
                canvas?.drawText(x.toString(), currentOffset + space - 5, bottomOffset + bottom / 2, valuePaints?.get(index)!!)
            }
        }

        // Axis captions: the week caption sits near the bottom centre, and the point caption sits
        // at the left around mid-height.
        canvas?.drawText(resources.getString(R.string.barchart_week), offsetLeft + (maxAxisX - offsetLeft) / 2 - 20f, (viewHeight - bottom) + (bottom / 1.1f), textPaint)

        canvas?.drawText(resources.getString(R.string.barchart_point), Math.min(left.toFloat(), offsetLeft * 0.2f), (viewHeight / 2f) - 10f, textPaint)

    }

    /**
     * Appends one bar per entry after any bars already present. Entries arrive in ascending week
     * order because SparseIntArray keeps its keys sorted. clear resets data and maxValue.
     */
    fun setData(array: SparseIntArray?) {
        array?.let {
            for (index in 0 until it.size()) {
                val week = it.keyAt(index)
                val value = it.valueAt(index)
                val paint = Paint()
                paint.style = Paint.Style.FILL
                paint.color = barColor
                paint.alpha = 255
                data?.add(DataItem(paint, value, week))
                valuePaints?.add(Paint())
                valuePaints?.last()?.color = axisColor
                valuePaints?.last()?.textSize = resources.getDimensionPixelOffset(R.dimen.barchart_axis_unit_txt_size).toFloat()
                valuePaints?.last()?.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                updateMaxValue(value)
            }
        }
    }

    /**
     * onDraw lays out against this stored size, which stays 0 until the first size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

    companion object {
        private const val TAG = "BarChart"
        // Set the default leave unknown value for the Styleable
        private const val DEFAULT_MODE = -99
        private const val MODE_NONE = 0
        private const val MODE_FIRST = 1
        private const val MODE_SECOND = 2
    }

    /**
     * One bar: its fill paint, its height value and the week number drawn under it.
     */
    data class DataItem(val paint: Paint?, val value: Int, val week: Int)
}

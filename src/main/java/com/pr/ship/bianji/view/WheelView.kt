/*
 * A NumberPicker, with its input filter cleared, that shows given strings and reports and selects
 * items by index.
 */
package com.pr.ship.bianji.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.NumberPicker

class WheelView(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs) {

    init {
        // Its filter would show "1" as "1/4".
        (getChildAt(0) as EditText).filters = arrayOf()
    }

    /**
     * The range 0..size-1 makes the picker's value equal the list index that listeners and
     * selectIndex use.
     */
    fun setItems(items: List<String>) {
        maxValue = items.size - 1
        displayedValues = items.toTypedArray()
    }

    fun selectIndex(index: Int) = setValue(index)

    fun setOnWheelItemSelectedListener(listener: (Int) -> Unit) = setOnValueChangedListener { _, _, i -> listener(i) }
}

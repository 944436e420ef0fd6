/*
 * Makes a span of text run an optional action when tapped and draw in a fixed color with no
 * underline.
 */
package app.weather.ui.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

internal class ClickableLinkSpan(private val onClickAction: (() -> Unit)?, private val color:Int) : ClickableSpan() {

    val underlined: Boolean = false

    override fun onClick(textView: View) {
        onClickAction?.invoke()
    }

    override fun updateDrawState(drawState: TextPaint) {
        // The superclass sets the link defaults first, and the next two lines override them, so
        // the underline stays off and the given color wins.
        super.updateDrawState(drawState)
        drawState.isUnderlineText = underlined
        drawState.color = color
    }
}

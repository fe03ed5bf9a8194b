package app.settings3

import androidx.compose.runtime.Composer
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import app.theme.Dimensions

class ContentWrapper(content: Z.b_2, val mode: Int) : (Any?, Any?) -> Any {
    val content: (Any?, Any?) -> Any? = content

    override fun invoke(arg0: Any?, arg1: Any?): Any {
        // Mode 0 draws content as it is. Any other mode wraps it in a Column with vertical
        // padding.
        when (mode) {
            0 -> {
                val q = arg0 as Composer
                val qq = (arg1 as Number).toInt()
                // Only a value whose low two bits equal 2 can skip, such as 2 or 6. The values 0,
                // 1 and 3 always draw.
                if (((qq and 3) == 2 && q.skipping)) { q.skipToGroupEnd() } else { content(q, 0) }
            }
            else -> {
                val q = arg0 as Composer
                val qq = (arg1 as Number).toInt()
                if (((qq and 3) == 2 && q.skipping)) { q.skipToGroupEnd() } else { Column(modifier = Modifier.padding(vertical = Dimensions.verticalPadding), verticalArrangement = y.m_2.c, horizontalAlignment = d0.b_2.t) { content(q, 0) } }
            }
        }
        return Unit
    }
}

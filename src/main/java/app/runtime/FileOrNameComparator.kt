/*
 * Orders values for sorting by a comparison picked by kind: file names ignoring case, command or
 * skill names, exact file names, or otherwise path depth. The elements must be of the type that
 * kind expects.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeSkill
import java.io.File
import java.util.Comparator

internal class FileOrNameComparator(private val kind: Int) : Comparator<Any?> {
  override fun compare(a: Any?, b: Any?): Int {
    return when (kind) {
      0 -> compareValues((a as File).name.lowercase(), (b as File).name.lowercase())
      1 -> compareValues((a as OpenCodeCommand).name, (b as OpenCodeCommand).name)
      2 -> compareValues((a as OpenCodeSkill).name, (b as OpenCodeSkill).name)
      3 -> compareValues((a as File).name, (b as File).name)
      4 -> compareValues((a as File).name, (b as File).name)
      else -> {
        // The arguments are swapped so deeper paths sort first: /a/b/c against /a gives
        // compareValues(1, 3), which is negative.
        val cmp = b as Pair<File, *>
        val aDepth = a as Pair<File, *>
        compareValues(cmp.first.path.count { it == File.separatorChar }, aDepth.first.path.count { it == File.separatorChar })
      }
    }
  }
}

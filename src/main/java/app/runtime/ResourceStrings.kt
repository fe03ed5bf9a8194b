/*
 * Implements UiStrings by reading each text from Android string resources through the held Context
 * on every call. Nothing is cached, so each text follows the context's current configuration. Some
 * methods read shared resources such as cancel, back or close, and others read app-prefixed ones.
 * The parameterised methods hand their arguments to getString as format arguments.
 */
package app.runtime

import android.content.Context

class ResourceStrings(
  val context: Context,
) : UiStrings {
  override fun text01(): String {
    return context.getString(R.string.and_code_text_01)
  }

  override fun text02(): String {
    return context.getString(R.string.and_code_text_02)
  }

  override fun text03(): String {
    return context.getString(R.string.cancel)
  }

  /**
   * Uses getString with a format argument, not a quantity string, so the wording does not change
   * with the count. getItemCountText does the same with a different resource.
   */
  override fun getCountText(count: Int): String {
    return context.getString(R.string.and_code_items_count, count)
  }

  override fun text04(): String {
    return context.getString(R.string.and_code_text_04)
  }

  override fun text05(): String {
    return context.getString(R.string.back)
  }

  override fun text06(): String {
    return context.getString(R.string.and_code_text_06)
  }

  override fun text07(): String {
    return context.getString(R.string.and_code_text_07)
  }

  override fun text08(): String {
    return context.getString(R.string.and_code_text_08)
  }

  override fun text09(): String {
    return context.getString(R.string.and_code_text_09)
  }

  override fun text10(): String {
    return context.getString(R.string.and_code_text_10)
  }

  /**
   * code is nullable and is handed to formatting as is.
   */
  override fun getVersionText(version: String, code: String?): String {
    return context.getString(R.string.and_code_text_11, version, code)
  }

  /**
   * Method numbers do not track resource numbers. For example, text11 reads and_code_text_12, and
   * text12 reads the shared close string. Check the R.string name before changing any of these.
   */
  override fun text11(): String {
    return context.getString(R.string.and_code_text_12)
  }

  override fun text12(): String {
    return context.getString(R.string.close)
  }

  override fun text13(): String {
    return context.getString(R.string.and_code_text_13)
  }

  override fun getAbiText(abi: String): String {
    return context.getString(R.string.and_code_text_14, abi)
  }

  override fun text14(): String {
    return context.getString(R.string.confirm)
  }

  override fun text15(): String {
    return context.getString(R.string.continue_action)
  }

  /**
   * name is nullable and is passed straight through as the only format argument.
   */
  override fun getNameText(name: String?): String {
    return context.getString(R.string.and_code_text_15, name)
  }

  override fun text16(): String {
    return context.getString(R.string.and_code_text_16)
  }

  override fun text17(): String {
    return context.getString(R.string.and_code_text_17)
  }

  /**
   * The two values are passed in the order offset, then size.
   */
  override fun getByteRangeText(
    offset: Long,
    size: Long,
  ): String {
    return context.getString(R.string.and_code_text_18, offset, size)
  }

  override fun text18(): String {
    return context.getString(R.string.delete)
  }

  override fun text19(): String {
    return context.getString(R.string.done)
  }

  override fun text20(): String {
    return context.getString(R.string.and_code_text_19)
  }

  override fun text21(): String {
    return context.getString(R.string.and_code_text_20)
  }

  override fun text22(): String {
    return context.getString(R.string.and_code_text_21)
  }

  override fun text23(): String {
    return context.getString(R.string.and_code_text_22)
  }

  override fun getItemCountText(count: Int): String {
    return context.getString(R.string.and_code_items_count_format, count)
  }

  override fun text24(): String {
    return context.getString(R.string.edit)
  }

  override fun text25(): String {
    return context.getString(R.string.and_code_text_23)
  }

  override fun text26(): String {
    return context.getString(R.string.and_code_text_24)
  }

  override fun text27(): String {
    return context.getString(R.string.error)
  }

  override fun text28(): String {
    return context.getString(R.string.loading)
  }

  override fun text29(): String {
    return context.getString(R.string.and_code_text_25)
  }

  /**
   * Reads and_code_text_26, a different resource from getNameText, though both take a nullable
   * name.
   */
  override fun getNamedText(name: String?): String {
    return context.getString(R.string.and_code_text_26, name)
  }

  override fun text30(): String {
    return context.getString(R.string.next)
  }

  override fun text31(): String {
    return context.getString(R.string.and_code_text_27)
  }

  override fun text32(): String {
    return context.getString(R.string.retry)
  }
}

package app.fontscale


/**
 * An implementation of [FontScale] that converts between font sizes in
 * scale-independent pixels (SP) and density-independent pixels (DP) by
 * interpolating between the given table values.
 *
 * The two arrays given as parameters of this converter must be of the same,
 * non-zero length.
 *
 * @param fromSpValues
 *          The SP values of the table.
 * @param toDpValues
 *           The DP values. Must correspond to the given [fromSpValues].
 */
class FontScaleConverter(
    val fromSpValues: FloatArray,
    val toDpValues: FloatArray,
) : FontScale {

  init {
    // An empty or mismatched table would leave interpolation without corresponding points, so
    // construction fails instead.
    require(!(fromSpValues.size != toDpValues.size || fromSpValues.isEmpty())) {
      "Array lengths must match and be nonzero"
    }
  }

  override fun convertSpToDp(sp: Float): Float = fromSpValues.interpolate(sp, toDpValues)

  /**
   * The same table is read in reverse, with the DP values as keys and the SP values as results.
   */
  override fun convertDpToSp(dp: Float): Float = toDpValues.interpolate(dp, fromSpValues)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null) return false
    if (other !is FontScaleConverter) return false
    // Compares array contents rather than references, so converters built from equal tables are
    // equal.
    return (java.util.Arrays.equals(this.fromSpValues, other.fromSpValues)) &&
            (java.util.Arrays.equals(this.toDpValues, other.toDpValues))
  }

  override fun hashCode(): Int {
    // Built from the same two content hashes that equals compares, which keeps the two consistent.
    val result = 31 * java.util.Arrays.hashCode(this.fromSpValues) + java.util.Arrays.hashCode(this.toDpValues)
    return result
  }

  override fun toString(): String {
    return "FontScaleConverter{" +
            "fromSpValues=" + java.util.Arrays.toString(this.fromSpValues) +
            ", toDpValues=" + java.util.Arrays.toString(this.toDpValues) +
            "}"
  }
}

package app.decode;

import barcode.ResultPoint;

import common.BitMatrix;

/**
 * Encapsulates the result of detecting a barcode in an image. This includes the matrix of bits
 * corresponding to the barcode and the points found in the image.
 */
public final class DecodeResult {

  public final BitMatrix bits;
  public final ResultPoint[] points;
  public final boolean mirrored;
  public final int numCols;
  public final int numRows;

  /**
   * numCols takes the numColor argument. The points array is stored as passed, not copied, so
   * later changes to it show through here.
   */
  public DecodeResult(BitMatrix bits,
                         ResultPoint[] points,
                         boolean mirrored,
                         int numColor,
                         int numRows) {
    this.bits = bits;
    this.points = points;
    this.mirrored = mirrored;
    this.numCols = numColor;
    this.numRows = numRows;
  }
}

/*
 * Finds and decodes an Aztec symbol in the binarized matrix of an image. decode runs the detector
 * and decoder once with detect(false) and, if that produced no decoder result, retries with
 * detect(true) on the same detector. If the retry also fails, the first attempt's exception is
 * thrown in preference to the retry's. On success it reports the detected points to a result point
 * callback taken from the hints, then builds an AZTEC Result from the text, raw bytes and points,
 * adding byte segments and error-correction level as metadata.
 */
package app.decode;

import app.input.TokenKey;

import barcode.BarcodeFormat;
import barcode.DecodeHintType;
import barcode.FormatException;
import barcode.NotFoundException;
import barcode.Reader;
import barcode.Result;
import barcode.ResultMetadataType;
import barcode.ResultPoint;
import barcode.ResultPointCallback;

import common.DecoderResult;

import decoder.AztecDecoder;

import detector.AztecDetector;

import java.util.EnumMap;
import java.util.List;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

  /**
   * No-op implementation
   */
  @Override
  public void reset() 
  {
    
  }

  @Override
  public Result decode(TokenKey image) throws NotFoundException, FormatException {
    // Passing null hints means no result point callback is notified.
    return decode(image, null);
  }

  @Override
  public Result decode(TokenKey image, EnumMap<DecodeHintType,?> hints)
      throws NotFoundException, FormatException {

    // Keeps the first attempt's failure so that it, not the retry's, is what callers see if both
    // attempts fail.
    NotFoundException notFoundException = null;
    FormatException formatException = null;
    AztecDetector detector = new AztecDetector(image.getBinarizedMatrix());
    DecodeResult points = null;
    DecoderResult decoderResult = null;
    try {
      points = detector.detect(false);
      decoderResult = new AztecDecoder().decode(points);
    } catch (NotFoundException e) {
      notFoundException = e;
    } catch (FormatException e) {
      formatException = e;
    }
    // decoderResult is still null here when the first attempt threw, so the retry runs only in
    // that case.
    if (decoderResult == null) {
      try {
        points = detector.detect(true);
        decoderResult = new AztecDecoder().decode(points);
      } catch (NotFoundException | FormatException e) {
        // Only one of the two saved exceptions can be set, since each comes from a different
        // catch; the retry's own exception is thrown only when neither is set.
        if (notFoundException != null) {
          throw notFoundException;
        }
        if (formatException != null) {
          throw formatException;
        }
        throw e;
      }
    }

    // Each point is reported to the callback before the Result is built.
    if (hints != null) {
      ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
        for (ResultPoint point : points.points) {
          rpcb.foundPossibleResultPoint(point);
        }
      }
    }

    System.currentTimeMillis();
    Result result = new Result(decoderResult.text, decoderResult.rawBytes, points.points, BarcodeFormat.AZTEC, 0);
    List<byte[]> byteSegments = decoderResult.byteSegments;
    // Metadata entries are added only for non-null values, so absent segments or level leave the
    // Result without those keys.
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.ecLevel;
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

}

package tensorops;

import tensorbuffer.TensorData;

/**
 * Operation over a TensorData, like TFLite Support's TensorOperator. It cannot extend
 * TensorOperator itself: apply(Object) would clash by erasure with apply(TensorBuffer).
 */
public interface TensorOperation {
  /**
   * Takes one TensorData and returns a TensorData.
   */
  TensorData normalize(TensorData input);

  /**
   * Object in and out, so callers cast the result themselves.
   */
  Object apply(Object object);
}

/*
 * TensorBuffer that only holds FLOAT32: both factories reject any other DataType, and each value
 * is a 4-byte float in the inherited byte buffer. Int reads cast each float, and int loads widen
 * to float and reuse the float load.
 */
package tensorbuffer;

import checks.ArgumentChecks;
import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

/**
 * FLOAT32 TensorBuffer (as TFLite Support's TensorBufferFloat), so a result can go straight to the
 * interpreter or to the TFLite Support processors and labels.
 */
public final class TensorData extends TensorBuffer {
  private static final int FLOAT_BYTES = 4;

  private TensorData(int[] shape) {
    super(shape);
  }

  private TensorData() {
    super();
  }

  /** Buffer whose shape is fixed at creation. */
  public static TensorData createFixedSize(int[] shape, DataType dataType) {
    ArgumentChecks.checkArgument(dataType == DataType.FLOAT32, "Only FLOAT32 is supported.");
    return new TensorData(shape);
  }

  /** Empty buffer that takes the shape of whatever is loaded into it. */
  public static TensorData createDynamic(DataType dataType) {
    ArgumentChecks.checkArgument(dataType == DataType.FLOAT32, "Only FLOAT32 is supported.");
    return new TensorData();
  }

  @Override
  public DataType getDataType() {
    return DataType.FLOAT32;
  }

  @Override
  public float[] getFloatArray() {
    // Rewind so the float view starts at byte 0, whatever position an earlier read or write left.
    buffer.rewind();
    float[] arr = new float[flatSize];
    buffer.asFloatBuffer().get(arr);
    return arr;
  }

  @Override
  public float getFloatValue(int absIndex) {
    // absIndex counts floats, not bytes: index 3 reads bytes 12 to 15.
    return buffer.getFloat(absIndex * FLOAT_BYTES);
  }

  @Override
  public int[] getIntArray() {
    float[] values = getFloatArray();
    int[] arr = new int[values.length];
    for (int i = 0; i < values.length; i++) {
      // The cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2.
      arr[i] = (int) values[i];
    }
    return arr;
  }

  @Override
  public int getIntValue(int absIndex) {
    return (int) getFloatValue(absIndex);
  }

  @Override
  public int getTypeSize() {
    return FLOAT_BYTES;
  }

  @Override
  public void loadArray(float[] src, int[] shape) {
    // For shape {2, 3}, src must hold exactly 6 values, otherwise IllegalArgumentException.
    ArgumentChecks.checkArgument(
        src.length == computeFlatSize(shape),
        "The size of the array to be loaded does not match the specified shape.");
    copyByteBufferIfReadOnly();
    resize(shape);
    buffer.rewind();
    buffer.asFloatBuffer().put(src);
  }

  @Override
  public void loadArray(int[] src, int[] shape) {
    float[] values = new float[src.length];
    for (int i = 0; i < src.length; i++) {
      // Ints above 2^24 in magnitude can round, e.g. 16777217 is stored as 16777216.
      values[i] = src[i];
    }
    loadArray(values, shape);
  }
}

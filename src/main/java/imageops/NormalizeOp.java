package imageops;

import checks.ArgumentChecks;
import org.tensorflow.lite.DataType;
import tensorbuffer.TensorData;
import tensorops.TensorOperation;

/**
 * Applies (value - mean) / stddev per element, with mean and stddev picked by channel along the
 * last axis; here both hold one value, so every element uses the same pair.
 */
public class NormalizeOp implements TensorOperation {
  private final float[] mean;
  private final float[] stddev;
  private final int numChannels;
  private final boolean identity;

  public NormalizeOp(float mean, float stddev) {
    // We artificially set stddev as 1 if it is "0", since we won't perform
    // division on "0" anyway.
    if (mean == 0 && (stddev == 0 || Float.isInfinite(stddev))) {
      stddev = 1;
    }
    ArgumentChecks.checkArgument(stddev != 0, "Stddev cannot be zero.");
    // Identity is only mean 0 and stddev 1; normalize then hands back the input object itself, not
    // a copy.
    this.identity = mean == 0 && stddev == 1;
    this.mean = new float[] {mean};
    this.stddev = new float[] {stddev};
    this.numChannels = 1;
  }

  @Override
  public TensorData normalize(TensorData input) {
    if (identity) {
      return input;
    }
    int[] shape = input.getShape();

    // For 1-channel image, mean/stddev can have one value for all the pixels, or has the same
    // dimension with the image.
    // For n-channel image, mean/stddev can have one value for all the channels, or has the same
    // dimension with the last axis (n).
    ArgumentChecks.checkArgument(
        numChannels == 1 || (shape.length != 0 && shape[shape.length - 1] == numChannels),
        "Number of means (stddevs) is not same with number of channels (size of last axis).");

    float[] values = input.getFloatArray();
    // j cycles through the channels, so each value uses the mean/stddev of its channel.
    for (int i = 0, j = 0; i < values.length; i++) {
      // With mean 127.5 and stddev 127.5, an input of 255 becomes 1.0 and an input of 0 becomes
      // -1.0.
      values[i] = (values[i] - mean[j]) / stddev[j];
      j = (j + 1) % numChannels;
    }
    TensorData output;
    // A dynamic input yields a dynamic output, so the shape passed to loadArray decides its size.
    if (input.isDynamic()) {
      output = TensorData.createDynamic(DataType.FLOAT32);
    } else {
      output = TensorData.createFixedSize(shape, DataType.FLOAT32);
    }

    output.loadArray(values, shape);
    return output;
  }

  @Override
  public Object apply(Object object) {
    return normalize((TensorData) object);
  }
}

package i;

/**
 * Extends Cloneable and narrows clone() to return Call<T> without a checked exception.
 */
public interface Call<T> extends Cloneable {
    void enqueue(d_2<T> callback);

    Call<T> clone();

    boolean isCanceled();
}

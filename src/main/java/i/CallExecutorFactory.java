package i;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

final class CallExecutorFactory extends c_2.a_2 {

  /**
   * Wraps a delegate call and carries callbackExecutor alongside it.
   */
  static final class ExecutorCall<T> implements Call<T> {
    final Executor callbackExecutor;
    final Call<T> delegate;
    ExecutorCall(Executor executor, Call<T> delegate) {
      this.callbackExecutor = executor;
      this.delegate = delegate;
    }

    @Override
    public void enqueue(final d_2<T> callback) {
      // The callback goes through y.a before anything is enqueued on the delegate.
      y.a(callback, "callback == null");
      delegate.enqueue(new k(this, callback));
    }

    @Override
    public Call<T> clone() {
      // Clones the delegate but keeps the same executor.
      return new ExecutorCall<T>(callbackExecutor, delegate.clone());
    }

    @Override
    public boolean isCanceled() {
      return delegate.isCanceled();
    }
  }
  
  final Executor callbackExecutor;

  CallExecutorFactory(Executor callbackExecutor) {
    this.callbackExecutor = callbackExecutor;
  }

  @Override
  public c_2<?, ?> a(Type returnType, Annotation[] annotations, w retrofit) {
    // Returns null unless c_2.a_2.a(returnType) is exactly Call.class.
    if (c_2.a_2.a(returnType) != Call.class) {
      return null;
    }
    final Type responseType = y.b(returnType);
    
    return new h_2(this, responseType);
  }
}

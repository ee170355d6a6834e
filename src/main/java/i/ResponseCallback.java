package i;

import f.M;

import java.io.IOException;

/** Forwards the outcome of the raw call to the callback. */
class ResponseCallback implements f.g_2 {
	final o call;
	final d_2 callback;

	ResponseCallback(o call, d_2 callback) {
		this.call = call;
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	private void notifyFailure(Throwable t) {
		try {
			callback.a(call, t);
		} catch (Throwable inner) {
			inner.printStackTrace();
		}
	}

	@Override
	public void a(f.f_2 call, M rawResponse) {
		u response;
		try {
			// If conversion fails, only the failure callback runs; the success callback is
			// skipped.
			response = this.call.a(rawResponse);
		} catch (Throwable e) {
			notifyFailure(e);
			return;
		}

		try {
			callback.a(this.call, response);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void a(f.f_2 call, IOException e) {
		notifyFailure(e);
	}
}

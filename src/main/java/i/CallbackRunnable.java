package i;

import java.io.IOException;

class CallbackRunnable implements Runnable {
	final k call;
	final u response;

	CallbackRunnable(k call, u response) {
		this.call = call;
		this.response = response;
	}

	@Override
	public void run() {
		// Checked when run, not when created, so a call canceled after its response arrived still
		// reports IOException("Canceled").
		if (call.b.delegate.isCanceled()) {
			call.a.a(call.b, new IOException("Canceled"));
		} else {
			call.a.a(call.b, response);
		}
	}
}

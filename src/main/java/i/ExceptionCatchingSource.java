package i;

import g.A;

import java.io.IOException;

/** Keeps a read failure on the body before passing it on. */
class ExceptionCatchingSource extends g.l {
	final o.a_2 body;

	ExceptionCatchingSource(o.a_2 body, A delegate) {
		super(delegate);
		this.body = body;
	}

	@Override
	public long b(g.g_2 sink, long byteCount)
		throws IOException {
		try {
			return super.b(sink, byteCount);
		} catch (IOException e) {
			// Records the exception in body.c, then rethrows the same instance so the read still
			// fails.
			body.c = e;
			throw e;
		}
	}
}

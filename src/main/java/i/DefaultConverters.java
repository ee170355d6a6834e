package i;

import f.L;
import f.O;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

final class DefaultConverters extends Converter.Factory {
    @Override
    public Converter<O, ?> responseConverter(Type type, Annotation[] annotations, w config) {
        // Only O and Void are handled here; every other type gets null.
        if (type == O.class) {
            // y.a over annotations and i.b.s decides between the streaming and the buffering
            // converter.
            return y.a(annotations, i.b.s.class)
                    ? StreamingBodyConverter.INSTANCE
                    : BufferingBodyConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidBodyConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, L> requestConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, w retrofit) {
        // Matches L and any subtype of it.
        if (L.class.isAssignableFrom(y.c(type))) {
            return RequestBodyConverter.INSTANCE;
        }
        return null;
    }

    static final class ToStringConverter implements Converter<Object, String> {
        static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public String convert(Object value) {
            // Throws NullPointerException for a null value.
            return value.toString();
        }
    }

    static final class BufferingBodyConverter implements Converter<O, O> {
        static final BufferingBodyConverter INSTANCE = new BufferingBodyConverter();

        @Override
        public O convert(O value) throws IOException {
            // The original body is closed in finally even if y.a throws; only the value y.a
            // produced is returned.
            try {
                return y.a(value);
            } finally {
                value.close();
            }
        }
    }

    static final class StreamingBodyConverter implements Converter<O, O> {
        static final StreamingBodyConverter INSTANCE = new StreamingBodyConverter();

        @Override
        public O convert(O value) {
            // Returned unchanged and left open; whoever receives it must close it.
            return value;
        }
    }

    static final class RequestBodyConverter implements Converter<L, L> {
        static final RequestBodyConverter INSTANCE = new RequestBodyConverter();

        @Override
        public L convert(L value) {
            return value;
        }
    }

    static final class VoidBodyConverter implements Converter<O, Void> {
        static final VoidBodyConverter INSTANCE = new VoidBodyConverter();

        @Override
        public Void convert(O value) {
            // The body's content is discarded, and the result is always null.
            value.close();
            return null;
        }
    }
}

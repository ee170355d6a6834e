package i;

import f.L;
import f.O;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    /**
     * Every method returns null unless a subclass overrides it, so a subclass implements only the
     * directions it needs.
     */
    abstract class Factory {
        public Converter<O, ?> responseConverter(Type type, Annotation[] annotations, w config) {
            return null;
        }

        public Converter<?, L> requestConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, w config) {
            return null;
        }

        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, w config) {
            return null;
        }
    }
}

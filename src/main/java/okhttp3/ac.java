package okhttp3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

/**
 * A body whose content comes from a {@link okio.BufferedSource}.
 */
public abstract class ac implements Closeable {
    /** Returns the content type of this body, or null if it is unknown. */
    @Nullable
    public abstract MediaType a();

    /**
     * Returns the number of bytes in this body's content.
     */
    public abstract long b();

    /**
     * Returns a source for this body's content.
     */
    public abstract BufferedSource c();

    private Reader a;

    /**
     * Returns this body as a character stream which decodes bytes using the charset from {@link
     * #a()}, or the default charset if none is specified. The reader is created once and reused.
     */
    public final Reader d() {
        Reader r = a;
        // Created on first call; later calls return the same reader, which shares its source with
        // c().
        return r != null ? r : (a = new a(c(), e()));
    }

    private Charset e() {
        MediaType contentType = a();
        // Uses the charset from the content type, falling back to Util.e when there is no type or
        // no charset parameter.
        return contentType != null ? contentType.charset(Util.e) : Util.e;
    }


    @Override
    public void close() {
        // Exceptions from closing the source are swallowed.
        Util.closeQuietly(c());
    }


    /**
     * Returns a new body that reads {@code bytes}.
     */
    public static ac a(@Nullable MediaType contentType, byte[] bytes) {
        Buffer source = new Buffer().write(bytes);
        // Length is the array size, e.g. 5 bytes give b() == 5.
        return a(contentType, bytes.length, source);
    }


    /**
     * Returns a new body that pulls its content from {@code source}.
     */
    public static ac a(final @Nullable MediaType mediaType, final long contentLength,
           final BufferedSource source) {
        // Fails at construction rather than on first read.
        if (source == null) throw new NullPointerException("source == null");
        return new ac() {
            @Override public @Nullable MediaType a() {
                return mediaType;
            }

            @Override public long b() {
                return contentLength;
            }

            @Override public BufferedSource c() {
                return source;
            }

        };
    }


    /**
     * Reader that lazily decodes the source, picking the charset through
     * {@link Util#bomAwareCharset} on the first read.
     */
    static final class a extends Reader {
        private final BufferedSource a;
        private final Charset b;
        private boolean c;
        private Reader d;

        a(BufferedSource source, Charset charset) {
            this.a = source;
            this.b = charset;
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            // Reads after close fail even if no delegate was ever created.
            if (c) throw new IOException("Stream closed");
            Reader delegate = this.d;
            if (delegate == null) {
                // The charset is resolved on first read, so constructing the reader consumes
                // nothing from the source.
                Charset charset = Util.bomAwareCharset(a, this.b);
                delegate = this.d = new InputStreamReader(a.inputStream(), charset);
            }
            return delegate.read(cbuf, off, len);
        }

        @Override
        public void close() throws IOException {
            // Closing the delegate closes the source through its input stream; without a delegate,
            // the source is closed directly.
            c = true;
            if (d != null) {
                d.close();
            } else {
                a.close();
            }
        }
    }
}

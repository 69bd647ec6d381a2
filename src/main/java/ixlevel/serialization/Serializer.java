package ixlevel.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * deserialize is told how many bytes belong to one object because serialize writes no length.
 */
public interface Serializer<T> {
    /**
     * Deserializes an object from a byte stream
     *
     * @param inputStream
     * @param objectSize
     * @return The object
     */
    T deserialize(InputStream inputStream, int objectSize);

    void serialize(T object, OutputStream outputStream);
}

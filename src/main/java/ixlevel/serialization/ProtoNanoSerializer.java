/*
 * Stores and restores protobuf nano messages as raw encoded bytes. Each serializer holds the
 * message class's no-argument constructor. deserialize builds a fresh message with it and merges
 * the read bytes into it. serialize writes the full encoding with no length prefix, so readers
 * must learn the size elsewhere and pass it as objectSize.
 */
package ixlevel.serialization;

import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ProtoNanoSerializer<T extends MessageNano> implements Serializer<T> {

    private Constructor<T> constructor;

    private ProtoNanoSerializer(Constructor<T> constructor) {
        this.constructor = constructor;
    }

    /**
     * getConstructor finds only a public no-argument constructor. If there is none, the failure is
     * printed and null is returned rather than a serializer.
     */
    public static <T extends MessageNano> ProtoNanoSerializer<T> newInstance(Class<T> clazz) {
        try {
            return new ProtoNanoSerializer<T>(clazz.getConstructor());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T extends MessageNano> ProtoNanoSerializer<T> newInstance(Constructor<T> constructor) {
        return new ProtoNanoSerializer<>(constructor);
    }

    /**
     * Deserializes an object from a byte stream
     *
     * @param inputStream
     * @param objectSize
     * @return The object
     */
    @Override
    public T deserialize(InputStream inputStream, int objectSize) {
        byte[] objectData = new byte[objectSize];

        try {
            // The buffer holds exactly objectSize bytes, so the caller's size decides how much of
            // the stream is parsed.
            inputStream.read(objectData);
            // A new empty message is made on every call, so fields merged by mergeFrom never carry
            // over from an earlier deserialization.
            T object = constructor.newInstance();
            return MessageNano.mergeFrom(object, objectData);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // Every caught failure, whether I/O, reflection or instantiation, ends here and gives the
        // caller null.
        return null;
    }

    @Override
    public void serialize(T object, OutputStream outputStream) {
        try {
            // The whole message is encoded into one array and written in a single call. Failures
            // are only printed.
            outputStream.write(MessageNano.toByteArray(object));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Converts objects of one class to and from JSON text with Gson. The factories choose either a
 * plain Gson instance or one with a custom deserializer registered for that class. deserialize
 * reads the given number of bytes, decodes them to a string and parses it into the class.
 * serialize writes the JSON text's bytes to the stream.
 */
package ixlevel.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GsonSerializer<T> implements Serializer<T> {

    private Gson gson;
    private Class<T> objectClass;

    private GsonSerializer(Class<T> clazz) {
        gson = new Gson();
        this.objectClass = clazz;
    }

    private GsonSerializer(Class<T> clazz, JsonDeserializer<T> deserializer) {
        GsonBuilder builder = new GsonBuilder();
        // The deserializer is registered for clazz itself, so the fromJson call in deserialize,
        // which passes objectClass, goes through it.
        builder.registerTypeAdapter(clazz, deserializer);
        gson = builder.create();

        this.objectClass = clazz;
    }

    public static <T> GsonSerializer<T> newInstance(Class<T> clazz) {
        return new GsonSerializer<>(clazz);
    }

    public static <T> GsonSerializer<T> newInstance(Class<T> clazz, JsonDeserializer<T> deserializer) {
        return new GsonSerializer<>(clazz, deserializer);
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
            // The buffer is sized by the caller's objectSize, so that value must be the byte
            // length of one stored JSON document.
            inputStream.read(objectData, 0, objectSize);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure is only printed, and the caller receives null instead of an
            // exception.
            return null;
        }

        // The platform default charset is used here and by getBytes in serialize, so text written
        // and read on the same platform decodes consistently.
        String json = new String(objectData);
        return gson.fromJson(json, objectClass);
    }

    @Override
    public void serialize(T object, OutputStream outputStream) {

        String json = gson.toJson(object);
        try {
            outputStream.write(json.getBytes());
        } catch (IOException e) {
            // A write failure is only printed, so the caller gets no signal that the output is
            // incomplete.
            e.printStackTrace();
        }

    }
}

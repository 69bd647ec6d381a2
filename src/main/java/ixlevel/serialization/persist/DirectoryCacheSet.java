package ixlevel.serialization.persist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import ixlevel.serialization.Serializer;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;
import ixlevel.utils.resource.StreamUtils;

/**
 * A set whose members each live in their own file in the directory. Membership follows equals and
 * hashCode of T, or the comparator once a sort order is set. Every access locks this instance.
 */
public class DirectoryCacheSet<T> implements Set<T> {
    /** Name of this set */
    private String name;
    /**
     * Directory where each element in the cache is stored as one file. The name of each file is a unique identifier for
     * that object.
     */
    private File directory;
    /**
     * In-memory copy of the cache.  Maintains one-to-one correlation with files on disk and maps each element
     * to the file containing it. */
    private Map<T, File> items;
    /**
     * Serializer to read and write items to the cache
     */
    private Serializer<T> serializer;
    /** Order in which elements of the cache should be returned, or null for no particular order */
    private Comparator<T> comparator;

    /**
     * Creates a new cache.
     *
     * @param name
     * @param cacheDir
     * @param serializer
     */
    DirectoryCacheSet(String name, File cacheDir, Serializer<T> serializer) {
        this.name = name;
        this.directory = cacheDir;
        this.serializer = serializer;

        this.items = new HashMap<T, File>();
        // Existing files are loaded right away, so the set reflects the directory once
        // construction returns.
        initialise();
    }

    private String createUniqueFileName() {
        // Random UUID names keep a new file from reusing the name of one already in the directory.
        return UUID.randomUUID().toString();
    }

    /**
     * @return The keys sorted with the current comparator, or the map's own key set if no order is set.
     */
    private Set<T> getKeySet() {
        synchronized(this) {
            if (comparator == null) {
                // This is the live key view, not a copy, so later changes to the set show through
                // it.
                return items.keySet();
            } else {
                // If comparator is active then copy the keys to a new set sorted with the supplied comparator
                Set<T> copy = new TreeSet<T>(comparator);
                // The sorted copy is a snapshot; changes after this call are not seen by its
                // iterator.
                copy.addAll(items.keySet());
                return copy;
            }
        }
    }

    private void initialise() {
        // Load each object that was saved
        for (String fileName : directory.list()) {
            File objectFile = new File(directory, fileName);

            try {
                loadObject(objectFile);

            } catch (IOException | RuntimeException e) {
                // an unreadable, corrupt or partly written file is dropped
                objectFile.delete();
            }
        }
    }

    /**
     * Loads an object from a file into the items map
     *
     * @param objectFile
     */
    private void loadObject(File objectFile)
                             throws IOException {
        synchronized(this) {
            L.d(this, "Restoring object from file " + objectFile);
            FileInputStream fis = new FileInputStream(objectFile);
            T object;
            try {
                // The file's full length is the byte count handed to the serializer.
                object = serializer.deserialize(fis, (int)objectFile.length());
            } finally {
                StreamUtils.closeQuietly(fis);
            }

            // A file that deserializes to null is neither loaded nor deleted, so it stays in the
            // directory. If two files decode to equal objects, the later one replaces the mapping.
            if (object != null) {
                items.put(object, objectFile);
            }
        }
    }

    @Override
    public synchronized boolean add(T object) {

        L.d(this, "command: add: "+object.hashCode());

        // A duplicate writes no file and returns false; the loop only logs the current entries.
        if (this.items.containsKey(object)) {
            L.d(this, "item already added "+object.toString()+ ":"+object.hashCode());
            L.d(this, "item object path: "+items.get(object).getPath());
            Set<T> keys = items.keySet();
            Iterator<T> it = keys.iterator();
            while (it.hasNext()) {
                T item = it.next();
                L.d(this, "existing item "+item.hashCode()+":"+items.get(item).getPath());
            }
            return false;
        }

        File objectFile = new File(directory, createUniqueFileName());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(objectFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Assertion.shouldNeverReachHere();
        }
        serializer.serialize(object, fos);
        L.d(this, "Persisting " + object + " to file " + objectFile);
        StreamUtils.closeQuietly(fos);

        items.put(object, objectFile);

        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> objects) {
        synchronized(this) {
            boolean modified = false;
            for (T object : objects) {
                // Becomes true if at least one object was new.
                modified |= add(object);
            }
            return modified;
        }
    }

    @Override
    public void clear() {
        synchronized(this) {
            L.d(this, "Flushing cache " + this);

            items.clear();

            // Every file in the directory is deleted, including ones that were never loaded.
            for (String fileName : directory.list()) {
                File objectFile = new File(directory, fileName);
                if (!objectFile.delete()) {
                    L.e(this, "xxx: error deleting file "+objectFile.getPath());
                }
            }
        }
    }

    void close() {
        synchronized(this) {
            // After this, methods that touch items or directory throw NullPointerException;
            // toString reports the set as closed.
            this.items = null;
            this.directory = null;
        }
    }

    @Override
    public boolean contains(Object object) {
        synchronized(this) {
            // With a sort order set, lookup goes through the comparator, so an object of another
            // type can throw ClassCastException.
            return items.containsKey(object);
        }
    }

    @Override
    public synchronized boolean containsAll(Collection<?> objects) {
        return items.keySet().containsAll(objects);
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized T getFirstMember() {
        // Throws NoSuchElementException when empty. With a sort order this is the lowest member;
        // otherwise the order is arbitrary.
        return iterator().next();
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isEmpty() {
        synchronized(this) {
            return items.isEmpty();
        }
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return getKeySet().iterator();
    }

    public void reload() {
        synchronized(this) {
            // Clearing keeps the current map type, so the sort order survives the reload.
            // In-memory changes that were not passed to update are lost.
            this.items.clear();
            initialise();
        }
    }

    @Override
    public boolean remove(Object object) {
        synchronized(this) {
            // First check that the item is mapped to a file
            if (!items.containsKey(object)) {
                return false;
            }

            File objectFile = items.get(object);
            try {
                L.d(this, "Removing object " + object + " and file " + objectFile);
                if (!objectFile.delete()) {
                    new IOException("Failed to delete log file on device: " + objectFile).fillInStackTrace();
                }
            } finally {
                // The entry is dropped whether or not the delete succeeded; a leftover file comes
                // back on the next load.
                items.remove(object);
            }

            return true;
        }
    }

    @Override
    public synchronized boolean removeAll(Collection<?> objects) {
        boolean modified = false;
        for (Object object : objects) {
            modified |= remove(object);
        }
        return modified;
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        synchronized(this) {
            // Remove every stored item that is not in the given collection
            Set<Object> toRemove = new HashSet<Object>(items.keySet());
            toRemove.removeAll(objects);
            return removeAll(toRemove);
        }
    }

    public synchronized void setSortOrder(Comparator<T> comparator) {
        this.comparator = comparator;

        if (comparator == null) {
            // Rebuilding as a hash map brings lookups back to equals and hashCode.
            this.items = new HashMap<T, File>(items);
        } else {
            // Copy to a tree map so that we sort in the correct order
            TreeMap<T, File> tree = new TreeMap<T, File>(comparator);
            // Members that compare equal under the comparator collapse into one entry. The dropped
            // member's file stays on disk.
            tree.putAll(items);
            this.items = tree;
        }
    }

    @Override
    public int size() {
        synchronized(this) {
            return items.size();
        }
    }

    @Override
    public Object[] toArray() {
        synchronized(this) {
            return getKeySet().toArray();
        }
    }

    @SuppressWarnings("hiding")
    @Override
    public <T> T[] toArray(T[] array) {
        synchronized(this) {
            return getKeySet().toArray(array);
        }
    }

    @Override
    public String toString() {
        if (items == null) {
            return "DirectoryCacheSet [Closed]";
        } else {
            return "DirectoryCacheSet [Name=" + name + ", " + this.size() + " items, using " + directory + "]";
        }
    }

    /**
     * Rewrites the member's existing file in place and returns false, without writing, for a
     * non-member. A stored member whose hashCode has changed is not found here.
     */
    public boolean update(T object) {
        synchronized(this) {
            File objectFile = items.get(object);
            if (objectFile != null) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(objectFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Assertion.shouldNeverReachHere();
                }
                serializer.serialize(object, fos);
                L.d(this, "Persisting " + object + " to file " + objectFile);
                StreamUtils.closeQuietly(fos);
                return true;

            } else {
                L.d(this, "update: object not exist "+object.toString());
                return false;
            }
        }
    }

}
